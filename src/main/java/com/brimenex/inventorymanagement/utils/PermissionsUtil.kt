/*
 * Context extensions that check runtime permission grants through ContextCompat. hasAllPermissions
 * returns true when given no arguments, and hasAnyPermission returns false.
 */
package com.brimenex.inventorymanagement.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun Context.hasAllPermissions(
    vararg permissions: String
): Boolean = permissions.all(this::hasPermission)

fun Context.hasAnyPermission(
    vararg permissions: String
): Boolean = permissions.any(this::hasPermission)

/*
 * Pairs a string resource id with a list of string arguments as a Parcelable value.
 */
package com.brimenex.inventorymanagement.resources

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class ResourceString(@StringRes val resId: Int, val args: List<String>): Parcelable

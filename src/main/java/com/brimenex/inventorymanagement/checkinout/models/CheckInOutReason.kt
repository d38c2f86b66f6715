/*
 * Holds one check-in/out reason that can be serialized and parceled, with optional subReasons
 * nesting reasons of the same type as a tree.
 */
package com.brimenex.inventorymanagement.checkinout.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
class CheckInOutReason(
    var id: Int,
    var reason: String,
    var reasonId: CheckInOutReasonId? = null,
    val subReasons: ArrayList<CheckInOutReason>? = null,
) : Parcelable

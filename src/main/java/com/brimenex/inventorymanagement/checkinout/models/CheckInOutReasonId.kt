package com.brimenex.inventorymanagement.checkinout.models

import com.brimenex.inventorymanagement.serializers.CheckInOutReasonIdSerializer
import kotlinx.serialization.Serializable

/**
 * Encoding goes through CheckInOutReasonIdSerializer rather than enum names, so each constant
 * maps to its lowercase value string.
 */
@Serializable(with = CheckInOutReasonIdSerializer::class)
enum class CheckInOutReasonId(val value: String) {
    SERVICE("service"),
    TRANSIT("transit"),
    RELEASE("release"),
    STORAGE("storage")
}

package com.brimenex.inventorymanagement.checkinout.models

import com.brimenex.inventorymanagement.serializers.CheckIntOutReasonIdSerializer
import kotlinx.serialization.Serializable

/**
 * Encoding goes through CheckIntOutReasonIdSerializer rather than enum names, so each constant
 * maps to its lowercase value string.
 */
@Serializable(with = CheckIntOutReasonIdSerializer::class)
enum class CheckInOutReasonId(val value: String) {
    SERVICE("service"),
    TRANSIT("transit"),
    RELEASE("release"),
    STORAGE("storage")
}

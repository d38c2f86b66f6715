/*
 * Encodes a CheckInOutReasonId as its value string and decodes it by matching that string against
 * the enum constants.
 */
package com.brimenex.inventorymanagement.serializers

import com.brimenex.inventorymanagement.checkinout.models.CheckInOutReasonId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object CheckInOutReasonIdSerializer : KSerializer<CheckInOutReasonId> {
    /**
     * The getter builds a new primitive STRING descriptor each time it is read.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("CheckInOutReasonId", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: CheckInOutReasonId) {
        encoder.encodeString(value.value)
    }

    override fun deserialize(decoder: Decoder): CheckInOutReasonId {
        val value = decoder.decodeString()
        // Matching is an exact, case-sensitive string comparison. A string that matches no
        // constant throws IllegalArgumentException instead of falling back to a default.
        return CheckInOutReasonId.values().find { it.value == value }
            ?: throw IllegalArgumentException("Invalid enum value $value for enum type CheckInOutReasonId")
    }
}

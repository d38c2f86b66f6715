/*
 * Converts EventLog entities to and from EventLogSurrogate. On encode it turns UUIDs, enums and
 * the timestamp into strings, and on decode it parses them back. It uses the same surrogate
 * approach and shared DateSerializer.formatter as BarcodeScanSerializer. It differs in that
 * unknown enum values fail instead of defaulting.
 */
package com.brimenex.inventorymanagement.serializers

import com.brimenex.inventorymanagement.logging.EventLogSubType
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.EventLog
import java.time.ZonedDateTime
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object EventLogSerializer : KSerializer<EventLog> {

    override val descriptor: SerialDescriptor = EventLogSurrogate.serializer().descriptor

    override fun deserialize(decoder: Decoder): EventLog {
        return decoder.decodeSerializableValue(EventLogSurrogate.serializer()).run {
            EventLog(
                uid = UUID.fromString(this.uid),
                recordedAt = ZonedDateTime.parse(recordedAt, DateSerializer.formatter),
                data = data,
                type = EventLogType.fromValue(type)!!,
                subType = EventLogSubType.fromValue(subType),
                groupId = UUID.fromString(groupId),
                workflowType = ScanType.fromValue(workflowType)!!,
                barcode = barcode,
                additionalFields = additionalFields.orEmpty().toMap(HashMap()),
                userInfo = userInfo
            )
        }
    }

    /**
     * A null subType is written as null, and additionalFields is passed to the surrogate as it is.
     */
    override fun serialize(encoder: Encoder, value: EventLog) {
        encoder.encodeSerializableValue(
            EventLogSurrogate.serializer(),
            EventLogSurrogate(
                uid = value.uid.toString(),
                data = value.data,
                type = value.type.value,
                subType = value.subType?.value,
                groupId = value.groupId.toString(),
                workflowType = value.workflowType.value,
                barcode = value.barcode,
                additionalFields = value.additionalFields,
                recordedAt = value.recordedAt.format(DateSerializer.formatter).toString(),
                userInfo = value.userInfo
            )
        )
    }
}

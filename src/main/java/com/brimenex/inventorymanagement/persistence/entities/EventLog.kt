/*
 * Records one event with its type, group, workflow, optional barcode and user, plus an open-ended
 * map of extra JSON primitive fields; EventLogSerializer handles its encoding. The indexed set
 * operators wrap a string, number or boolean in a JsonPrimitive and pass it to setField, which
 * fills that map. recordedAt defaults to the moment the object is built.
 */
package com.brimenex.inventorymanagement.persistence.entities

import com.brimenex.inventorymanagement.logging.EventLogSubType
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.serializers.EventLogSerializer
import com.brimenex.restsync.models.FilePart
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive
import java.time.ZonedDateTime
import java.util.UUID

@Serializable(EventLogSerializer::class)
data class EventLog(
    val uid: UUID,
    var data: String?,
    var type: EventLogType,
    var subType: EventLogSubType?,
    var groupId: UUID,
    var workflowType: ScanType,
    var barcode: String?,
    var additionalFields: HashMap<String, JsonPrimitive>?,
    var userInfo: UserInfo? = null,
    var recordedAt: ZonedDateTime = ZonedDateTime.now(),
    val fileParts: List<FilePart>? = null,
) {
    /**
     * Lets callers write log["key"] = value; a null value is stored as JsonNull rather than
     * removing the key.
     */
    operator fun set(key: String, value: kotlin.String?) = setField(key, JsonPrimitive(value))
    operator fun set(key: String, value: kotlin.Number?) = setField(key, JsonPrimitive(value))
    operator fun set(key: String, value: kotlin.Boolean?) = setField(key, JsonPrimitive(value))

    /**
     * Writing a key that already exists replaces its earlier value.
     */
    private fun setField(key: String, value: JsonPrimitive) {
        if (additionalFields != null) {
            additionalFields?.put(key, value)
        } else {
            // The map stays null until the first field is set, then holds that single entry.
            additionalFields = hashMapOf(key to value)
        }
    }
}

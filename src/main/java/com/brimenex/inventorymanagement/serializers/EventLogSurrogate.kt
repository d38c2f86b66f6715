/*
 * Declares a serializable event log record in which the timestamp is text and the extra fields
 * hold only JSON primitives.
 */
package com.brimenex.inventorymanagement.serializers

import com.brimenex.inventorymanagement.persistence.entities.UserInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Its serial name is EventLog, not the class name. Values in additionalFields must be JSON
 * primitives, so nested objects or arrays cannot be stored there.
 */
@Serializable
@SerialName("EventLog")
internal data class EventLogSurrogate(
    val uid: String,
    var data: String?,
    var type: String,
    var subType: String?,
    var groupId: String,
    var workflowType: String,
    var barcode: String?,
    var additionalFields: Map<String, JsonPrimitive>?,
    var recordedAt: String,
    val userInfo: UserInfo?
)

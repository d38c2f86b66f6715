/*
 * Holds one barcode or VIN scan as a kotlinx.serialization data class, with device, location,
 * timing and optional user, reason and template data; scannedAt stays a plain string and
 * scanReason keeps raw JSON primitives.
 */
package com.brimenex.inventorymanagement.serializers

import com.brimenex.inventorymanagement.persistence.entities.UserInfo
import com.brimenex.inventorymanagement.template.model.TemplatePayload
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * SerialName sets the descriptor name to BarcodeScan, and properties with defaults may be missing
 * from input.
 */
@Serializable
@SerialName("BarcodeScan")
internal data class BarcodeScanSurrogate(
    val uid: String,
    var barcode: String?,
    var vin: String?,
    var scanType: String,
    var deviceId: String?,
    val deviceType: String,
    val appVersion: String,
    val latitude: Double?,
    val longitude: Double?,
    val accuracy: Float?,
    val wasManualEntry: Boolean = false,
    val isOfflineCollection: Boolean = false,
    val scannedAt: String,
    val scanReason: HashMap<String,JsonPrimitive>? = null,
    val userInfo: UserInfo? = null,
    val matchType: Int? = null,
    val templatePayload: TemplatePayload? = null
)

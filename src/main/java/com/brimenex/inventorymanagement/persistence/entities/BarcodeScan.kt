package com.brimenex.inventorymanagement.persistence.entities

import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.serializers.BarcodeScanSerializer
import com.brimenex.inventorymanagement.template.model.TemplatePayload
import java.time.ZonedDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Encoded and decoded with BarcodeScanSerializer rather than a generated serializer.
 */
@Serializable(with = BarcodeScanSerializer::class)
data class BarcodeScan constructor(
    val uid: UUID = UUID.randomUUID(),
    var barcode: String? = null,
    var vin: String? = null,
    var scanType: ScanType,
    var deviceId: String? = null,
    var location: Location? = null,
    var wasManualEntry: Boolean = false,
    var isOfflineCollection: Boolean = false,
    val scannedAt: ZonedDateTime = ZonedDateTime.now(),
    var scanReason: HashMap<String, JsonPrimitive>? = null,
    var userInfo: UserInfo? = null,
    val templatePayload: TemplatePayload? = null,
    val matchType: Int? = null
) {
    /**
     * These constants are key names for entries in scanReason.
     */
    companion object {
        const val SCAN_REASON_CODE = "reasonCode"
        const val SCAN_REASON_SUB_CODE = "subReasonCode"
        const val SCAN_REASON_MESSAGE_CODE = "messageCode"
        const val SCAN_BL_NUMBERS = "blNumbers"
        // BarcodeScan.serializer() is generated from the annotation and returns BarcodeScanSerializer.
    }
}

/*
 * Converts BarcodeScan entities to and from a flat surrogate. Decoding reads the surrogate and
 * rebuilds the typed fields: UUID, ScanType, Location and ZonedDateTime. Encoding flattens them
 * back into strings and nullable numbers. Both directions use DateSerializer.formatter for
 * scannedAt, so a change to that pattern changes what is written and what can be read.
 */
package com.brimenex.inventorymanagement.serializers

import com.brimenex.inventorymanagement.BuildConfig
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.persistence.entities.Location
import java.time.ZonedDateTime
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BarcodeScanSerializer : KSerializer<BarcodeScan> {

    /**
     * Reusing the surrogate's descriptor means formats see the surrogate's flat fields, not
     * BarcodeScan's own structure.
     */
    override val descriptor: SerialDescriptor = BarcodeScanSurrogate.serializer().descriptor

    override fun deserialize(decoder: Decoder): BarcodeScan {
        return decoder.decodeSerializableValue(BarcodeScanSurrogate.serializer()).run {
            // UUID.fromString throws IllegalArgumentException on a malformed uid. An unrecognized
            // scanType string falls back to ScanType.INVENTORY instead of failing.
            BarcodeScan(
                uid = UUID.fromString(this.uid),
                barcode = barcode,
                vin = vin,
                scanType = ScanType.fromValue(scanType) ?: ScanType.INVENTORY,
                deviceId = deviceId,
                location = if (latitude != null && longitude != null) {
                    // A Location is built only when both latitude and longitude are present. If
                    // either is null the whole location becomes null, even when accuracy was sent.
                    Location(
                        latitude = latitude!!,
                        longitude = longitude!!,
                        accuracy = accuracy
                    )
                } else {
                    null
                },
                wasManualEntry = wasManualEntry,
                isOfflineCollection = isOfflineCollection,
                scannedAt = ZonedDateTime.parse(scannedAt, DateSerializer.formatter),
                scanReason = scanReason,
                userInfo = userInfo,
                templatePayload = templatePayload,
                matchType = matchType
            )
        }
    }

    /**
     * deviceType and appVersion are written as fixed values on every scan, and are
     * not read back on decode.
     */
    override fun serialize(encoder: Encoder, value: BarcodeScan) {
        // A null location writes latitude, longitude and accuracy all as null. Deserialize turns
        // that back into a null location, so a scan without a location survives a round trip.
        encoder.encodeSerializableValue(
            serializer = BarcodeScanSurrogate.serializer(),
            value = BarcodeScanSurrogate(
                uid = value.uid.toString(),
                barcode = value.barcode,
                vin = value.vin,
                scanType = value.scanType.value,
                deviceId = value.deviceId,
                deviceType = "android",
                appVersion = BuildConfig.VERSION_NAME,
                latitude = value.location?.latitude,
                longitude = value.location?.longitude,
                accuracy = value.location?.accuracy,
                wasManualEntry = value.wasManualEntry,
                isOfflineCollection = value.isOfflineCollection,
                scannedAt = value.scannedAt.format(DateSerializer.formatter).toString(),
                scanReason = value.scanReason,
                userInfo = value.userInfo,
                matchType = value.matchType,
                templatePayload = value.templatePayload
            )
        )
    }
}

/*
 * Pins the exact JSON the session's Json writes for BarcodeScan and EventLog. Whole strings are
 * compared, so field order, names, nulls and formats all count. Both use a fixed uid and a fixed
 * ZonedDateTime at offset -05:00, so the output depends on neither the clock nor random ids.
 */
package com.brimenex.inventorymanagement.serializers

import com.brimenex.inventorymanagement.logging.EventLogSubType
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.persistence.entities.EventLog
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.persistence.entities.UserInfo
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.UUID
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SerializersTest {
    /**
     * The session's Json is used so the test covers the configuration the app writes with.
     */
    private val json = AppSession.withInstance(RuntimeEnvironment.getApplication()).json
    private val uid = UUID(0, 1)
    /**
     * 10_000_000 nanoseconds is 10 ms, written as .010 in the expected timestamps.
     */
    private val at = ZonedDateTime.of(2024, 5, 6, 7, 8, 9, 10_000_000, ZoneOffset.ofHours(-5))

    @Test
    fun barcodeScanEncodesAsItsSurrogate() {
        // ScanType.ASSIGNMENT must be written as assign_barcode, and the Location is written as
        // separate latitude, longitude and accuracy fields.
        val scan = BarcodeScan(uid, "1234567890", "4T2S92MG4AZ378118", ScanType.ASSIGNMENT, "device-1", Location(1.5, 2.5, 3f),
            scannedAt = at, scanReason = hashMapOf("messageCode" to JsonPrimitive(2)), userInfo = UserInfo(userId = "u1"))
        // Fields not passed to the constructor still appear: deviceType, appVersion, the two false
        // flags, and null matchType and templatePayload.
        assertEquals(
            """{"uid":"00000000-0000-0000-0000-000000000001","barcode":"1234567890","vin":"4T1B11HK8KU123456","scanType":"assign_barcode",""" +
                """"deviceId":"device-1","deviceType":"android","appVersion":"1.10.0","latitude":1.5,"longitude":2.5,"accuracy":3.0,""" +
                """"wasManualEntry":false,"isOfflineCollection":false,"scannedAt":"2024-05-06T07:08:09.010-05:00","scanReason":{"messageCode":2},""" +
                """"userInfo":{"firstName":null,"lastName":null,"email":null,"userId":"u1"},"matchType":null,"templatePayload":null}""",
            json.encodeToString(scan))
    }

    @Test
    fun eventLogEncodesAsItsSurrogate() {
        // uid fills both uid and groupId; the null barcode and the omitted userInfo must appear as
        // explicit nulls.
        val event = EventLog(uid, "null location", EventLogType.LOCATION_ERROR, EventLogSubType.LOCATION_OTHER_ERROR, uid,
            ScanType.BATTERY_CHECK, null, hashMapOf("deviceId" to JsonPrimitive("device-1")), recordedAt = at)
        assertEquals(
            """{"uid":"00000000-0000-0000-0000-000000000001","data":"null location","type":"location_error","subType":"location_other_error",""" +
                """"groupId":"00000000-0000-0000-0000-000000000001","workflowType":"battery_check","barcode":null,""" +
                """"additionalFields":{"deviceId":"device-1"},"recordedAt":"2024-05-06T07:08:09.010-05:00","userInfo":null}""",
            json.encodeToString(event))
    }
}

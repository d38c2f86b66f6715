/*
 * Checks the location client's two outcomes. With fine location granted and a simulated GPS fix,
 * it answers that fix as a Location entity. Without permission it answers null and queues an
 * EventLog in the sync session. getCurrentLocation suspends, so await runs it on GlobalScope while
 * the test thread keeps idling the main looper until it completes.
 */
package com.brimenex.inventorymanagement.location

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.Location
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import stubs.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class LocationClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = AppSession.withInstance(app)
    private val client = session.locationClient
    private fun queued() = runBlocking(Dispatchers.IO) { session.syncSession.allObjects() }

    // Play services answer on the main looper, which the test thread has to run.
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    private fun <T> await(done: () -> Boolean = { true }, block: suspend () -> T): T {
        // Run on GlobalScope so the test thread stays free to idle the looper.
        val result = GlobalScope.async { block() }
        // At most 1001 rounds of idling and 5 ms sleeps; done lets a caller also wait for a side
        // effect, such as the queued event.
        for (i in 0..1000) {
            if (result.isCompleted && done()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // getCompleted throws if the block is still running after every round, so the test fails
        // instead of hanging.
        return result.getCompleted()
    }

    @Test
    fun answersTheLocationSetOnTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 4.25; accuracy = 8f })
        // Accuracy 8f is carried over along with latitude and longitude; the scan type passed here
        // is EXERCISE.
        assertEquals(Location(52.5, 4.25, 8f), await { client.getCurrentLocation(ScanType.EXERCISE) })
    }

    @Test
    fun withoutPermissionAnswersNullAndQueuesAnEventLog() {
        // The done condition keeps idling until the event is queued, not only until the call has
        // answered.
        assertNull(await({ queued().isNotEmpty() }) { client.getCurrentLocation(ScanType.INVENTORY) })
        val event = queued().single()
        assertEquals("EventLog", event.registrationId)
        val document = Json.parseToJsonElement(event.document).jsonObject
        assertEquals("location_error", document["type"]!!.jsonPrimitive.content)
        assertEquals("location_permission_denied", document["subType"]!!.jsonPrimitive.content)
        // workflowType is the wire name of the ScanType passed in, here inventory.
        assertEquals("inventory", document["workflowType"]!!.jsonPrimitive.content)
    }
}

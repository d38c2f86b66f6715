package com.brimenex.inventorymanagement.location

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import com.brimenex.inventorymanagement.logging.EventLogger
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.restsync.main.SyncSession
import com.brimenex.restsync.models.SyncObject
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val queued = CopyOnWriteArrayList<SyncObject>()
    private lateinit var client: LocationClient

    @Before
    fun setUp() {
        // A session and logger left by an earlier test hold that test's application.
        AppSession::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        EventLogger.destroy()
        val session = AppSession.withInstance(app)
        // The sync session's part: what saveSyncObjects is handed.
        val sync = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SyncSession::class.java)) { _, method, args ->
            @Suppress("UNCHECKED_CAST")
            if (method.name == "saveSyncObjects") queued.addAll(args[0] as List<SyncObject>)
            Unit
        } as SyncSession
        EventLogger.initialize(session.json, sync, session.authenticationClient)
        client = session.locationClient
    }

    // Play services answer on the main looper, which the test thread has to run.
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    private fun <T> await(done: () -> Boolean = { true }, block: suspend () -> T): T {
        val result = GlobalScope.async { block() }
        for (i in 0..1000) {
            if (result.isCompleted && done()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result.getCompleted()
    }

    @Test
    fun answersTheLocationSetOnTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 4.25; accuracy = 8f })
        assertEquals(Location(52.5, 4.25, 8f), await { client.getCurrentLocation(ScanType.EXERCISE) })
    }

    @Test
    fun withoutPermissionAnswersNullAndQueuesAnEventLog() {
        assertNull(await({ queued.isNotEmpty() }) { client.getCurrentLocation(ScanType.INVENTORY) })
        val event = queued.single()
        assertEquals("EventLog", event.registrationId)
        val document = Json.parseToJsonElement(event.document).jsonObject
        assertEquals("location_error", document["type"]!!.jsonPrimitive.content)
        assertEquals("location_permission_denied", document["subType"]!!.jsonPrimitive.content)
        assertEquals("inventory", document["workflowType"]!!.jsonPrimitive.content)
    }
}

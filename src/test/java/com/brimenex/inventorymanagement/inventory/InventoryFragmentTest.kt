package com.brimenex.inventorymanagement.inventory

import android.Manifest
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.assignment.AssignmentFragment
import com.brimenex.inventorymanagement.assignment.ScanMode
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.persistence.preferences.HubPreferences
import com.brimenex.inventorymanagement.signIn
import com.brimenex.inventorymanagement.utils.Props
import com.velsatra.barcodescanlib.ScannerFragment
import com.velsatra.barcodescanlib.ScannerModel
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AppTestRunner
import stubs.AuthTenant
import stubs.CameraStandIn
import stubs.HubServer

@RunWith(AppTestRunner::class)
class InventoryFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tenant = AuthTenant(0).start()
    private val hub = HubServer(0).trustTenant(tenant).start()
    private val session get() = AppSession.withInstance(app)
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: InventoryFragment

    @Before
    fun signInWithLocation() {
        Props.propsFile["service.host"] = hub.baseUrl()
        signIn(app, tenant)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 4.25 })
        // The outbox outlives the app between tests.
        runBlocking(Dispatchers.IO) { session.syncSession.allObjects().forEach(session.syncSession::deleteSyncObject) }
    }

    @After
    fun stop() {
        hub.stop()
        tenant.stop()
    }

    private fun open() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_InventoryManagement)
        activity = controller.setup().get()
        activity.setContentView(R.layout.activity_main)
        fragment = InventoryFragment()
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun until(condition: () -> Boolean) {
        repeat(500) { if (condition()) return; idle(); Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    private val scanner get() = fragment.childFragmentManager.findFragmentById(R.id.inventoryContainer) as ScannerFragment
    private val scanned get() = ViewModelProvider(scanner)[ScannerModel::class.java].scannedBarcode.value

    private fun read(value: String, frames: Int = 5) {
        CameraStandIn.read(scanner, value, frames)
        idle()
    }

    private fun queued(registrationId: String): List<JsonObject> = runBlocking(Dispatchers.IO) {
        session.syncSession.allObjects().filter { it.registrationId == registrationId }
            .map { Json.parseToJsonElement(it.document).jsonObject }
    }

    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.contentOrNull

    private fun texts(view: View?): String = when (view) {
        is TextView -> view.text.toString() + "\n"
        is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }

    private fun shown(id: Int) = texts(activity.findViewById(id))

    @Test
    fun knownStickerIsLookedUpSavedWithItsVinAndScanningResumes() {
        open()
        read("1234567890")
        until { queued("Scan").isNotEmpty() }
        val scan = queued("Scan").single()
        assertEquals("1234567890", scan.text("barcode"))
        assertEquals("4T1B11HK8KU123456", scan.text("vin"))
        assertEquals("false", scan.text("isOfflineCollection"))
        assertEquals("GET /search/barcode/1234567890/inventory", hub.requests().single())
        until { shown(R.id.resultsContainer).contains("VIN 4T1B11HK8KU123456 saved to inventory") }
        assertEquals("1234567890", scanned)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(scanned)
    }

    @Test
    fun withValidationTheDetailsScreenCancelsOrConfirms() {
        runBlocking {
            session.initUserPreferences("test-user")
            session.hubPreferences.setBoolean(HubPreferences.INVENTORY_VALIDATION_KEY, true)
        }
        open()
        read("1234567890")
        until { activity.findViewById<View>(R.id.primaryButton) != null }
        val details = shown(R.id.container)
        listOf("Inventory", "Barcode: 1234567890", "4T1B11HK8KU123456", "BL-48213, BL-48214", "Toyota Camry")
            .forEach { assertTrue(details, details.contains(it)) }

        activity.findViewById<View>(R.id.secondaryButton).performClick()
        idle()
        assertTrue(fragment.isResumed)
        assertNull(scanned)
        assertEquals(emptyList<JsonObject>(), queued("Scan"))

        read("1234567890")
        until { activity.findViewById<View>(R.id.primaryButton) != null }
        activity.findViewById<View>(R.id.primaryButton).performClick()
        until { queued("Scan").isNotEmpty() }
        assertEquals("4T1B11HK8KU123456", queued("Scan").single().text("vin"))
    }

    @Test
    fun unknownStickerOffersAssignmentForOneReassignment() {
        open()
        read("9999999999")
        until { shown(R.id.resultsContainer).contains("is not assigned to a vehicle") }
        activity.findViewById<View>(R.id.actionButton).performClick()
        idle()
        val manager = activity.supportFragmentManager
        assertTrue(manager.findFragmentById(R.id.container) is AssignmentFragment)
        assertEquals("Rescan", manager.getBackStackEntryAt(manager.backStackEntryCount - 1).name)
        @Suppress("DEPRECATION")
        assertEquals(ScanMode.SINGLE, manager.findFragmentById(R.id.container)!!.requireArguments().getSerializable("ScanMode"))
        assertEquals(emptyList<JsonObject>(), queued("Scan"))
    }

    @Test
    fun offlineTheRawScanIsSavedForLater() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open()
        read("1234567890")
        until { queued("Scan").isNotEmpty() }
        val scan = queued("Scan").single()
        assertEquals("1234567890", scan.text("barcode"))
        assertNull(scan.text("vin"))
        assertEquals("true", scan.text("isOfflineCollection"))
        assertEquals(emptyList<String>(), hub.requests())
    }

    @Test
    fun unreadableStickerQueuesItsEventLog() {
        open()
        read("12345", 54)
        until { queued("EventLog").any { it.text("type") == "scan_failure" } }
        val event = queued("EventLog").single { it.text("type") == "scan_failure" }
        assertEquals("sticker_read_failure", event.text("subType"))
        assertEquals("12345", event.text("data"))
        until { shown(R.id.resultsContainer).contains("This barcode is not assigned to a vehicle.") }
    }
}

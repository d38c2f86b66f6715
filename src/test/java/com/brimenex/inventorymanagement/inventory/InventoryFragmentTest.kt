/*
 * Exercises the inventory scanning screen. The fragment hosts a ScannerFragment in its child
 * container and CameraStandIn feeds that scanner frames. Each outcome is checked through the hub's
 * request log, the documents queued in the shared sync session and the texts shown. Location is
 * granted before each test, but open() starts the activity inside the test, so a test can change
 * the network or hub preferences first. Queued documents are filtered by registrationId and
 * parsed, so scans and event logs are checked apart.
 */
package com.brimenex.inventorymanagement.inventory

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.assignment.AssignmentFragment
import com.brimenex.inventorymanagement.assignment.ScanMode
import com.brimenex.inventorymanagement.persistence.preferences.HubPreferences
import com.velsatra.barcodescanlib.ScannerFragment
import com.velsatra.barcodescanlib.ScannerModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.brimenex.inventorymanagement.sync.SyncTestBase
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.AppTestRunner
import stubs.CameraStandIn

@RunWith(AppTestRunner::class)
class InventoryFragmentTest : SyncTestBase() {
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: InventoryFragment

    @Before
    fun location() = grantLocation()

    private fun open() {
        activity = startActivity()
        fragment = InventoryFragment()
        // commitNow attaches the fragment synchronously, and idle then runs pending main-looper
        // work, so the child scanner can be looked up once open returns.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        idle()
    }

    /**
     * A getter, not a field: the scanner is looked up from the child container on each use.
     */
    private val scanner get() = fragment.childFragmentManager.findFragmentById(R.id.inventoryContainer) as ScannerFragment
    /**
     * The scanner's own model holds the last accepted barcode; it is read to tell whether scanning
     * has been reset.
     */
    private val scanned get() = ViewModelProvider(scanner)[ScannerModel::class.java].scannedBarcode.value

    /**
     * frames defaults to 5; the unreadable-sticker test passes 54.
     */
    private fun read(value: String, frames: Int = 5) {
        CameraStandIn.read(scanner, value, frames)
        idle()
    }

    private fun queued(registrationId: String): List<JsonObject> = io {
        session.allObjects().filter { it.registrationId == registrationId }
            .map { Json.parseToJsonElement(it.document).jsonObject }
    }

    /**
     * Null when the key is missing or holds JSON null, which lets the offline test assert that no
     * vin was saved.
     */
    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.contentOrNull

    private fun shown(id: Int) = texts(activity.findViewById(id))

    @Test
    fun knownStickerIsLookedUpSavedWithItsVinAndScanningResumes() {
        open()
        read("1234567890")
        until { queued("Scan").isNotEmpty() }
        val scan = queued("Scan").single()
        assertEquals("1234567890", scan.text("barcode"))
        assertEquals("4T1B11HK8KU123456", scan.text("vin"))
        // Compared as the string "false" because text reads the primitive's content.
        assertEquals("false", scan.text("isOfflineCollection"))
        // single(): the inventory lookup is the only hub request.
        assertEquals("GET /search/barcode/1234567890/inventory", hub.requests().single())
        until { shown(R.id.resultsContainer).contains("VIN 4T1B11HK8KU123456 saved to inventory") }
        // The barcode is still held when the result shows, and it is cleared after 3 seconds of
        // main-looper time; that reset is how resumed scanning is observed.
        assertEquals("1234567890", scanned)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(scanned)
    }

    @Test
    fun withValidationTheDetailsScreenCancelsOrConfirms() {
        // Validation is switched on in the user's hub preferences before open(), so it is already
        // set when the fragment starts.
        runBlocking {
            appSession.initUserPreferences("test-user")
            appSession.hubPreferences.setBoolean(HubPreferences.INVENTORY_VALIDATION_KEY, true)
        }
        open()
        read("1234567890")
        until { activity.findViewById<View>(R.id.primaryButton) != null }
        val details = shown(R.id.container)
        listOf("Inventory", "Barcode: 1234567890", "4T1B11HK8KU123456", "BL-48213, BL-48214", "Toyota Camry")
            .forEach { assertTrue(details, details.contains(it)) }

        // The secondary button cancels: the inventory fragment is resumed again, the scanned
        // barcode is cleared and nothing is queued.
        activity.findViewById<View>(R.id.secondaryButton).performClick()
        idle()
        assertTrue(fragment.isResumed)
        assertNull(scanned)
        assertEquals(emptyList<JsonObject>(), queued("Scan"))

        // The same sticker is read again; this time the primary button confirms and one scan with
        // the VIN is queued.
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
        // The result's action offers assignment: an AssignmentFragment is pushed under the
        // back-stack name Rescan, with ScanMode.SINGLE in its arguments.
        activity.findViewById<View>(R.id.actionButton).performClick()
        idle()
        val manager = activity.supportFragmentManager
        assertTrue(manager.findFragmentById(R.id.container) is AssignmentFragment)
        assertEquals("Rescan", manager.getBackStackEntryAt(manager.backStackEntryCount - 1).name)
        // getSerializable(String) is deprecated on newer API levels, hence the suppression.
        @Suppress("DEPRECATION")
        assertEquals(ScanMode.SINGLE, manager.findFragmentById(R.id.container)!!.requireArguments().getSerializable("ScanMode"))
        assertEquals(emptyList<JsonObject>(), queued("Scan"))
    }

    @Test
    fun offlineTheRawScanIsSavedForLater() {
        // Both the default network and the active network info are cleared, so no connection is
        // seen.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open()
        read("1234567890")
        until { queued("Scan").isNotEmpty() }
        val scan = queued("Scan").single()
        assertEquals("1234567890", scan.text("barcode"))
        // Offline, the raw barcode is queued without a vin and marked as an offline collection,
        // and the hub gets no request.
        assertNull(scan.text("vin"))
        assertEquals("true", scan.text("isOfflineCollection"))
        assertEquals(emptyList<String>(), hub.requests())
    }

    @Test
    fun unreadableStickerQueuesItsEventLog() {
        open()
        // A five-digit value read for 54 frames; a scan_failure EventLog with subType
        // sticker_read_failure and the raw value as data is expected, along with the not-assigned
        // message.
        read("12345", 54)
        until { queued("EventLog").any { it.text("type") == "scan_failure" } }
        val event = queued("EventLog").single { it.text("type") == "scan_failure" }
        assertEquals("sticker_read_failure", event.text("subType"))
        assertEquals("12345", event.text("data"))
        until { shown(R.id.resultsContainer).contains("This barcode is not assigned to a vehicle.") }
    }
}

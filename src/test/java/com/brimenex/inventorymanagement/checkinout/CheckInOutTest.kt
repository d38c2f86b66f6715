package com.brimenex.inventorymanagement.checkinout

import android.Manifest
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.signIn
import com.brimenex.inventorymanagement.utils.Props
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.AppTestRunner
import stubs.AuthTenant
import stubs.CameraStandIn
import stubs.HubServer
import java.time.Duration

@RunWith(AppTestRunner::class)
class CheckInOutTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tenant = AuthTenant(0).start()
    private val hub = HubServer(0).trustTenant(tenant).start()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        CheckInOutViewModelStore.clear()
        Props.propsFile["service.host"] = hub.baseUrl()
        signIn(app, tenant)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 4.25; accuracy = 8f })
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_InventoryManagement)
        activity = controller.setup().get()
        activity.setContentView(FrameLayout(activity).apply {
            addView(FrameLayout(activity).apply { id = R.id.container })
            addView(FrameLayout(activity).apply { id = R.id.resultsContainer })
        })
    }

    @After
    fun stop() {
        // the outbox outlives the test's app: leave it empty for the next test
        runBlocking(Dispatchers.IO) { AppSession.withInstance(app).syncSession.let { s -> s.allObjects().forEach(s::deleteSyncObject) } }
        hub.stop()
        tenant.stop()
    }

    /** Opens the workflow as FragmentHelper does and reads a sticker with the camera stand-in. */
    private fun scan(workflow: String, barcode: String): CheckInOutScannerFragment {
        val scanner = CheckInOutScannerFragment().apply { arguments = Bundle().apply { putString("CheckInOutWorkflow", workflow) } }
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, scanner)
            .addToBackStack(workflow.replaceFirstChar { it.uppercase() }).commit()
        idle()
        CameraStandIn.read(scanner.scannerFragment, barcode, 5)
        return scanner
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun until(done: () -> Boolean) {
        repeat(400) { idle(); if (done()) return; Thread.sleep(10) }
        error("timed out")
    }
    private fun view(id: Int) = activity.findViewById<TextView>(id)
    private fun details() = activity.supportFragmentManager.findFragmentById(R.id.container) as? CheckInOutDetailsFragment
    private fun reasons() = activity.findViewById<ViewGroup>(R.id.primaryReasonsContainer)
    private fun queued() = runBlocking(Dispatchers.IO) { AppSession.withInstance(app).syncSession.allObjects() }

    @Test
    fun departureQueuesTheScanWithItsReason() {
        scan("departure", "1234567890")
        until { details() != null }
        assertEquals("GET /search/barcode/1234567890/departure", hub.requests().last())
        assertEquals("Barcode: 1234567890", view(R.id.barcodeTextView).text.toString())
        assertEquals("4T1B11HK8KU123456", view(R.id.vinTextView).text.toString())
        assertTrue(view(R.id.BLsTextView).text.contains("BL-48214"))
        val complete = activity.findViewById<Button>(R.id.completeCheckInOutButton)
        assertEquals(listOf("Service", "Release", "Transit", "Storage"), (0 until reasons().childCount).map { (reasons().getChildAt(it) as Button).text.toString() })
        reasons().getChildAt(0).performClick()
        idle()
        assertFalse(complete.isEnabled)
        val subReasons = activity.findViewById<ViewGroup>(R.id.secondaryReasonsContainer).getChildAt(1) as RadioGroup
        subReasons.getChildAt(1).performClick()
        idle()
        assertTrue(complete.isEnabled)
        complete.performClick()
        until { queued().isNotEmpty() && activity.supportFragmentManager.backStackEntryCount == 0 }
        val scan = Json.parseToJsonElement(queued().single().document).jsonObject
        assertEquals("1234567890", scan["barcode"]!!.jsonPrimitive.content)
        assertEquals("departure", scan["scanType"]!!.jsonPrimitive.content)
        assertEquals("52.5", scan["latitude"]!!.jsonPrimitive.content)
        assertEquals("""{"reasonCode":1,"subReasonCode":12,"messageCode":2,"blNumbers":"BL-48213,BL-48214"}""".let { Json.parseToJsonElement(it) }.jsonObject, scan["scanReason"]!!.jsonObject)
        assertEquals("Vehicle 1234567890 departed for Service", view(R.id.successTextView).text.toString())
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.container))
        // a second departure starts afresh
        scan("departure", "2345678901")
        until { details()?.view?.findViewById<TextView>(R.id.barcodeTextView)?.text == "Barcode: 2345678901" }
    }

    @Test
    fun hubMessageIsShownAndScanningResumes() {
        val scanner = scan("departure", "9999999999")
        until { activity.findViewById<View>(R.id.errorIndicatorView)?.isShown == true }
        assertTrue(view(R.id.successTextView).text.contains("is not assigned to a vehicle"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        CameraStandIn.read(scanner.scannerFragment, "1234567890", 5)
        until { details() != null }
    }

    @Test
    fun arrivalLooksUpForArrival() {
        scan("arrival", "1234567890")
        until { details() != null }
        assertEquals("GET /search/barcode/1234567890/arrival", hub.requests().last())
        assertEquals("Service return", (reasons().getChildAt(0) as Button).text.toString())
    }

    @Test
    fun backFromTheDetailsAsksBeforeLeaving() {
        scan("departure", "1234567890")
        until { details() != null }
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(details() != null)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(details())
    }
}

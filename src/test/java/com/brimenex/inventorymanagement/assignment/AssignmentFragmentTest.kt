/*
 * Drives AssignmentFragment inside an activity, using the hub, sync session and wait helpers of
 * SyncTestBase. CameraStandIn feeds reads into the fragment's child ScannerFragment. Confirmation
 * dialogs are found by tag and their buttons pressed. Each test then checks what reached the hub,
 * what was queued in the outbox, or what text and dialogs the screen shows.
 */
package com.brimenex.inventorymanagement.assignment

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.brimenex.inventorymanagement.R
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.brimenex.inventorymanagement.sync.SyncTestBase
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AppTestRunner
import stubs.CameraStandIn

@RunWith(AppTestRunner::class)
class AssignmentFragmentTest : SyncTestBase() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: AssignmentFragment
    /**
     * A getter, so each use looks up whichever scanner fragment currently sits in the container.
     */
    private val scanner get() = fragment.childFragmentManager.findFragmentById(R.id.assignmentContainer) as com.velsatra.barcodescanlib.ScannerFragment

    @Before
    fun open() {
        activity = startActivity()
        fragment = AssignmentFragment()
        // Added to the back stack, so the final choice in the back-press test can pop the fragment
        // and empty the container.
        activity.supportFragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("Assignment").commit()
        idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    private fun queued(type: String) = session.allObjects().filter { it.registrationId == type }

    private fun press(tag: String, button: Int, manager: () -> androidx.fragment.app.FragmentManager = { fragment.childFragmentManager }) {
        // Waits for the dialog to exist before pressing. The manager defaults to the fragment's
        // child manager because the verify dialogs are shown there.
        until { manager().findFragmentByTag(tag) != null }
        ((manager().findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog).getButton(button).performClick()
        idle()
    }

    /** The camera reads the VIN, it is confirmed and the hub's decode answers: the sticker step starts. */
    private fun scanVin(vin: String) {
        CameraStandIn.read(scanner, vin, 5)
        press("DialogVerify", DialogInterface.BUTTON_POSITIVE)
        until { text(R.id.vinValueTextView) != null }
    }

    /** The camera reads the sticker, it is confirmed, and the queued scan is synced to the hub. */
    private fun scanStickerAndSync(): Map<*, *> {
        CameraStandIn.read(scanner, "1234567890", 5)
        press("DialogVerify", DialogInterface.BUTTON_POSITIVE)
        until { queued("Scan").isNotEmpty() }
        io { session.executeSession() }
        // single() fails if the sync sent anything but exactly one scan.
        return hub.received("/sync/scans").single().json as Map<*, *>
    }

    @Test
    fun scannedVinIsDecodedAndTheAssignmentReachesTheHub() {
        grantLocation()
        scanVin("4T1B11HK8KU123456")
        // The hub is asked to decode the scanned VIN before the sticker step begins.
        assertTrue(hub.requests().contains("GET /vin-decode/4T1B11HK8KU123456"))
        assertEquals(app.getString(R.string.assignment_guide_barcode), text(R.id.helpTextView))
        // About a second of real time, idling after each pause, so the location fix lands before
        // the scan is queued.
        repeat(100) { Thread.sleep(10); idle() } // the location asked for at the sticker step arrives
        val scan = scanStickerAndSync()
        assertEquals("4T1B11HK8KU123456", scan["vin"])
        assertEquals("1234567890", scan["barcode"])
        assertEquals("assign_barcode", scan["scanType"])
        assertNotNull(scan["deviceId"])
        assertNotNull(scan["userInfo"])
        // The latitude comes from the location fix made possible by grantLocation at the start of
        // this test.
        assertEquals(52.5, scan["latitude"])
        assertEquals(false, scan["wasManualEntry"])
    }

    @Test
    fun typedVinTakesTheSamePath() {
        activity.findViewById<android.view.View>(R.id.manualEntryButton).performClick()
        until { activity.supportFragmentManager.findFragmentByTag("Dialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("Dialog") as DialogFragment).dialog!!
        dialog.findViewById<EditText>(R.id.manualEditText).setText("5yj3e1ea8mf012345")
        dialog.findViewById<android.view.View>(R.id.confirmButton).performClick()
        until { text(R.id.vinValueTextView) != null }
        // The VIN was typed in lower case, yet the hub is asked for the upper-case form, so manual
        // entry is uppercased before decoding.
        assertTrue(hub.requests().contains("GET /vin-decode/5YJ3E1EA8MF012345"))
        val scan = scanStickerAndSync()
        assertEquals("5YJ3E1EA8MF012345", scan["vin"])
        assertEquals(true, scan["wasManualEntry"])
    }

    @Test
    fun vinTheHubCannotDecodeShowsTheFailureThenOffersToSkip() {
        val bad = "4T1B11HK9KU123456"
        CameraStandIn.read(scanner, bad, 5)
        press("DialogVerify", DialogInterface.BUTTON_POSITIVE)
        // The first failed decode shows the first-attempt message. The action button then rescans.
        until { text(R.id.errorTextView) == app.getString(R.string.vin_decoder_failed_first_attempt) }
        activity.findViewById<android.view.View>(R.id.actionButton).performClick() // rescan
        idle()
        CameraStandIn.read(scanner, bad, 5)
        press("DialogVerify", DialogInterface.BUTTON_POSITIVE)
        until { text(R.id.errorTextView) == app.getString(R.string.vin_decoder_failed_second_attempt) }
        // After a second failed decode, the same action button is relabelled and now skips
        // decoding instead of rescanning.
        assertEquals(app.getString(R.string.vin_decoder_failed_second_attempt_action), text(R.id.actionButton))
        activity.findViewById<android.view.View>(R.id.actionButton).performClick() // skip
        until { text(R.id.vinValueTextView) != null }
        assertEquals(app.getString(R.string.assignment_guide_barcode), text(R.id.helpTextView))
    }

    @Test
    fun unreadableBarcodeQueuesItsEventLogWithTheFrame() {
        // five matching reads confirm a read; 50 confirmed wrong-length reads are a failure
        CameraStandIn.read(scanner, "12345", 54)
        until { queued("EventLog").isNotEmpty() }
        val event = queued("EventLog").single()
        assertEquals("scan_failure", Json.parseToJsonElement(event.document).jsonObject["type"]!!.jsonPrimitive.content)
        val image = File(event.fileParts!!.single().fileAbsolutePath)
        // The saved frame's file name starts with the unreadable value followed by a dash, and the
        // file is not empty.
        assertTrue(image.name.startsWith("12345-") && image.length() > 0)
        until { text(R.id.errorTextView) == app.getString(R.string.assign_vin_scan_failure_text) }
    }

    @Test
    fun backWithAScanInProgressAsksBeforeLeaving() {
        scanVin("4T1B11HK8KU123456")
        activity.onBackPressedDispatcher.onBackPressed()
        // Back during a scan is caught by the fragment, which shows its dialog naming the scanned
        // VIN. The assignment stays in the container.
        until { fragment.childFragmentManager.fragments.any { it is AssignmentChickenDialog } }
        val prompt = fragment.childFragmentManager.fragments.filterIsInstance<AssignmentChickenDialog>().single()
        assertTrue(prompt.dialog!!.findViewById<TextView>(R.id.textView2).text.contains("4T1B11HK8KU123456"))
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.container))
        prompt.dialog!!.onBackPressed() // only a button choice closes it
        idle()
        // The dialog is still showing after its own back press.
        assertTrue(prompt.dialog!!.isShowing)
        (prompt.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The negative button leaves the assignment, so the container is empty.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.container))
    }
}

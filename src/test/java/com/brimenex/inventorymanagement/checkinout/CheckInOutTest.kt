/*
 * Drives the check-in/out workflow end to end under Robolectric. Most tests open a scanner
 * fragment for Departure or Arrival, feed it a barcode through CameraStandIn, and wait for the
 * details fragment to replace it. They then check what the hub was asked, what the screen shows
 * and what landed in the sync queue. Every test starts from a cleared CheckInOutViewModelStore and
 * a fresh activity, so no model carries an earlier scan into the next test. One test drives
 * CheckInOutModel directly, with no fragment, to check that completing after a failed lookup
 * queues nothing.
 */
package com.brimenex.inventorymanagement.checkinout

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.navigation.FragmentHelper
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.sync.SyncTestBase
import com.brimenex.inventorymanagement.workflow.WorkflowType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.AppTestRunner
import stubs.CameraStandIn
import java.time.Duration

@RunWith(AppTestRunner::class)
class CheckInOutTest : SyncTestBase() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // Cleared before the activity starts, so the fragments it creates get a model with no
        // earlier barcode or result.
        CheckInOutViewModelStore.clear()
        // Location is granted before start; the queued departure is later expected to carry
        // latitude 52.5.
        grantLocation()
        activity = startActivity()
    }

    /** Opens the workflow as the workflow list does and reads a sticker with the camera stand-in. */
    private fun scan(workflow: NavigationIdentifiers, barcode: String): CheckInOutScannerFragment {
        val scanner = FragmentHelper.fragmentForIdentifier(workflow) as CheckInOutScannerFragment
        // Added to the back stack under the workflow's name; after a completed departure the test
        // expects the back stack count to fall to zero.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, scanner).addToBackStack(workflow.name).commit()
        idle()
        CameraStandIn.read(scanner.scannerFragment, barcode, 5)
        return scanner
    }

    private fun view(id: Int) = activity.findViewById<TextView>(id)
    /**
     * Uses as? so it answers null instead of throwing while the container holds the scanner or is
     * empty; the waits on details() rely on that.
     */
    private fun details() = activity.supportFragmentManager.findFragmentById(R.id.container) as? CheckInOutDetailsFragment
    private fun reasons() = activity.findViewById<ViewGroup>(R.id.primaryReasonsContainer)
    private fun queued() = io { session.allObjects() }

    @Test
    fun departureQueuesTheScanWithItsReason() {
        scan(NavigationIdentifiers.Departure, "1234567890")
        until { details() != null }
        // Only the most recent hub request is checked: the lookup for this barcode on the
        // departure route.
        assertEquals("GET /search/barcode/1234567890/departure", hub.requests().last())
        assertEquals("Barcode: 1234567890", view(R.id.barcodeTextView).text.toString())
        assertEquals("4T1B11HK8KU123456", view(R.id.vinTextView).text.toString())
        assertTrue(view(R.id.BLsTextView).text.contains("BL-48214"))
        val complete = activity.findViewById<Button>(R.id.completeCheckInOutButton)
        // Four primary reasons in this order for a departure; the arrival test expects a different
        // first button.
        assertEquals(listOf("Service", "Release", "Transit", "Storage"), (0 until reasons().childCount).map { (reasons().getChildAt(it) as Button).text.toString() })
        reasons().getChildAt(0).performClick()
        idle()
        // Picking a primary reason alone keeps completion disabled; a sub-reason must also be
        // chosen.
        assertFalse(complete.isEnabled)
        // The sub-reason RadioGroup is the second child of the secondary container; clicking its
        // second option is what later shows up as subReasonCode 12 in the queued scan.
        val subReasons = activity.findViewById<ViewGroup>(R.id.secondaryReasonsContainer).getChildAt(1) as RadioGroup
        subReasons.getChildAt(1).performClick()
        idle()
        assertTrue(complete.isEnabled)
        complete.performClick()
        // Completing both queues the scan and pops the workflow, so the wait covers both before
        // the queued document is read.
        until { queued().isNotEmpty() && activity.supportFragmentManager.backStackEntryCount == 0 }
        val scan = Json.parseToJsonElement(queued().single().document).jsonObject
        assertEquals("1234567890", scan["barcode"]!!.jsonPrimitive.content)
        assertEquals("departure", scan["scanType"]!!.jsonPrimitive.content)
        assertEquals("52.5", scan["latitude"]!!.jsonPrimitive.content)
        // Compared as parsed JSON objects, so key order in the stored document does not matter;
        // blNumbers joins both BL numbers with a comma, while the details view was only checked
        // for BL-48214.
        assertEquals("""{"reasonCode":1,"subReasonCode":12,"messageCode":2,"blNumbers":"BL-48213,BL-48214"}""".let { Json.parseToJsonElement(it) }.jsonObject, scan["scanReason"]!!.jsonObject)
        assertEquals("Vehicle 1234567890 departed for Service", view(R.id.successTextView).text.toString())
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.container))
        // a second departure starts afresh
        scan(NavigationIdentifiers.Departure, "2345678901")
        // The wait is on the new barcode text, so a details view still showing 1234567890 would
        // not satisfy it.
        until { details()?.view?.findViewById<TextView>(R.id.barcodeTextView)?.text == "Barcode: 2345678901" }
    }

    @Test
    fun hubMessageIsShownAndScanningResumes() {
        val scanner = scan(NavigationIdentifiers.Departure, "9999999999")
        // Compared with true because findViewById answers null while the error view is not in the
        // hierarchy.
        until { activity.findViewById<View>(R.id.errorIndicatorView)?.isShown == true }
        assertTrue(view(R.id.successTextView).text.contains("is not assigned to a vehicle"))
        // Advances the main looper 4 seconds before the next read; the known barcode is then
        // expected to reach the details screen from the same scanner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        CameraStandIn.read(scanner.scannerFragment, "1234567890", 5)
        until { details() != null }
    }

    @Test
    fun detailsShownAgainFromTheBackStackHaveOneReasonsList() {
        scan(NavigationIdentifiers.Departure, "1234567890")
        until { details() != null }
        val details = details()!!
        // Replacing the details with an empty Fragment on the back stack destroys its view but
        // keeps the fragment, so the pop rebuilds the view on the same instance.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, androidx.fragment.app.Fragment()).addToBackStack(null).commit()
        idle()
        activity.supportFragmentManager.popBackStack()
        // Waits on the kept instance, whose view is created again by the pop.
        until { details.view != null }
        // One child fragment and four reason buttons show that the reasons list was not added a
        // second time when the view was rebuilt.
        assertEquals(1, details.childFragmentManager.fragments.size)
        assertEquals(listOf("Service", "Release", "Transit", "Storage"), (0 until reasons().childCount).map { (reasons().getChildAt(it) as Button).text.toString() })
    }

    @Test
    fun failedLookupAfterASuccessfulOneLeavesNothingToComplete() {
        // The model comes from the store cleared in setUp, through the store's own factory, with
        // no fragment involved.
        val model = CheckInOutViewModelStore.getInstance(app).let { ViewModelProvider(it, it.factory)[CheckInOutModel::class.java] }
        model.setWorkflowType(WorkflowType.DEPARTURE)
        model.receivedBarcode("1234567890")
        until { model.results.value?.isSuccess == true }
        model.receivedBarcode("12/34") // the hub has no such route
        until { model.results.value?.isFailure == true }
        // completeWorkflow is called while the latest result is a failure; nothing may be queued
        // and workflowComplete must stay false, even though an earlier lookup succeeded.
        model.completeWorkflow()
        // An absence cannot be waited for, so background work gets 50 rounds of idling and 10 ms
        // sleeps before the queue is checked empty.
        repeat(50) { idle(); Thread.sleep(10) }
        assertTrue(queued().isEmpty())
        assertFalse(model.workflowComplete.value!!)
    }

    @Test
    fun arrivalLooksUpForArrival() {
        scan(NavigationIdentifiers.Arrival, "1234567890")
        until { details() != null }
        // Arrival looks up on the arrival route and offers a different first reason.
        assertEquals("GET /search/barcode/1234567890/arrival", hub.requests().last())
        assertEquals("Service return", (reasons().getChildAt(0) as Button).text.toString())
    }

    @Test
    fun backFromTheDetailsAsksBeforeLeaving() {
        scan(NavigationIdentifiers.Departure, "1234567890")
        until { details() != null }
        // Back on the details does not leave at once: a dialog is shown and the details stay until
        // its positive button is clicked.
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

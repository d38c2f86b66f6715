/*
 * Drives the flows from scanner to template through the real fragments in a test activity. open()
 * places a screen from FragmentHelper in the container, read() feeds a barcode to the nested
 * ScannerFragment, and until() drains the main looper while the hub answers the lookups. The tests
 * cover the exercise and battery scanners, an unassigned sticker, every question type on the
 * Compose template screen, and photos taken, picked, viewed and deleted. After Complete,
 * executeSession sends the outbox, and the hub's received requests show what was queued. The
 * location grant runs before each test, so the scanners have a fix.
 */
package com.brimenex.inventorymanagement.template

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.navigation.FragmentHelper
import com.brimenex.inventorymanagement.sync.SyncTestBase
import com.brimenex.inventorymanagement.template.model.TemplateArguments
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import androidx.recyclerview.widget.RecyclerView
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerArguments
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerFragment
import com.velsatra.barcodescanlib.ScannerFragment
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import com.brimenex.inventorymanagement.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.brimenex.inventorymanagement.template.images.AddImageFragment
import com.brimenex.inventorymanagement.template.images.TemplateImageDetailsFragment
import stubs.PhotoCapture
import org.robolectric.shadows.ShadowChoreographer
import stubs.AppTestRunner
import stubs.CameraStandIn

@RunWith(AppTestRunner::class)
class TemplateScannerFragmentTest : SyncTestBase() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open(); each call replaces it with a new activity.
     */
    private lateinit var activity: AppCompatActivity

    /**
     * The scanning workflows need the permission and a GPS fix, so both are granted before each
     * test.
     */
    @Before
    fun location() = grantLocation()

    /** Opens [identifier]'s fragment from FragmentHelper, as the workflow list would. */
    private fun open(identifier: NavigationIdentifiers) {
        activity = startActivity()
        // addToBackStack lets back presses pop the screen, leaving the container empty.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, FragmentHelper.fragmentForIdentifier(identifier))
            .addToBackStack(identifier.name).commit()
        // Runs the commit, so the fragment is attached when open returns.
        idle()
    }

    /**
     * The cast fails if any other fragment fills the container.
     */
    private val fragment get() = current as TemplateScannerFragment

    /**
     * Hands [value] to the ScannerFragment nested in the scanner's inventoryContainer through
     * CameraStandIn.read.
     */
    private fun read(value: String) =
        CameraStandIn.read(fragment.childFragmentManager.findFragmentById(R.id.inventoryContainer) as ScannerFragment, value, 5)

    /**
     * Whatever fragment fills the container; it is null once the flow has popped itself.
     */
    private val current get() = activity.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun exerciseStickerShowsTheDetailsThenTheHubsTemplateAndBackAsksBeforeLeaving() {
        open(NavigationIdentifiers.Exercise)
        read("1234567890")
        until { current?.tag == "BarcodeDetailsFragment" }
        // The lookup carries the code, the exercise path and the fix from grantLocation, latitude
        // 52.5 and longitude 4.25.
        assertTrue(hub.requests().single().startsWith("GET /search/barcode/1234567890/exercise?latitude=52.5&longitude=4.25"))
        assertEquals("4T1B11HK8KU123456", activity.findViewById<TextView>(R.id.vinTextView).text.toString())
        // The details screen's primary button opens the template.
        activity.findViewById<View>(R.id.primaryButton).performClick()
        until { current is TemplateFragment }
        // The template screen receives the lookup result as a TemplateArguments parcelable.
        val template = current!!.requireArguments().getParcelable(TemplateFragment.TEMPLATE_ARG, TemplateArguments::class.java)!!
        assertEquals(101, template.barcodeDetails.response.template!!.id) // the hub's exercise template

        activity.onBackPressedDispatcher.onBackPressed() // on the first group
        // The exit prompt is a child dialog of TemplateFragment, found by its tag.
        until { current!!.childFragmentManager.findFragmentByTag(TemplateFragment.EXIT_TAG) != null }
        val exit = current!!.childFragmentManager.findFragmentByTag(TemplateFragment.EXIT_TAG) as DialogFragment
        // Choosing the secondary button leaves the flow, so the container ends empty.
        exit.dialog!!.findViewById<View>(R.id.secondaryButton).performClick()
        idle()
        assertNull(current)
    }

    @Test
    fun unknownStickerOffersToAssignIt() {
        open(NavigationIdentifiers.Exercise)
        read("9999999999")
        // The lookup finds no vehicle for this code, and the message appears in resultsContainer
        // rather than on a details screen.
        until { texts(activity.findViewById(R.id.resultsContainer)).contains("9999999999 is not assigned to a vehicle") }
        // The same result also offers the assign action.
        assertTrue(texts(activity.findViewById(R.id.resultsContainer)).contains(app.getString(R.string.inventory_scan_failure_action_assign)))
    }

    @Test
    fun batteryRowsOpenCheckAndChargeAndCheckRefusesAVehicleThatIsNotElectric() {
        open(NavigationIdentifiers.BatteryManagement)
        // Null until the list has laid out the row at [i].
        fun holder(i: Int) = activity.findViewById<RecyclerView>(R.id.batteryTypeRecyclerView)?.findViewHolderForAdapterPosition(i)
        // Waits for the row to exist, then clicks its view.
        fun row(i: Int) = until { holder(i) != null }.also { holder(i)!!.itemView.performClick() }
        // The scan type comes from the arguments the battery list gives the scanner.
        fun scanType() = fragment.requireArguments().getParcelable(TemplateScannerFragment.SCANNER_ARGS, TemplateScannerArguments::class.java)!!.scanType
        // The second row opens the charge scanner and the first the check scanner.
        row(1)
        until { current is TemplateScannerFragment }
        assertEquals(ScanType.BATTERY_CHARGE, scanType())
        // Back returns to the battery list, so the first row can be opened.
        activity.onBackPressedDispatcher.onBackPressed()
        row(0)
        until { current is TemplateScannerFragment }
        assertEquals(ScanType.BATTERY_CHECK, scanType())
        read("1234567890") // GASOLINE
        // The check refuses this vehicle, and the message names the scanned code.
        until { texts(activity.findViewById(R.id.resultsContainer)).contains(app.getString(R.string.ev_incompatible_fuel_type, "1234567890")) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the error closes and scanning resumes
        read("2345678901") // ELECTRIC
        until { current?.tag == "BarcodeDetailsFragment" }
        // The electric vehicle passes, and its lookup uses the battery-check path.
        assertTrue(hub.requests().last().startsWith("GET /search/barcode/2345678901/battery-check?"))
    }

    /** Opens the exercise template for [barcode] from the scanner and its details screen. */
    private fun openTemplate(barcode: String): ComposeNodes {
        // Collects the Compose nodes; settle, click and type on it act on the template screen.
        val screen = ComposeNodes()
        open(NavigationIdentifiers.Exercise)
        read(barcode)
        until { current?.tag == "BarcodeDetailsFragment" }
        activity.findViewById<View>(R.id.primaryButton).performClick()
        until { current is TemplateFragment }
        ShadowChoreographer.setPaused(true) // frames only as the clock moves: open menus keep asking for frames, so idle() would never end
        // Lets the template's first frames draw before the test reads nodes.
        screen.settle()
        return screen
    }

    @Test
    fun eachQuestionTypeIsAnsweredOnTheScreenAndCompleteSendsTheAnswers() {
        val screen = openTemplate("4567890123") // message code 5: found, with the hub's notice
        val next = app.getString(R.string.template_next_button_text)
        // The cause question is hidden until "No" is chosen.
        assertTrue(screen.withText("What stopped it from starting?").isEmpty())
        screen.click("No")
        screen.click(screen.under("What stopped it from starting?")) // shown for "No"
        screen.click("Battery")
        screen.type("Odometer reading (miles)", "12a") // the expression refuses it
        // The invalid reading leaves Next disabled; a valid one enables it.
        assertFalse(screen.isEnabled(next))
        screen.type("Odometer reading (miles)", "1200")
        assertTrue(screen.isEnabled(next))
        screen.click(next)
        assertTrue(screen.withText("Was a jump start attempted?").isNotEmpty()) // the "No" branch
        // Back returns to the first group, where the answer is changed to "Yes".
        activity.onBackPressedDispatcher.onBackPressed()
        screen.settle()
        screen.click("Yes")
        assertTrue(screen.withText("What stopped it from starting?").isEmpty()) // hidden again
        // With "Yes", Next leads to the drive group.
        screen.click(next)

        // Opens the Fuel level dropdown through the node beneath its label.
        screen.click(screen.under("Fuel level"))
        screen.click("Full")
        screen.type("Parking row", "Row C")
        // The date picker opens, and Confirm keeps today's date, which the payload check formats
        // as MM/dd/yyyy.
        screen.click("Date of the drive")
        screen.click(app.getString(R.string.button_confirm))
        screen.click("Lights working")
        screen.type("Notes", "ok")
        screen.click(app.getString(R.string.vehicle_exercise_complete_button_text))
        until { texts(activity.findViewById(R.id.resultsContainer)).contains(app.getString(R.string.vehicle_exercise_success_message, "4567890123")) }
        assertNull(current) // the flow is closed

        // Sends the outbox now rather than waiting for scheduled work.
        io { session.executeSession() }
        val payload = (hub.received("/sync/template-payloads").single().json as Map<*, *>)["templatePayload"] as Map<*, *>
        // Maps each question id to its options as pairs of option id and value.
        val answers = (payload["questionGroups"] as List<*>).flatMap { (it as Map<*, *>)["questions"] as List<*> }
            .associate { (it as Map<*, *>)["id"] to (it["options"] as List<*>).map { o -> (o as Map<*, *>)["id"] to o["value"] } }
        assertEquals(listOf("ex-started-yes" to true), answers["ex-started"])
        // The hidden cause question is sent with no options, because choosing "Yes" cleared it.
        assertEquals(listOf<Any>(), answers["ex-no-start-cause"])
        assertEquals(listOf("ex-odometer-value" to "1200"), answers["ex-odometer"])
        // For the choice questions only the chosen option ids are compared.
        assertEquals(listOf("ex-fuel-5"), answers["ex-fuel"]!!.map { it.first })
        assertEquals(listOf("ex-row-c"), answers["ex-row"]!!.map { it.first })
        assertEquals(listOf("ex-date-value" to LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))), answers["ex-date"])
        assertEquals(listOf("ex-check-lights"), answers["ex-checks"]!!.map { it.first })
        assertEquals(listOf("ex-notes-value" to "ok"), answers["ex-notes"])
    }

    /** Takes a photo from the photo question's add button; with [retake], the first capture is retaken. */
    private fun takePhoto(screen: ComposeNodes, retake: Boolean = false): File {
        screen.click(app.getString(R.string.template_add_image_action))
        until { current is AddImageFragment }
        screen.settle()
        // The camera screen gets its folder through its arguments, where new files are looked for.
        val imagesDir = File(current!!.requireArguments().getString(AddImageFragment.IMAGES_DIR_ARG)!!)
        // A snapshot taken before, so the new capture is the only file outside it.
        val before = imagesDir.listFiles()!!.toSet()
        // the shutter: the one button without a text or description
        val shutter = { n: SemanticsNode -> SemanticsProperties.Role in n.config && screen.texts(n).isEmpty() }
        screen.click(shutter)
        // A retake deletes the first capture, and a second shutter press makes the file that is
        // kept.
        if (retake) {
            val first = imagesDir.listFiles()!!.single { it !in before }
            screen.click(app.getString(R.string.retake_photo_button_text))
            assertFalse(first.exists())
            screen.click(shutter)
        }
        // single fails if the capture made no file or more than one.
        val photo = imagesDir.listFiles()!!.single { it !in before }
        // Saving returns to the template, which shows the photo.
        screen.click(app.getString(R.string.save_photo_button_text))
        until { current is TemplateFragment }
        screen.settle()
        return photo
    }

    @Test
    @Config(shadows = [PhotoCapture::class])
    fun photosAreTakenOrPickedViewedAndDeletedAndCompleteSendsTheRemainingOne() {
        val screen = openTemplate("1234567890")
        screen.click("Yes")
        screen.type("Odometer reading (miles)", "1200")
        screen.click(app.getString(R.string.template_next_button_text))
        screen.click(screen.under("Fuel level"))
        screen.click("Full")
        screen.type("Parking row", "Row C")
        screen.click("Date of the drive")
        screen.click(app.getString(R.string.button_confirm))
        val photo = app.getString(R.string.template_damage_photo_content_desc)
        // Three photos, the first retaken; all are stored in one folder, which taken() lists.
        val photos = listOf(takePhoto(screen, retake = true), takePhoto(screen), takePhoto(screen))
        fun taken() = photos[0].parentFile!!.list()!!.toSet()
        assertEquals(photos.map { it.name }.toSet(), taken())

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES) // and one from the gallery
        screen.click(app.getString(R.string.template_add_image_action))
        until { current is AddImageFragment }
        screen.settle()
        screen.click(app.getString(R.string.gallery_picker_content_desc))
        // The gallery button started an activity for a result, which the shadow returns here.
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Hands back photos[0] as the picked image; it is added as a fourth file in the folder.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photos[0])))
        until { current is TemplateFragment }
        screen.settle()
        assertEquals(4, taken().size)
        // Each photo has one node with the photo description, so four nodes match.
        assertEquals(4, screen.withText(photo).size)

        screen.click(screen.withText(photo)[1]) // opens the second one's details
        until { current is TemplateImageDetailsFragment }
        screen.settle()
        // Deletes photos[1], the second one, from its details screen.
        shadowOf(activity).clickMenuItem(R.id.menu_delete)
        screen.settle()
        // The details pager is the single node offering ScrollToIndex.
        val pager = { screen.all().single { SemanticsActions.ScrollToIndex in it.config } }
        // After the deletion, scrolling to page 0 and then to page 1 shows photos[2], which the
        // next delete removes.
        for (page in listOf(0, 1)) { pager().config[SemanticsActions.ScrollToIndex].action!!.invoke(page); screen.settle() }
        shadowOf(activity).clickMenuItem(R.id.menu_delete) // the one now on the second page
        screen.settle()
        assertFalse(photos[1].exists() || photos[2].exists())
        activity.onBackPressedDispatcher.onBackPressed()
        until { current is TemplateFragment }
        screen.settle()
        // photos[0] and the gallery copy remain.
        assertEquals(2, taken().size)
        assertEquals(2, screen.withText(photo).size)

        // The trash icon on the template removes one more photo.
        screen.click(app.getString(R.string.template_image_trash_icon_content_desc))
        // The deletion from disk is asynchronous, so the folder is polled until one file is left.
        until { taken().size == 1 }
        assertEquals(1, screen.withText(photo).size)

        screen.click(app.getString(R.string.vehicle_exercise_complete_button_text))
        // Complete closes the flow, leaving the container empty.
        until { current == null }
        io { session.executeSession() }
        // The remaining photo goes as a single multipart upload with a non-empty image part.
        val image = hub.received("/sync/template-images").single()
        assertTrue(image.contentType.startsWith("multipart/form-data"))
        assertTrue(image.part("image").data.isNotEmpty())
    }
}

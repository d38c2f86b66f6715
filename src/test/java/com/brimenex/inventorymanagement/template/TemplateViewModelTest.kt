/*
 * Tests TemplateViewModel without a screen, on the exercise template read from the vehicles.json
 * resource. The template and the view model are lazy and built on first use, so a test can set
 * edit first to change the JSON text before it is parsed. The helpers look up questions and
 * options by id in the current group's state and feed answers through the view model's handlers.
 * completeAndWait drives the main looper until the CloseTemplate event arrives, after which the
 * tests check the outbox and what the hub received.
 */
package com.brimenex.inventorymanagement.template

import android.graphics.Bitmap
import android.os.Looper
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetails
import com.brimenex.inventorymanagement.files.FilesHelper
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.resources.ResourceString
import com.brimenex.inventorymanagement.services.models.BarcodeDetailsResponse
import com.brimenex.inventorymanagement.sync.SyncTestBase
import com.brimenex.inventorymanagement.template.images.AddImageFragment
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.QuestionGroupState
import com.brimenex.inventorymanagement.template.model.TemplateArguments
import com.brimenex.inventorymanagement.template.model.TemplateModel
import com.brimenex.inventorymanagement.template.model.Value
import com.brimenex.inventorymanagement.template.scanner.ExitDialogArguments
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.AppTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class TemplateViewModelTest : SyncTestBase() {
    // The hub's exercise template, as the lookup hands it over ([edit] first, for a test's variant).
    private var edit: (String) -> String = { it }
    /**
     * Reads the resource, applies edit, and decodes the exercise entry under templates with the
     * app's Json.
     */
    private val template: TemplateModel by lazy { javaClass.getResource("/stubs/vehicles.json")!!.readText().let(edit).let {
        appSession.json.decodeFromJsonElement(TemplateModel.serializer(), appSession.json.parseToJsonElement(it).jsonObject["templates"]!!.jsonObject["exercise"]!!)
    } }

    /**
     * Built on first access, after any change made through edit.
     */
    private val vm by lazy {
        val response = BarcodeDetailsResponse(barcode = "1234567890", vin = "4T1B11HK8KU123456", messageCode = 2, template = template)
        TemplateViewModel(
            TemplateArguments(BarcodeDetails("t", "p", "s", response), Location(40.5, -74.25, 5f), ScanType.EXERCISE, "Exercise", "card",
                "Next", "Complete", "exercise", NavigationIdentifiers.Exercise, ResourceString(0, emptyList()), ExitDialogArguments(0, 0, 0, 0)),
            FilesHelper(context), session, appSession.authenticationClient, Dispatchers.IO, appSession.applicationScope, appSession.json
        )
    }
    /**
     * The current group; the !! fails the test if the view model has none.
     */
    private val state: QuestionGroupState get() = vm.questionGroupState.value!!
    /**
     * single fails if no question in the current group has the id, or more than one does.
     */
    private fun question(id: String) = state.questions.single { it.question.id == id }
    /**
     * Searches only the top-level options of the current group's questions; nested options are
     * reached through nestedAnswerSet.
     */
    private fun option(id: String): Option = state.questions.flatMap { it.question.answerSet.options }.single { it.id == id }
    /**
     * Text is entered by passing a copy of the option that carries the new string value.
     */
    private fun type(optionId: String, text: String) = vm.onTextFieldTextChanged(option(optionId).copy(value = Value.StringValue(text)))

    @Test
    fun visibilityConstraintsAndBranchingFollowTheModel() {
        // The model opens on the ex-start group.
        assertEquals("ex-start", state.id)
        assertFalse(question("ex-no-start-cause").isVisible)
        vm.onSingleChoiceOptionSelected(option("ex-started-yes"))
        type("ex-odometer-value", "12a") // the regex drops it
        assertFalse(state.isPrimaryButtonEnabled)
        type("ex-odometer-value", "1200")
        assertTrue(state.isPrimaryButtonEnabled)

        vm.onSingleChoiceOptionSelected(option("ex-started-no"))
        assertTrue(question("ex-no-start-cause").isVisible)
        // Choosing "No" shows the cause question, which is required, so Next is disabled until it
        // is answered.
        assertFalse(state.isPrimaryButtonEnabled) // the shown question is required
        vm.onSingleChoiceOptionSelected(option("ex-no-start-cause-1"))
        assertTrue(state.isPrimaryButtonEnabled)
        vm.onSingleChoiceOptionSelected(option("ex-started-yes"))
        assertFalse(question("ex-no-start-cause").answer.isAnswered()) // hidden again: its answer is cleared

        vm.onSingleChoiceOptionSelected(option("ex-started-no"))
        vm.onSingleChoiceOptionSelected(option("ex-no-start-cause-2"))
        // With "No" and the second cause, Next moves to the ex-no-start group.
        vm.onPrimaryButtonClick()
        assertEquals("ex-no-start", state.id) // the alternative path
        // Back returns true while there is an earlier group to go to.
        assertTrue(vm.onBackPressed())
        assertEquals("ex-start", state.id)
        assertFalse(vm.onBackPressed()) // the first group: the fragment asks before leaving
    }

    @Test
    fun blankRequiredTextWithoutConstraintsKeepsTheButtonDisabled() {
        // Must run before template is first read: it removes the constraints object with minimum
        // "10" after a textbox type, keeping the type.
        edit = { it.replace(Regex("""("type": "textbox",)\s*"constraints": \{[^}]*"minimum": "10"[^}]*},"""), "$1") }
        type("ex-odometer-value", "1200")
        vm.onSingleChoiceOptionSelected(option("ex-started-no"))
        vm.onSingleChoiceOptionSelected(option("ex-no-start-cause-2"))
        vm.onPrimaryButtonClick()
        vm.onSingleChoiceOptionSelected(option("ex-jump-yes"))
        // Confirms the notes question has no constraints left.
        assertEquals(null, question("ex-ns-notes").question.answerSet.constraints)
        // A blank value of spaces only does not count as an answer, so the button stays disabled.
        type("ex-ns-notes-value", "  ")
        assertFalse(state.isPrimaryButtonEnabled)
        type("ex-ns-notes-value", "ok")
        assertTrue(state.isPrimaryButtonEnabled)
    }

    private fun answerUpToPhotos() {
        // "Yes" and a valid reading lead Next to the ex-drive group.
        vm.onSingleChoiceOptionSelected(option("ex-started-yes"))
        type("ex-odometer-value", "1200")
        vm.onPrimaryButtonClick()
        assertEquals("ex-drive", state.id)
        vm.onSingleChoiceOptionSelected(option("ex-fuel-5"))
        // "Row" alone matches no option, so the question stays unanswered; "Row C" picks an
        // option.
        vm.onDropdownSearchableInputChanged("Row", question("ex-row").question)
        assertFalse(question("ex-row").answer.isAnswered())
        vm.onDropdownSearchableInputChanged("Row C", question("ex-row").question)
        vm.onSingleChoiceOptionSelected(option("ex-date-value").copy(value = Value.StringValue("04/10/2026")))
        vm.onMultiChoiceOptionSelected(option("ex-check-leak"))
        // The first nested option under the leak check.
        vm.onMultiChoiceOptionSelected(option("ex-check-leak").nestedAnswerSet!!.options.first())
        type("ex-notes-value", "ok")
    }

    /** A photo as the camera screen hands it back to the photo question. */
    private fun addPhoto(name: String) = File(context.filesDir, name).apply {
        // Writes an 8 by 8 JPEG into filesDir.
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Opens the add-image step for the photo option, then returns the file's path as the added
        // image.
        vm.onAddImageClicked(option("ex-photos-photo"))
        vm.onAddImageClosed(AddImageFragment.Result.ImagesAdded(listOf(path)))
    }

    private fun completeAndWait() {
        // On the last group the primary button completes the template.
        vm.onPrimaryButtonClick()
        // The view model saves on IO and reports back on the main looper, which this thread runs.
        val close = appSession.applicationScope.async { vm.eventsFlow.first { it is TemplateViewModel.Event.CloseTemplate } }
        // Up to about 1000 rounds of 10 ms, stopping once the close event has arrived.
        for (i in 0..1000) if (!close.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(TemplateViewModel.Event.CloseTemplate(NavigationIdentifiers.Exercise), runBlocking { close.await() })
    }

    @Test
    fun completeQueuesTheAnswersAndPhotosAndTheHubReceivesThem() {
        answerUpToPhotos()
        addPhoto("odometer.jpg")
        // The last group shows Complete, enabled now that every answer and the photo are in.
        assertEquals("Complete", state.primaryButtonText)
        assertTrue(state.isPrimaryButtonEnabled)

        completeAndWait()
        val queued = io { session.allObjects() }
        // Sorted by priority from high to low, the payload comes before the images.
        assertEquals(listOf("TemplatePayload", "TemplateImages"), queued.sortedByDescending { it.syncGroupPriority }.map { it.registrationId })
        // Both queued objects share one sync group.
        assertEquals(1, queued.map { it.syncGroup }.distinct().size)

        io { session.executeSession() }
        val scan = hub.received("/sync/template-payloads").single().json as Map<*, *>
        val answers = ((scan["templatePayload"] as Map<*, *>)["questionGroups"] as List<*>).flatMap { ((it as Map<*, *>)["questions"] as List<*>) }
            .associate { (it as Map<*, *>)["id"] to ((it["options"] as List<*>).map { o -> (o as Map<*, *>)["id"] }) }
        assertEquals(listOf("ex-row-c"), answers["ex-row"])
        assertEquals(listOf("ex-check-leak"), answers["ex-checks"])
        // The jump question is not on this path and is sent with no options.
        assertEquals(listOf<Any>(), answers["ex-jump"])
        // Only the length of the uploaded file name is compared, the 12 characters of
        // odometer.jpg.
        assertEquals("odometer.jpg".length, hub.received("/sync/template-images").single().part("image").filename.length)
    }

    @Test
    fun leavingFromTheFirstGroupDeletesThePhotosTaken() {
        answerUpToPhotos()
        val photo = addPhoto("left.jpg")
        assertTrue(vm.onBackPressed()) // back to the first group; the photo stays
        assertTrue(photo.exists())
        assertFalse(vm.onBackPressed()) // the fragment asks before leaving
        // The photo is deleted asynchronously, so the test polls for up to about five seconds.
        for (i in 0..500) if (photo.exists()) Thread.sleep(10)
        assertFalse(photo.exists())
    }
}

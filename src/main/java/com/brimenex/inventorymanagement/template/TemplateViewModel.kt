/*
 * Walks the user through a template's question groups, records answers, and at the end queues the
 * scan and its images for sync. The navigation stack holds the groups visited so far, and its top
 * is the current group. The answers map is shared across all groups. Every answer change goes
 * through setAnswer, which resets answers that depend on it, clears branches that are no longer
 * reachable, and republishes the group state through LiveData. One-off UI actions, adding images
 * and closing, go out through a buffered channel exposed as a flow. Completion runs at most once:
 * it builds the payload and scan, compresses images, then saves the image and answer sync objects
 * together.
 */
package com.brimenex.inventorymanagement.template

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brimenex.inventorymanagement.AuthenticationClient
import com.brimenex.inventorymanagement.files.FilesHelper
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.sync.SyncRegistrationID
import com.brimenex.inventorymanagement.template.images.AddImageFragment
import com.brimenex.inventorymanagement.template.images.TemplateImageDetailsFragment
import com.brimenex.inventorymanagement.template.model.Answer
import com.brimenex.inventorymanagement.template.model.Constraint
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Question
import com.brimenex.inventorymanagement.template.model.QuestionGroup
import com.brimenex.inventorymanagement.template.model.QuestionGroupState
import com.brimenex.inventorymanagement.template.model.QuestionState
import com.brimenex.inventorymanagement.template.model.QuestionVisibility
import com.brimenex.inventorymanagement.template.model.TemplateArguments
import com.brimenex.inventorymanagement.template.model.TemplateModel
import com.brimenex.inventorymanagement.template.model.TemplatePayload
import com.brimenex.inventorymanagement.template.model.Value
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.restsync.main.SyncSession
import com.brimenex.restsync.models.FilePart
import com.brimenex.restsync.models.SyncObject
import java.util.Stack
import kotlin.io.path.absolutePathString
import kotlin.io.path.createDirectories
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

/**
 * ioDispatcher defaults to Dispatchers.IO; FACTORY passes every other dependency but leaves this
 * default in place.
 */
class TemplateViewModel(
    private val templateArguments: TemplateArguments,
    private val filesHelper: FilesHelper,
    private val syncSession: SyncSession,
    private val authenticationClient: AuthenticationClient,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val applicationScope: CoroutineScope ,
    private val json: Json
) : ViewModel() {
    /**
     * The non-null assertion makes construction throw when the barcode response carries no
     * template.
     */
    private val templateModel: TemplateModel = templateArguments.barcodeDetails.response.template!!
    /**
     * currentQuestionGroup peeks this stack, which would throw on an empty stack; init pushes the
     * first group and displayPreviousGroup never pops the last one, so a group is always present.
     */
    private val navigationStack = Stack<QuestionGroup>()
    /**
     * A buffered channel lets send return without waiting while the buffer has room; receiveAsFlow
     * hands each event to a single collector, so events are not replayed to other collectors.
     */
    private val eventsChannel by lazy { Channel<Event>(Channel.BUFFERED) }
    val eventsFlow: Flow<Event> by lazy { eventsChannel.receiveAsFlow() }
    private val _questionGroupState = MutableLiveData<QuestionGroupState>()
    val questionGroupState: LiveData<QuestionGroupState> = _questionGroupState
    /**
     * Keyed by Question instances; a question missing from the map is treated as unanswered
     * through getAnswer.
     */
    private val answers = mutableMapOf<Question, Answer>()
    /**
     * Remembers which option opened the add-image flow, so the returned image paths can be
     * attached to it in onAddImageClosed.
     */
    private var currentImageOption: Option? = null
    /**
     * Set once completion starts and never reset; it blocks repeat submissions and drives the
     * button's loading state.
     */
    private var isCompleteTemplateClicked = false
    private val currentQuestionGroup: QuestionGroup
        get() = navigationStack.peek()

    init {
        // Pushing the first group here guarantees that currentQuestionGroup has a value before any
        // other call.
        displayNextGroup(templateModel.firstGroup)
    }

    fun onPrimaryButtonClick() {
        // The route depends on the current answers, so it is worked out at click time; null means
        // the current group is the last one.
        val nextGroup = getNextGroup()
        if (nextGroup != null) {
            displayNextGroup(nextGroup)
        } else {
            completeTemplate()
        }
    }

    /**
     * @return true if we did go back to the previous group
     */
    fun onBackPressed(): Boolean = displayPreviousGroup()

    fun onSingleChoiceOptionSelected(option: Option) {
        // Single choice replaces the question's selection with this option.
        setAnswer(option.questionId) { currentAnswer -> currentAnswer.setOptionToParent(option) }
    }

    fun onOptionDeselected(option: Option) {
        setAnswer(option.questionId) { currentAnswer -> currentAnswer.removeOptionFromParent(option) }
    }

    fun onMultiChoiceOptionSelected(option: Option) {
        // Multi choice adds this option to whatever the question already holds.
        setAnswer(option.questionId) { currentAnswer -> currentAnswer.addOptionToParent(option) }
    }

    /**
     * Only an exact match on an option's message selects it. Otherwise the first selected option
     * is removed, so typed text that matches no option leaves no stale selection. For example,
     * editing "Red" down to "Re" deselects Red.
     */
    fun onDropdownSearchableInputChanged(text: String, question: Question) {
        question
            .answerSet
            .options
            .firstOrNull { it.message == text }
            ?.let { onSingleChoiceOptionSelected(option = it) }
            ?: question
                .getAnswer()
                .getFirstOption()
                ?.let { selectedOption ->
                    onOptionDeselected(selectedOption)
                }
    }

    fun onTextFieldTextChanged(option: Option) {
        // A null string value is validated as an empty string.
        val value = option.stringValue.orEmpty()
        // Constraints come only from the current group; for an id outside it there are no
        // constraints and no later update.
        val constraints = getCurrentGroupQuestion(questionId = option.questionId)
            ?.answerSet
            ?.constraints
        // matches requires the whole value to fit the pattern, not a substring of it.
        val regex = constraints?.expression?.let { Regex(pattern = it) }

        // Rejected input simply isn't stored, so the answer keeps its last accepted value.
        if (regex?.matches(value) == false) {
            return
        }

        val valid = when (constraints?.type) {
            // For example, with maxLength 5, "12345" is accepted and "123456" is dropped.
            Constraint.TYPE_LENGTH -> {
                val maxLength = constraints.maxLength
                maxLength == null || value.length <= maxLength
            }

            Constraint.TYPE_VALUE -> {
                val maxValue = constraints.maxValue
                // Empty text is allowed so the field can be cleared. Non-numeric text returns from
                // the whole method. With maxValue 100, "99.5" is stored, while "150" and "abc" are
                // dropped.
                maxValue == null || value.isEmpty() ||
                    (value.toDoubleOrNull() ?: return) <= maxValue
            }

            null -> true
            else -> true
        }

        if (!valid) {
            return
        }

        setAnswer(option.questionId) { currentAnswer -> currentAnswer.setOptionToParent(option) }
    }

    fun onAddImageClicked(option: Option) {
        currentImageOption = option
        // The directory is built as images dir / templates / this template's imagesDir and created
        // if missing, before the AddImage event carries its absolute path.
        viewModelScope.launch {
            val directory = filesHelper
                .getImagesDir()
                .resolve(IMAGES_DIR)
                .resolve(templateArguments.imagesDir)
                .createDirectories()
                .absolutePathString()
            eventsChannel.send(Event.AddImage(directory))
        }
    }

    fun onAddImageClosed(result: AddImageFragment.Result) {
        when (result) {
            is AddImageFragment.Result.ImagesAdded -> {
                // Results that arrive with no remembered option are ignored.
                val currentOption = currentImageOption ?: return
                for (imagePath in result.absolutePaths) {
                    // Each returned path becomes a copy of the originating option holding the
                    // path, added as multi choice so several images accumulate on one question.
                    val newOption = currentOption.copy(value = Value.StringValue(imagePath))
                    onMultiChoiceOptionSelected(newOption)
                }
            }

            AddImageFragment.Result.Close -> Unit
        }
    }

    fun removeImageOption(option: Option) {
        // The answer is updated first; the file is then deleted in the background and only when
        // the option holds a path.
        onOptionDeselected(option)
        option.stringValue?.let {
            viewModelScope.launch { filesHelper.deleteFile(it) }
        }
    }

    fun onImageDetailsClosed(result: TemplateImageDetailsFragment.Result) {
        when (result) {
            is TemplateImageDetailsFragment.Result.Close -> {
                // Options removed on the details screen are only deselected here; their files are
                // not deleted by this method.
                for (option in result.removedOptions) {
                    onOptionDeselected(option)
                }
            }
        }
    }

    private fun setAnswer(questionId: String, updateAnswer: (Answer) -> Answer) {
        // Questions outside the current group are ignored.
        val question = getCurrentGroupQuestion(questionId) ?: return
        val newAnswer = updateAnswer(question.getAnswer())
        // Captured before the new answer is stored, so the route before and after the change can
        // be compared.
        val previousNextGroup = getNextGroup()
        answers[question] = newAnswer
        // clear answers for fields that should not be visible anymore
        answers.replaceAll { storedQuestion, answer ->
            val visibleOn = storedQuestion.visibility.questionId
            val visibleAnswer = storedQuestion.visibility.answerId

            // Any stored question, in any group, that is shown only for an option of this question
            // is reset when the new answer lacks that option. The reset is one level deep:
            // questions that depend on a cleared question keep their answers.
            if (visibleAnswer != null && visibleOn == questionId && !newAnswer.containsOption(visibleAnswer)) {
                Answer.unanswered()
            } else {
                answer
            }
        }

        val newNextGroup = getNextGroup()
        // When the route changes, every group not on the stack has its answers reset, so an
        // abandoned branch is not submitted. For example, if the next group was B and is now C,
        // B's answers are cleared. Nothing is reset when there was no next group before the
        // change.
        if (previousNextGroup != null && previousNextGroup.id != newNextGroup?.id) {
            templateModel
                .questionGroups
                .filter { group -> navigationStack.none { existingGroup -> existingGroup.id == group.id } }
                .flatMap { group -> group.questions }
                .filter { it in answers }
                .forEach { answers[it] = Answer.unanswered() }
        }

        // Runs after every change so the button state and visibility reflect the new answers.
        refreshCurrentGroupState()
    }

    private fun displayNextGroup(nextGroup: QuestionGroup) {
        navigationStack.push(nextGroup)
        refreshCurrentGroupState()
    }

    /**
     * @return true if we did go back to the previous group
     */
    private fun displayPreviousGroup(): Boolean {
        // A size of 0 cannot occur after init.
        return when (navigationStack.size) {
            0 -> false
            1 -> {
                // At the first group no earlier group exists, so every collected image is deleted
                // and false is returned.
                deleteAllCollectedImages()
                false
            }

            else -> {
                // Popping exposes the previous group; its stored answers are still in the map and
                // are shown again.
                navigationStack.pop()
                refreshCurrentGroupState()
                true
            }
        }
    }

    private fun refreshCurrentGroupState() {
        _questionGroupState.value = newState()
    }

    private fun newState(): QuestionGroupState {
        // Questions are ordered by descending sortPriority, and visibility is worked out again for
        // each refresh.
        val questions = currentQuestionGroup
            .questions
            .sortedByDescending { it.sortPriority }
            .map { question ->
                QuestionState(
                    question = question,
                    answer = question.getAnswer(),
                    isVisible = shouldBeVisible(question)
                )
            }
        // The button label switches to the complete text when the current answers give no next
        // group.
        val primaryButtonText = if (getNextGroup() == null) {
            templateArguments.completeButtonText
        } else {
            templateArguments.nextButtonText
        }
        return QuestionGroupState(
            id = currentQuestionGroup.id,
            primaryButtonText = primaryButtonText,
            title = templateArguments.cardTitle,
            subTitle = currentQuestionGroup.title ?: "",
            isPrimaryButtonEnabled = questions
                .filter { it.isVisible }
                .all { it.hasValidAnswer() },
            isPrimaryButtonLoading = isCompleteTemplateClicked,
            questions = questions
        )
    }

    private fun getCurrentGroupQuestion(questionId: String): Question? =
        currentQuestionGroup
            .questions
            .firstOrNull { question -> question.id == questionId }

    private fun Question.getAnswer(): Answer {
        return answers[this] ?: Answer.unanswered()
    }

    private fun getNextGroup(): QuestionGroup? {
        // Alternative conditions act as an OR: the first condition whose question holds its option
        // sends navigation to pathId. When none match, defaultPath is used, and null means there
        // is no next group.
        val next = currentQuestionGroup.nextGroupPath
        val path = next.alternative
        if (path != null) {
            for (condition in path.conditions) {
                // first throws when a condition names a question that isn't in the current group.
                val selectedQuestion = currentQuestionGroup.questions.first { it.id == condition.questionId }
                if (selectedQuestion.getAnswer().containsOption(condition.answerId)) {
                    return templateModel.getGroup(path.pathId)
                }
            }
        }

        return next.defaultPath?.let { id -> templateModel.getGroup(id) }
    }

    private fun shouldBeVisible(question: Question): Boolean {
        // Questions that start visible stay visible whatever the answers are.
        if (question.visibility.initialState == QuestionVisibility.VISIBLE) {
            return true
        }

        val dependencyId = question.visibility.questionId
        val answerOptionId = question.visibility.answerId

        // Otherwise a question is shown only while its dependency, looked up in the current group,
        // holds the given option; a dependency in another group leaves it hidden.
        if (dependencyId != null && answerOptionId != null) {
            return currentQuestionGroup
                .questions
                .firstOrNull { it.id == dependencyId }
                ?.getAnswer()
                ?.containsOption(answerOptionId)
                ?: false
        }
        return false
    }

    private fun QuestionState.hasValidAnswer(): Boolean { return when (question.answerSet.type) {
        "textbox", "textfield" -> {
            // In text answers, a blank value is valid only when the question's required is
            // "never".
            val answer = answer.getStringValue().orEmpty()
            if (answer.isBlank()) {
                return question.required == "never"
            }
            val constraints = question.answerSet.constraints ?: return true
            when (constraints.type) {
                Constraint.TYPE_LENGTH -> {
                    // Trimmed length is used, so "  ab " with minLength 3 fails because it counts
                    // as 2.
                    TextUtils.getTrimmedLength(answer) >= (constraints.minLength ?: return true)
                }

                Constraint.TYPE_VALUE -> {
                    val minValue = constraints.minValue ?: return true
                    (answer.toDoubleOrNull() ?: return false) >= minValue
                }

                null -> true
                else -> true
            }
        }
        else -> {
            // Other answer types are valid once answered or when the question isn't required.
            answer.isAnswered() || question.required == "never"
        }
    } }

    private fun completeTemplate() {
        // Guards against repeated clicks while the submission is running.
        if (isCompleteTemplateClicked) {
            return
        }
        isCompleteTemplateClicked = true
        // Refreshing here makes the loading flag visible before the background work starts.
        refreshCurrentGroupState()
        viewModelScope.launch {
            sendAnswers()

            // The close event is sent only after sendAnswers has returned.
            eventsChannel.send(Event.CloseTemplate(templateArguments.entrypoint))
        }
    }

    private suspend fun sendAnswers() {
        withContext(ioDispatcher) {
            val payload = createTemplatePayload()
            // createScan may suspend on the user info lookup; all of this runs on ioDispatcher.
            val scan = createScan(payload) // create scan
            val imagesPayload = createImagePayload(payload, scan)
            // compress images
            compressImages()
            // Images are compressed before the save, so the file parts point at the compressed
            // files. Image and answer objects are saved in a single call.
            syncSession.saveSyncObjects(createImageSyncObjects(imagesPayload) + createAnswersSyncObject(scan))
        }
    }

    /**
     * Includes every group in the template, visited or not, with each question's current answer,
     * unanswered ones included.
     */
    private fun createTemplatePayload(): TemplatePayload = TemplatePayload(
        id = templateModel.id,
        version = templateModel.version,
        questionGroups = templateModel
            .questionGroups
            .map { questionGroup ->
                TemplatePayload.QuestionGroup(
                    id = questionGroup.id,
                    title = questionGroup.title,
                    questions = questionGroup
                        .questions
                        .map { question ->
                            TemplatePayload.Question(
                                id = question.id,
                                version = question.version,
                                promptTitle = question.promptTitle,
                                message = question.message,
                                options = question.getAnswer().toPayloadOptions(question.answerSet)
                            )
                        }
                )
            }
    )

    /**
     * Copies identifiers from the payload and scan so the uploaded images can be linked to this
     * scan.
     */
    private fun createImagePayload(payload: TemplatePayload, scan: BarcodeScan): TemplatePayload.Images =
        TemplatePayload.Images(
            templateId = payload.id,
            scanId = scan.uid,
            scanType = scan.scanType,
            templateVersion = payload.version,
            barcode = scan.barcode,
            vin = scan.vin
        )

    private suspend fun createScan(payload: TemplatePayload): BarcodeScan {
        val details = templateArguments.barcodeDetails.response
        return BarcodeScan(
            barcode = details.barcode,
            vin = details.vin,
            scanType = templateArguments.scanType,
            deviceId = Constants.DEVICE_ID,
            location = templateArguments.location,
            userInfo = try {
                authenticationClient.getUserInfo()
            } catch (e: Exception) {
                // A failed user info lookup is logged, and the scan is saved without user info
                // rather than failing.
                Log.e(TAG, "failed to attach user data to the scan", e)
                null
            },
            scanReason = hashMapOf(BarcodeScan.SCAN_REASON_MESSAGE_CODE to JsonPrimitive(details.messageCode)),
            templatePayload = payload
        )
    }

    /**
     * syncGroup is the scan uid, the same group used for the image objects, with answers at
     * priority 1 and images at priority 0.
     */
    private fun createAnswersSyncObject(scan: BarcodeScan): SyncObject = SyncObject(
        registrationId = SyncRegistrationID.templatePayload,
        document = json.encodeToString(scan),
        syncGroup = "${scan.uid}",
        syncGroupPriority = PRIORITY_ANSWERS
    )

    /**
     * All images are compressed concurrently; coroutineScope waits for every job and fails if any
     * of them fails.
     */
    private suspend fun compressImages() = coroutineScope {
        getAllImagePaths()
            .map { imagePath ->
                launch {
                    filesHelper.compressImage(imagePath)
                }
            }
            .joinAll()
    }

    private fun createImageSyncObjects(payload: TemplatePayload.Images): List<SyncObject> =
        getAllImagePaths().map { imagePath ->
            SyncObject(
                registrationId = SyncRegistrationID.templateImages,
                document = json.encodeToString(payload),
                fileParts = listOf(FilePart(fileAbsolutePath = imagePath, multipartName = TEMPLATE_IMAGE_MULTIPART_NAME)),
                syncGroup = payload.scanId.toString(),
                syncGroupPriority = PRIORITY_IMAGES
            )
        }

    /**
     * Collects paths from every stored answer across all groups; image options without a string
     * value are dropped.
     */
    private fun getAllImagePaths(): List<String> = answers
        .flatMap { (question, answer) -> answer.getAllImageOptions(question.answerSet) }
        .mapNotNull { imageOption -> imageOption.stringValue }

    private fun deleteAllCollectedImages() {
        getAllImagePaths().forEach { imagePath ->
            applicationScope.launch {
                filesHelper.deleteFile(imagePath)
            }
        }
    }

    sealed class Event {
        data class CloseTemplate(val entrypoint: NavigationIdentifiers) : Event()

        data class AddImage(val imagesDir: String) : Event()
    }

    companion object {
        const val IMAGES_DIR = "templates"
        const val TEMPLATE_IMAGE_MULTIPART_NAME = "image"
        val TAG: String = TemplateViewModel::class.java.simpleName
        private const val PRIORITY_IMAGES = 0
        private const val PRIORITY_ANSWERS = 1

        val FACTORY: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val savedStateHandle = createSavedStateHandle()
                // Throws when the saved state holds no template arguments under
                // TemplateFragment.TEMPLATE_ARG.
                val templateArguments = savedStateHandle.get<TemplateArguments>(TemplateFragment.TEMPLATE_ARG)!!
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application
                val filesHelper = FilesHelper(context = application)
                val appSession = AppSession.withInstance(application)
                TemplateViewModel(
                    templateArguments = templateArguments,
                    syncSession = appSession.syncSession,
                    filesHelper = filesHelper,
                    authenticationClient = appSession.authenticationClient,
                    applicationScope = appSession.applicationScope,
                    json = appSession.json
                )
            }
        }
    }
}

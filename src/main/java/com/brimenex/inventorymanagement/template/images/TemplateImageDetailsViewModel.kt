/*
 * Backs a pager of template images whose selected option and option list come from saved state.
 * Page changes and deletions both pass through updateState, which replaces the LiveData value.
 * Trash deletes the shown file from disk and drops its path, and a Close event reports the options
 * whose paths are gone.
 */
package com.brimenex.inventorymanagement.template.images

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brimenex.inventorymanagement.template.model.Option
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class TemplateImageDetailsViewModel(
    selectedImageOption: Option,
    imageOptions: List<Option>,
) : ViewModel() {

    companion object {
        private const val IMAGE_OPTION_ARG = "IMAGE_OPTION_ARG"
        private const val IMAGE_OPTIONS_ARG = "IMAGE_OPTIONS_ARG"

        /**
         * A missing selected option throws at the !!, while a missing list falls back to empty.
         */
        val FACTORY = viewModelFactory {
            initializer {
                val handle = createSavedStateHandle()
                TemplateImageDetailsViewModel(
                    selectedImageOption = handle[IMAGE_OPTION_ARG]!!,
                    imageOptions = handle[IMAGE_OPTIONS_ARG] ?: emptyList(),
                )
            }
        }
    }

    data class State(
        val initialPageImagePath: String?,
        val initialOptions: List<Option> = emptyList(),
        val currentImagePath: String?,
        val currentImagePaths: List<String>,
    ) {
        /**
         * Worked example: options with paths a, b and c, after b is deleted, give removedOptions
         * [B].
         */
        val removedOptions =
            initialOptions.filterNot { currentImagePaths.contains(it.stringValue) }
    }

    sealed class Event {
        data class Close(val removedOptions: List<Option>) : Event()
    }

    private val _state = MutableLiveData(
        State(
            initialPageImagePath = selectedImageOption.stringValue,
            initialOptions = imageOptions,
            currentImagePath = selectedImageOption.stringValue,
            currentImagePaths = imageOptions.mapNotNull { option -> option.stringValue },
        ),
    )
    val state: LiveData<State> = _state

    /**
     * The buffered channel lets sends proceed before anyone collects, and receiveAsFlow hands each
     * event to a single collector once.
     */
    private val eventsChannel by lazy { Channel<Event>(Channel.BUFFERED) }
    val eventsFlow: Flow<Event> by lazy { eventsChannel.receiveAsFlow() }

    fun onPageChanged(imagePath: String) {
        updateState {
            it.copy(currentImagePath = imagePath)
        }
    }

    fun onTrashIconClicked() {
        viewModelScope.launch {
            updateState { state ->
                val removedImagePath = state.currentImagePath ?: return@updateState state

                val removedImagePathObject = Paths.get(removedImagePath)

                // deleteIfExists does not fail when the file is already gone.
                Files.deleteIfExists(removedImagePathObject)

                // Minus removes only the first match, so currentIndex is where the next path
                // slides in.
                val currentIndex = state.currentImagePaths.indexOf(removedImagePath)
                val newImagePaths = state.currentImagePaths - removedImagePath

                // Show the image that moved into the removed one's place, or the previous one if it was the last
                val imagePathToSelect = newImagePaths.getOrNull(currentIndex)
                    ?: newImagePaths.getOrNull(currentIndex - 1)

                state.copy(
                    initialPageImagePath = imagePathToSelect,
                    currentImagePath = imagePathToSelect,
                    currentImagePaths = newImagePaths,
                ).also {
                    // An empty list makes imagePathToSelect null, so the screen closes.
                    if (newImagePaths.isEmpty()) close()
                }
            }
        }
    }

    fun onBackPressed() {
        close()
    }

    private fun close() {
        viewModelScope.launch {
            // The !! holds because _state is given a value at construction.
            eventsChannel.send(Event.Close(state.value!!.removedOptions))
        }
    }

    private fun updateState(updater: (state: State) -> State) {
        _state.value = updater(_state.value!!)
    }
}

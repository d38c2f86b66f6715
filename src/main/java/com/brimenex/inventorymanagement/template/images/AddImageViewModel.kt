/*
 * Holds the state of an image-capture screen as LiveData: torch on or off, the newest gallery
 * image, the photo just taken and an error text. A capture stores its path. Save turns that single
 * path into a one-shot Close event on eventsFlow, while retake or back deletes the file and clears
 * the path.
 */
package com.brimenex.inventorymanagement.template.images

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.nio.file.Files
import java.nio.file.Paths

class AddImageViewModel : ViewModel() {

  private val _torchState = MutableLiveData<Boolean>(false)
  val torchState: LiveData<Boolean>
    get() = _torchState

  /** The Uri of the latest image of the image gallery */
  private val _latestGalleryImageUri = MutableLiveData<Uri?>(null)
  val latestGalleryImageUri: LiveData<Uri?> = _latestGalleryImageUri

  /** The path of the most-recently-taken photo */
  private val _capturedPhotoPath = MutableLiveData<String?>(null)
  val capturedPhotoPath: LiveData<String?> = _capturedPhotoPath

  private val _errorMessage = MutableLiveData<String?>(null)
  val errorMessage: LiveData<String?>
    get() = _errorMessage

  /**
   * The buffered channel lets onSaveClicked send without waiting for a collector, and
   * receiveAsFlow hands each event to only one collector.
   */
  private val eventsChannel by lazy { Channel<Event>(capacity = Channel.BUFFERED) }
  val eventsFlow by lazy { eventsChannel.receiveAsFlow() }

  fun onFlashClicked() {
    // The !! holds because the value starts as false and is only ever set to a non-null value.
    _torchState.value = !_torchState.value!!
  }

  fun onImageCaptured(photoPath: String) {
    _capturedPhotoPath.value = photoPath
  }

  fun onLatestGalleryImageAvailable(uri: Uri) {
    _latestGalleryImageUri.value = uri
  }

  fun onSaveClicked() {
    viewModelScope.launch {
      // With no captured photo nothing is sent, so no Close event reaches the screen.
      _capturedPhotoPath.value?.let { eventsChannel.send(Event.Close(listOf(it))) }
    }
  }

  fun onError(throwable: Throwable) {
    _errorMessage.value = throwable.localizedMessage
  }

  fun onErrorDismissed() {
    _errorMessage.value = null
  }

  /**
   * Returns true when a pending photo was discarded, so the caller can treat back as handled;
   * false means no photo was pending.
   */
  fun onBackPressed(): Boolean = retakePhoto()

  fun onRetakeClicked() {
    retakePhoto()
  }

  private fun retakePhoto(): Boolean =
    _capturedPhotoPath.value?.let { photoPath ->
      viewModelScope.launch {
        // The path is cleared at once while the file is deleted in the coroutine; deleteIfExists
        // does not fail when the file is already gone.
        Files.deleteIfExists(Paths.get(photoPath))
      }
      _capturedPhotoPath.value = null
      true
    } ?: false

  sealed class Event {
    data class Close(
      val addedImages: List<String>
    ) : Event()
  }

  companion object {
    val TAG: String = AddImageViewModel::class.java.simpleName

    val FACTORY: ViewModelProvider.Factory = viewModelFactory {
      initializer { AddImageViewModel() }
    }
  }
}

/*
 * Runs a two-step scan in which a VIN is read first and a sticker barcode second, and both are
 * collected into one BarcodeScan exposed as LiveData. When the network receiver reports a
 * connection, VIN input is decoded through the hub service, and progress and failure are pushed as
 * events over a buffered channel that the UI reads as a flow. A successful decode or a service
 * failure moves the scan to the sticker step; a decode failure leaves it on the VIN step. Once
 * both the vin and the barcode are set, save persists the scan through appSession and resets the
 * state. Event log entries are grouped per scan: a group starts at construction, and every clear
 * ends it and opens a new one.
 */
package com.brimenex.inventorymanagement.assignment

import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.brimenex.inventorymanagement.extensions.rotate
import com.brimenex.inventorymanagement.extensions.writeBitmap
import com.brimenex.inventorymanagement.files.FilesHelper
import com.brimenex.inventorymanagement.location.LocationClient
import com.brimenex.inventorymanagement.logging.EventLogSubType
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.logging.EventLogger
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.services.HubService
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.inventorymanagement.vindecoder.DecodeResult
import com.brimenex.restsync.models.FilePart
import com.velsatra.barcodescanlib.BarcodeType
import com.velsatra.barcodescanlib.ScannerOptions
import com.velsatra.barcodescanlib.vindecoding.BarcodeImageInfo

import java.io.File
import kotlin.io.path.createDirectories

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class AssignmentModel(
    private val locationClient: LocationClient,
    private val hubService: HubService,
    private val filesHelper: FilesHelper,
) : ViewModel() {

    /**
     * Decoding events for the UI; each one carries the VIN it refers to.
     */
    sealed class Event {
        data class ShowProgress(val vin: String) : Event()
        /**
         * attempt is 1 for a first failure and 2 when the same VIN fails twice in a row.
         */
        data class ShowFail(val vin: String, val attempt: Int, val isManual: Boolean, val message: String?) : Event()
        data class HideProgress(val vin: String) : Event()
    }

    /**
     * Must be assigned before save runs, because save's coroutine calls appSession.save and would
     * throw on an unset lateinit.
     */
    lateinit var appSession: AppSession

    private val eventLogger = EventLogger.getMain()
    /**
     * Stays null until a refreshLocation coroutine completes; it is copied into new scans and
     * event log entries.
     */
    private var location: Location? = null
    internal var networkReceiver: NetworkReceiver? = NetworkReceiver.getInstance()
    /**
     * VIN whose last decode failed; it is reset on a decode success, a service failure, sticker
     * input and clear.
     */
    private var validationFailedVin: String? = null
    /**
     * A buffered channel lets sends return without waiting until the buffer fills; read through
     * receiveAsFlow, each event reaches only one collector.
     */
    private val vinDecoderEventChannel by lazy { Channel<Event>(Channel.BUFFERED) }

    val vinDecoderEventsFlow by lazy { vinDecoderEventChannel.receiveAsFlow() }

    var scan = MutableLiveData<BarcodeScan>()
        private set

    var scanType = ScanType.ASSIGNMENT

    var scanOperation: ScanOperation = ScanOperation.VIN
        private set

    private val _restartCamera = MutableLiveData(false)
    /**
     * Tells the camera screen to restart scanning for the next step.
     */
    var restartCamera: LiveData<Boolean> = _restartCamera

    init {
        eventLogger.startGroup()
    }

    val scannerOptions: ScannerOptions get() =
        when (scanOperation) {
            ScanOperation.VIN -> BarcodeType.VIN.options()
            ScanOperation.STICKER -> BarcodeType.STICKER.options()
        }

    /**
     * scanType is stamped on new scans and log events and is passed to the location request.
     */
    fun updateScanTypeForMode(scanMode: ScanMode) {
        scanType = when (scanMode) {
            ScanMode.SINGLE -> ScanType.RE_ASSIGN
            ScanMode.CONTINUOUS -> ScanType.ASSIGNMENT
        }
    }

    /**
     * Routes scanned or typed input by the current step: a VIN may be decoded online, while a
     * sticker completes the scan.
     */
    fun setBarcodeForCurrentOperation(newValue: String,
                                      isManual: Boolean = false,
                                      wasError: Boolean = false,
                                      barcodeImageInfo: BarcodeImageInfo? = null) {
        // the user entered values manually & Scan Operation is VIN -> log a manual operation
        if (scanOperation == ScanOperation.VIN) {
            if (isManual) {
                val subType =
                    if (wasError) EventLogSubType.VIN_READ_FAILURE else EventLogSubType.USER_INITIATED
                logEvent(EventLogType.MANUAL_ENTRY_PROMPT, subType)
            }

            // if we aren't connected - we proceed to sticker, skip vin validation
            val isConnected = networkReceiver?.isConnected() ?: true
            if (!isConnected) {
                // Offline scans skip decoding and are marked as offline collections
                // (isOfflineCollection = !isOnline).
                proceedToBarcodeScan(newValue, isManual, isOnline = false)
                return
            }

            // decode the Vin only if Network is available
            viewModelScope.launch {
                vinDecoderEventChannel.send(Event.ShowProgress(newValue))
                val result = hubService.decodeVin(newValue)
                when (result) {
                    is DecodeResult.Success -> {
                        validationFailedVin = null
                        vinDecoderEventChannel.send(Event.HideProgress(newValue))
                        proceedToBarcodeScan(newValue, isManual, isOnline = true)
                    }
                    is DecodeResult.Fail -> {
                        // validation failed: report the attempt, a repeated failure
                        // of the same VIN counts as the last attempt
                        val isLastAttempt = validationFailedVin == newValue
                        validationFailedVin = newValue
                        vinDecoderEventChannel.send(Event.ShowFail(newValue, if (isLastAttempt) 2 else 1, isManual, result.message))

                        val subType =
                            if (isManual) EventLogSubType.USER_INITIATED else EventLogSubType.VIN_READ_FAILURE
                        logEvent(EventLogType.VIN_DECODER_FAILURE, subType, newValue, barcodeImageInfo)
                    }
                    is DecodeResult.ServiceFail -> {
                        validationFailedVin = null
                        // if Service fails for different reason proceed to Barcode
                        vinDecoderEventChannel.send(Event.HideProgress(newValue))
                        proceedToBarcodeScan(newValue, isManual, isOnline = true)
                    }
                }
            }
        } else if (scanOperation == ScanOperation.STICKER) {
            validationFailedVin = null
            setStickerBarcode(newValue)
        }
    }

    // Called when VIN decoding failed on the last attempt and validation is skipped;
    // proceeds to sticker scanning
    fun onLastAttemptVinSkip(newVin: String, isManual: Boolean) {
        proceedToBarcodeScan(newVin, isManual, isOnline = true)
    }

    private fun proceedToBarcodeScan(newValue: String,
                                     isManual: Boolean,
                                     isOnline: Boolean) {
        // Replaces any earlier scan with a new one that has no barcode yet, so isComplete is
        // normally false here and the camera restarts for the sticker.
        scan.value = BarcodeScan(
            vin = newValue, scanType = scanType, location = location, wasManualEntry = isManual, isOfflineCollection = !isOnline
        )
        scanOperation = ScanOperation.STICKER

        if (!isComplete()) {
            _restartCamera.postValue(true)
        }
    }

    private fun setStickerBarcode(barcode: String) {
        // Mutates the existing scan in place, then posts it so observers are notified.
        scan.value?.run {
            this.barcode = barcode
            // If the scan has no location, the model's current one is used, which may still be
            // null.
            this.location = this.location ?: this@AssignmentModel.location // just to be sure we got a location
            scan.postValue(this)
            // update Barcode in the Event Log
            eventLogger.updateBarcodeForGroupEvents(barcode)
        }

        if (!isComplete()) {
            _restartCamera.postValue(true)
        }
    }

    fun isComplete(): Boolean {
        return scan.value != null && scan.value?.vin != null && scan.value?.barcode != null
    }

    // saves resulting BarcodeScan (copy of 'scan') in DataBase, then Clear operation (set 'scan' to null)
    // and returns resulting BarcodeScan
    fun save() : BarcodeScan? {
        // update Scan Data
        scan.value?.run {
            this.location = this.location ?: this@AssignmentModel.location // just to be sure we got the location
            viewModelScope.launch {
                appSession.save(this@run)
            }
        }

        // The copy is taken before clear sets scan to null; when no scan exists, null is returned.
        val result = scan.value?.copy()

        clear()

        return result;
    }
    fun clear() {
        scan.value = null
        validationFailedVin = null
        scanOperation = ScanOperation.VIN
        // setValue(false) takes effect at once, while the posted true is delivered later on the
        // main thread, so observers end up seeing true.
        _restartCamera.postValue(true)
        _restartCamera.value = false

        // Closing and reopening the group keeps the next scan's events apart from this one's.
        eventLogger.endGroup()
        eventLogger.startGroup()
    }

    fun logEvent(eventType: EventLogType,
                 subType: EventLogSubType? = null,
                 readData: String? = null,
                 barcodeImageInfo: BarcodeImageInfo? = null) {
        // If no subtype is given, it follows the current step: VIN_READ_FAILURE during the VIN
        // step and STICKER_READ_FAILURE during the sticker step.
        val eventSubType = subType ?:
            if (scanOperation == ScanOperation.VIN)
                EventLogSubType.VIN_READ_FAILURE
            else EventLogSubType.STICKER_READ_FAILURE

        viewModelScope.launch {
            val filePart =
                if (barcodeImageInfo != null) {
                    // The image file name uses the read data as its prefix, or "unknown" when
                    // there is none.
                    val filePrefix = readData ?: "unknown"
                    writeBarcodeImageToFile(filePrefix, barcodeImageInfo)?.run {
                        FilePart(absolutePath, "image")
                    }
                } else null
            // fileParts is null when no image info was given or the write failed, so the event is
            // still logged, just without an image.
            val fileParts = filePart?.run { listOf(this) }
            val event = eventLogger.createEvent(
                eventType, eventSubType, scanType, readData, location = location, fileParts = fileParts
            )

            // Saves the whole group that the new event belongs to.
            eventLogger.saveEventGroup(event.groupId)
        }
    }

    /**
     * Writes the rotated bitmap to images/SCAN_IMAGES_DIRECTORY as prefix-millis.jpg, creating the
     * directory if needed; any exception is logged and yields null.
     */
    private suspend fun writeBarcodeImageToFile(filePrefix: String, imageInfo: BarcodeImageInfo): File? = try {
        val imageDir = filesHelper.getImagesDir().resolve(Constants.SCAN_IMAGES_DIRECTORY).createDirectories()
        val imageFile = imageDir.resolve("${filePrefix}-${System.currentTimeMillis()}.jpg").toFile()
        imageFile.writeBitmap(imageInfo.bitmap.rotate(imageInfo.rotationDegrees))
        imageFile
    } catch (ex: Exception) {
        Log.e(TAG, "failed writing Bitmap to a File", ex)
        null
    }

    /**
     * Updates location asynchronously; scans made before it finishes keep the old value.
     */
    fun refreshLocation() {
        viewModelScope.launch {
            location = locationClient.getCurrentLocation(scanType)
        }
    }

    /**
     * Ending the group here goes through clear, which also opens a new one.
     */
    override fun onCleared() {
        clear()
    }

    companion object {
        private const val TAG = "AssignmentModel"

        /**
         * Builds the model from the AppSession instance tied to the Application found in the
         * creation extras.
         */
        val FACTORY = viewModelFactory {
            initializer {
                val application = get(APPLICATION_KEY) as Application
                // App Session
                val session = AppSession.withInstance(application)
                AssignmentModel(locationClient = session.locationClient,
                                hubService = session.hubService,
                                filesHelper = FilesHelper(application)
                    )
            }
        }
    }
}

/*
 * Turns inventory barcode scans into saved scan records and drives the scanning screen through
 * one-way events. onBarcodeFound checks connectivity, asks the hub service for barcode details,
 * and then asks the user to assign the barcode, shows the details for confirmation, or saves the
 * scan straight away. A confirmed result comes back through onBarcodeValidated. Every save
 * persists through the session, sends a success event, waits, and then sends RestartCamera. The UI
 * collects eventsFlow, and all events pass through the single buffered channel.
 */
package com.brimenex.inventorymanagement.inventory

import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetailsFragment
import com.brimenex.inventorymanagement.location.LocationClient
import com.brimenex.inventorymanagement.logging.EventLogSubType
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.logging.EventLogger
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.persistence.preferences.HubPreferences
import com.brimenex.inventorymanagement.services.HubService
import com.brimenex.inventorymanagement.services.models.BarcodeDetailsResponse
import com.brimenex.inventorymanagement.utils.HtmlParser
import com.brimenex.inventorymanagement.workflow.WorkflowType
import com.velsatra.barcodescanlib.BarcodeType
import com.velsatra.barcodescanlib.decoding.AcceptableCharacters
import com.velsatra.barcodescanlib.decoding.BasicDecoder
import java.util.Locale
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class InventoryModel(
    private val session: AppSession,
    private val hubService: HubService,
    private val hubPreferences: HubPreferences,
    private val locationClient: LocationClient,
) : ViewModel() {

    internal var networkReceiver: NetworkReceiver? = NetworkReceiver.getInstance()
    private val eventLogger = EventLogger.getMain()
    val scanOptions = BarcodeType.STICKER.options()

    /**
     * Because of receiveAsFlow, each event reaches only one collector. When the buffer is full,
     * send suspends the sending coroutine.
     */
    private val eventsChannel by lazy { Channel<Event>(Channel.BUFFERED) }
    val eventsFlow: Flow<Event> by lazy { eventsChannel.receiveAsFlow() }

    private val numberDecoder = BasicDecoder(AcceptableCharacters.NUMBERS)

    /**
     * With no receiver the model treats the device as online and always attempts the hub lookup.
     */
    private val isOnline: Boolean
        get() {
            if (networkReceiver == null) return true
            return networkReceiver!!.isConnected()
        }

    fun onBarcodeFound(barcode: String) {
        viewModelScope.launch {
            // Offline scans skip the lookup entirely and are stored with isOfflineCollection set to
            // true.
            if (!isOnline) {
                saveBarcodeScan(barcode)
                return@launch
            }

            eventsChannel.send(Event.ShowProgress(barcode))

            // Null means the lookup threw. The scan is then saved without a vin, as if no details
            // existed.
            val detailsResult = getBarcodeDetails(barcode)
            if (detailsResult == null) {
                saveBarcodeScan(barcode)
                return@launch
            }

            when (detailsResult.messageCode) {
                // These message codes ask the user to assign the barcode
                1,
                6
                ->
                    detailsResult.message?.let { message ->
                        eventsChannel.send(Event.ShowAssignBarcodeDialog(HtmlParser.doubleParse(message).toString()))
                    } ?: eventsChannel.send(Event.ShowAssignBarcodeDialog(""))

                else -> {
                    // With validation on, nothing is saved here. The scan is saved only if the UI
                    // later reports Confirm to onBarcodeValidated.
                    if (hubPreferences.isInventoryValidationEnabled()) {
                        eventsChannel.send(Event.ShowBarcodeDetails(detailsResult))
                    } else saveBarcodeScan(barcode, detailsResult.vin)
                }
            }
        }
    }

    /**
     * Connectivity is read again at save time, so isOfflineCollection can differ from the check
     * made in onBarcodeFound. The location is fetched before the record is built, so a slow
     * location lookup delays the save.
     */
    suspend fun saveBarcodeScan(newValue: String, vin: String? = null) {
        val scan = BarcodeScan(
            scanType = ScanType.INVENTORY,
            location = getCurrentLocation(),
            isOfflineCollection = !isOnline,
            vin = vin,
        )
        // Locale.US keeps the upper-casing the same whatever the device locale is.
        scan.barcode = numberDecoder.process(newValue).uppercase(Locale.US)

        session.save(scan)

        eventsChannel.send(Event.ShowInventorySuccess(scan))

        // This suspends the caller's coroutine for three seconds. The success event stays visible
        // before the camera restarts.
        delay(DELAY_BETWEEN_SCANS)

        startScanning()
    }

    /**
     * Confirm saves the barcode and vin taken from the hub response, not the raw scanned string.
     * Any other result restarts the camera without saving anything.
     */
    fun onBarcodeValidated(result: BarcodeDetailsFragment.BarcodeDetailsResult) {
        when (result) {
            is BarcodeDetailsFragment.BarcodeDetailsResult.Confirm ->
                viewModelScope.launch {
                    saveBarcodeScan(result.barcodeDetails.response.barcode, result.barcodeDetails.response.vin)
                }

            else ->
                startScanning()
        }
    }

    private suspend fun getCurrentLocation() = locationClient.getCurrentLocation(ScanType.INVENTORY)

    /**
     * Any exception from the hub call is logged and turned into null, so callers handle a failed
     * lookup and an unreachable hub the same way.
     */
    private suspend fun getBarcodeDetails(barcode: String): BarcodeDetailsResponse? {
        return try {
            hubService.getBarcodeDetails(barcode, WorkflowType.INVENTORY)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get barcode details: ${e.message}")
            null
        }
    }

    /**
     * The send runs in its own coroutine, so non-suspending callers such as onBarcodeValidated can
     * use it.
     */
    private fun startScanning() {
        viewModelScope.launch {
            eventsChannel.send(Event.RestartCamera)
        }
    }

    /**
     * Ends the current event group and opens a fresh one, so events logged after this model is
     * gone fall into a new group.
     */
    override fun onCleared() {
        eventLogger.endGroup()
        eventLogger.startGroup()
    }

    /**
     * The failure event is saved in its group before the dialog event is sent. The dialog then
     * shows a string resource instead of server text.
     */
    fun onBarcodeFailure(failedData: String?) {
        viewModelScope.launch {
            val event = eventLogger.createEvent(
                type = EventLogType.SCAN_FAILURE,
                subType = EventLogSubType.STICKER_READ_FAILURE,
                workflow = ScanType.INVENTORY,
                data = failedData,
                location = getCurrentLocation(),
            )
            eventLogger.saveEventGroup(event.groupId)
            eventsChannel.send(Event.ShowAssignBarcodeDialogResId(resId = R.string.inventory_scan_failure_text))
        }
    }

    sealed class Event {
        data class ShowProgress(val message: String) : Event()
        data class ShowInventorySuccess(val scan: BarcodeScan) : Event()
        data class ShowBarcodeDetails(val barcodeDetailsResponse: BarcodeDetailsResponse) : Event()
        data class ShowAssignBarcodeDialog(val message: String) : Event()
        data class ShowAssignBarcodeDialogResId(val resId: Int) : Event()
        data object RestartCamera: Event()
    }

    companion object {
        const val TAG = "InventoryModel"

        private val DELAY_BETWEEN_SCANS = 3.seconds

        /**
         * The initializer reads the Application from the creation extras. If APPLICATION_KEY is
         * missing, the cast throws.
         */
        val FACTORY: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application
                val session = AppSession.withInstance(application)
                val hubService = session.hubService
                InventoryModel(
                    session = session,
                    hubService = hubService,
                    hubPreferences = session.hubPreferences,
                    locationClient = session.locationClient,
                )
            }
        }
    }
}

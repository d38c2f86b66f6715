/*
 * Drives a sticker-barcode scan screen. Each scanned barcode is checked for connectivity, tagged
 * with the device's current location and looked up on the hub service. The result becomes exactly
 * one UI event, sent through a buffered channel that the screen collects as a flow. The location
 * stored during a scan is reused when the user later confirms the barcode details. Failed sticker
 * reads are first logged as scan-failure events, and only then is the user prompted.
 */
package com.brimenex.inventorymanagement.template.scanner

import android.app.Application
import android.util.Log
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetails
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetailsFragment.BarcodeDetailsResult
import com.brimenex.inventorymanagement.location.LocationClient
import com.brimenex.inventorymanagement.logging.EventLogSubType
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.logging.EventLogger
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.services.HubService
import com.brimenex.inventorymanagement.services.models.BarcodeDetailsResponse
import com.brimenex.inventorymanagement.utils.HtmlParser
import com.brimenex.inventorymanagement.workflow.WorkflowType
import com.velsatra.barcodescanlib.BarcodeType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class TemplateScannerViewModel(
    private val hubService: HubService,
    private val networkReceiver: NetworkReceiver,
    private val locationClient: LocationClient,
    private val arguments: TemplateScannerArguments,
) : ViewModel() {

    companion object {
        private const val TAG = "TemplateScannerViewModel"

        /**
         * Builds the view model from the arguments in the saved state under SCANNER_ARGS. The `!!`
         * throws if the screen was opened without them. Services come from the application-wide
         * session.
         */
        val FACTORY = viewModelFactory {
            initializer {
                val arguments = createSavedStateHandle().get<TemplateScannerArguments>(TemplateScannerFragment.SCANNER_ARGS)!!
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application
                val appSession = AppSession.withInstance(application)
                TemplateScannerViewModel(
                    hubService = appSession.hubService,
                    networkReceiver = appSession.networkReceiver,
                    locationClient = appSession.locationClient,
                    arguments = arguments,
                )
            }
        }
    }

    /**
     * One-shot UI commands. Resource variants carry a string id plus format arguments, and the
     * others carry ready text or data.
     */
    sealed class Event {
        data class ShowErrorResource(
            @StringRes val resId: Int,
            val args: List<String> = emptyList(),
        ) : Event()

        data class ShowError(val message: String) : Event()
        data class ShowAssignBarcodeDialog(val message: String) : Event()
        data class ShowAssignBarcodeDialogResId(@StringRes val resId: Int) : Event()
        data class ShowBarcodeDetails(val barcodeDetailsResponse: BarcodeDetailsResponse) : Event()
        data class ShowProgress(val barcode: String) : Event()
        data object RestartScan : Event()
        data class ShowTemplate(val barcodeDetails: BarcodeDetails, val location: Location?) : Event()
    }

    /**
     * Overwritten on every online scan, possibly with null. getBarcodeDetails and
     * onBarcodeValidated read it afterwards.
     */
    var location: Location? = null

    private val eventLogger = EventLogger.getMain()

    val scanOptions = BarcodeType.STICKER.options()

    /**
     * BUFFERED means send only suspends once the buffer is full. Events sent before the screen
     * starts collecting are kept until it does.
     */
    internal val eventsChannel by lazy { Channel<Event>(Channel.BUFFERED) }

    /**
     * receiveAsFlow hands each event to only one collector, so every event is consumed once.
     */
    val eventsFlow: Flow<Event> by lazy { eventsChannel.receiveAsFlow() }

    private suspend fun getCurrentLocation(): Location? {
        return locationClient.getCurrentLocation(arguments.scanType)
    }

    /**
     * Any exception from the hub call is logged and turned into null. The caller then shows a
     * generic server error instead of the coroutine failing.
     */
    private suspend fun getBarcodeDetails(barcode: String): BarcodeDetailsResponse? {
        return try {
            hubService.getBarcodeDetails(barcode, arguments.workflowType, location)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get barcode details: ${e.message}")
            null
        }
    }

    private fun isOnline(): Boolean {
        return networkReceiver.isConnected()
    }

    private fun isEvWorkflow(): Boolean {
        return arguments.workflowType == WorkflowType.BATTERY_CHECK || arguments.workflowType == WorkflowType.BATTERY_CHARGE
    }

    /**
     * Runs the checks in order, and the first failing one sends its error and ends the coroutine.
     * The order is: offline, no location, no server response, then incompatible fuel for EV
     * workflows. Only a scan that passes every check reaches the message-code branch.
     */
    fun onBarcodeFound(barcode: String) {
        viewModelScope.launch {
            if(!isOnline()) {
                eventsChannel.send(Event.ShowErrorResource(R.string.banner_offline_text))
                return@launch
            }

            // The progress event goes out before the location and server lookups, so the screen
            // shows the barcode while they run.
            eventsChannel.send(Event.ShowProgress(barcode))
            location = getCurrentLocation()

            if (location == null) {
                eventsChannel.send(Event.ShowErrorResource(R.string.template_location_error))
                return@launch
            }

            // Must follow the location assignment above, because the request sends the freshly
            // stored location.
            val barcodeDetailsResponse = getBarcodeDetails(barcode)

            if (barcodeDetailsResponse == null) {
                eventsChannel.send(Event.ShowErrorResource(R.string.check_in_out_server_error))
                return@launch
            }

            // The fuel-type check applies only to battery check and battery charge workflows.
            // Other workflows skip it.
            if (isEvWorkflow() && barcodeDetailsResponse.isFuelTypeValid().not()) {
                eventsChannel.send(Event.ShowErrorResource(R.string.ev_incompatible_fuel_type, listOf(barcode)))
                return@launch
            }

            // A null message becomes an empty string, which the else branch below uses to choose
            // between a resource error and the server text.
            val message = barcodeDetailsResponse.message?.let { HtmlParser.doubleParse(it).toString() }.orEmpty()

            // Codes 1 and 6 offer barcode assignment, and codes 2 and 5 show the details. Any
            // other code shows the server text. For example, code 3 with no message shows
            // template_message_code_error formatted with "3".
            when (barcodeDetailsResponse.messageCode) {
                1, 6 -> {
                    eventsChannel.send(Event.ShowAssignBarcodeDialog(message))
                }

                2, 5 -> {
                    eventsChannel.send(Event.ShowBarcodeDetails(barcodeDetailsResponse))
                }

                else -> {
                    if (message.isEmpty()) {
                        eventsChannel.send(Event.ShowErrorResource(R.string.template_message_code_error, listOf(barcodeDetailsResponse.messageCode.toString())))
                    } else {
                        eventsChannel.send(Event.ShowError(message))
                    }
                }
            }
        }
    }

    /**
     * Closes the logger's current event group and immediately opens a new one, so later events
     * land in a fresh group.
     */
    override fun onCleared() {
        eventLogger.endGroup()
        eventLogger.startGroup()
    }

    fun onBarcodeValidated(result: BarcodeDetailsResult) {
        viewModelScope.launch {
            when (result) {
                is BarcodeDetailsResult.Cancel -> {
                    eventsChannel.send(Event.RestartScan)
                }

                is BarcodeDetailsResult.Confirm -> {
                    // Passes the location from the last online scan. It is null if no scan has
                    // stored one.
                    eventsChannel.send(Event.ShowTemplate(result.barcodeDetails, location))
                }
            }
        }
    }

    /**
     * The failure is logged whether or not the device is online, and only the follow-up prompt
     * depends on connectivity.
     */
    fun onBarcodeFailure(failedData: String) {
        viewModelScope.launch {
            val entry = eventLogger.createEvent(
                type = EventLogType.SCAN_FAILURE,
                subType = EventLogSubType.STICKER_READ_FAILURE,
                workflow = arguments.scanType,
                data = failedData,
                location = getCurrentLocation(),
            )
            // Saves the entry's whole event group.
            eventLogger.saveEventGroup(entry.groupId)

            if (isOnline()) {
                eventsChannel.send(Event.ShowAssignBarcodeDialogResId(R.string.inventory_scan_failure_text))
            } else {
                eventsChannel.send(Event.ShowErrorResource(R.string.banner_offline_text))
            }
        }
    }

}

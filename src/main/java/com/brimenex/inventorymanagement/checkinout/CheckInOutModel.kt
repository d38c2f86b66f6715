/*
 * A view model runs one barcode check-in/out workflow. The workflow type must be set first,
 * because scanType and every fetch, location and logging call read it. A scanned barcode starts a
 * hub details lookup and a location lookup at the same time. The details go out through results
 * and are kept with the location. completeWorkflow turns them, plus any chosen reasons, into a
 * saved BarcodeScan and then sets workflowComplete.
 */
package com.brimenex.inventorymanagement.checkinout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brimenex.inventorymanagement.checkinout.models.CheckInOutReason
import com.brimenex.inventorymanagement.location.LocationClient
import com.brimenex.inventorymanagement.logging.EventLogSubType
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.logging.EventLogger
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.services.HubService
import com.brimenex.inventorymanagement.services.models.BarcodeDetailsResponse
import com.brimenex.inventorymanagement.workflow.WorkflowType
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive

class CheckInOutModel(
    private val appSession: AppSession,
    private val hubService: HubService,
    private val locationClient: LocationClient,
) : ViewModel() {
    /**
     * Reading scanType, receiving a barcode or logging before setWorkflowType throws, since this
     * is lateinit.
     */
    lateinit var workflow: WorkflowType

    private var barcode: String? = null
    private var checkInOutDetails: BarcodeDetailsResponse? = null
    private var location: Location? = null

    var selectedReason: CheckInOutReason? = null
    var selectedSubReason: CheckInOutReason? = null

    var workflowComplete: MutableLiveData<Boolean> = MutableLiveData(false)

    private val eventLogger = EventLogger.getMain()

    val results = MutableLiveData<Result<BarcodeDetailsResponse>>()

    /**
     * Maps each workflow type one-to-one onto the scan type of the same name.
     */
    val scanType: ScanType
        get() = when (workflow) {
            WorkflowType.DEPARTURE -> ScanType.DEPARTURE
            WorkflowType.ARRIVAL -> ScanType.ARRIVAL
            WorkflowType.INVENTORY -> ScanType.INVENTORY
            WorkflowType.EXERCISE -> ScanType.EXERCISE
            WorkflowType.BATTERY_CHECK -> ScanType.BATTERY_CHECK
            WorkflowType.BATTERY_CHARGE -> ScanType.BATTERY_CHARGE
        }

    fun setWorkflowType(workflowType: WorkflowType) {
        workflow = workflowType
    }

    fun getBarcode() = barcode

    /**
     * Both lookups run concurrently. The result is posted before the location is awaited, so an
     * observer reacting at once may still see the earlier location.
     */
    fun receivedBarcode(barcode: String) {
        this.barcode = barcode
        viewModelScope.launch {
            val barcodeDetails = async {
                hubService.getBarcodeDetails(barcode, workflow)
            }
            val locationCoordinates = async {
                getCurrentLocation(scanType)
            }

            val barcodeDetailsResult = barcodeDetails.await()
            // A null response counts as failure. Clearing the kept details then makes
            // completeWorkflow do nothing until a later scan succeeds.
            if (barcodeDetailsResult != null) {
                checkInOutDetails = barcodeDetailsResult
                results.postValue(Result.success(barcodeDetailsResult))
            } else {
                checkInOutDetails = null
                results.postValue(Result.failure(Exception("Failed to fetch barcode details")))
            }

            location = locationCoordinates.await()
        }
    }

    fun completeWorkflow() {
        // Without fetched details no scan is built or saved, and workflowComplete stays unchanged.
        checkInOutDetails?.let { details ->
            var scan = BarcodeScan(
                barcode = details.barcode,
                vin = details.vin,
                scanType = scanType,
                location = location,
                isOfflineCollection = !appSession.networkReceiver.isConnected(),
                scanReason = HashMap(),
            )

            val scanReason = scan.scanReason
            if (scanReason != null) {
                // Reason codes are added only when chosen, so they may be missing from the map.
                selectedReason?.let { reason ->
                    scanReason["reasonCode"] = JsonPrimitive(reason.id)
                }
                selectedSubReason?.let { subReason ->
                    scanReason["subReasonCode"] = JsonPrimitive(subReason.id)
                }

                scanReason["messageCode"] = JsonPrimitive(details.messageCode)
                // For example, bill numbers A1 and B2 become "A1,B2", and an empty list becomes an
                // empty string.
                scanReason["blNumbers"] =
                    JsonPrimitive(details.blNumbers.joinToString(separator = ","))
            }

            viewModelScope.launch {
                appSession.save(scan)
                // The completion flag is posted only after save returns, so observers see
                // completion after the scan is stored.
                workflowComplete.postValue(true)
            }
        }
    }

    fun logEvent(
        eventType: EventLogType, subType: EventLogSubType, readData: String? = null
    ) {
        viewModelScope.launch {
            // Each logged event gets a fresh location lookup rather than the location kept from
            // the scan.
            val coordinates = getCurrentLocation(scanType)

            eventLogger.createEvent(
                eventType, subType, scanType, data = readData, location = coordinates
            ).apply {
                // Saves the event group identified by the new event's groupId.
                eventLogger.saveEventGroup(groupId)
            }
        }
    }

    private suspend fun getCurrentLocation(scanType: ScanType): Location? = locationClient.getCurrentLocation(scanType)

    override fun onCleared() {
        // Closes the current event group and opens a new one for whatever screen follows.
        eventLogger.endGroup()
        eventLogger.startGroup()
        super.onCleared()
    }
}

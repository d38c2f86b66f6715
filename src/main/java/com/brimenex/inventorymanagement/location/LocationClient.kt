/*
 * Finds one current device location for a scan workflow and returns it as the app's own Location
 * entity, or null. The constructor checks Play services once and keeps a fused provider client
 * only if they are available. Each getCurrentLocation call checks permission first, then whether
 * location is switched on, then asks the fused client for a single fix, turning its success and
 * failure callbacks into one resumption of a suspending call. Denied, disabled and failed lookups
 * are written to Logcat and also recorded as LOCATION_ERROR events on the application scope, so
 * the caller only sees null.
 */
package com.brimenex.inventorymanagement.location

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.SystemClock
import android.util.Log
import com.brimenex.inventorymanagement.logging.EventLogSubType
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.logging.EventLogger
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.utils.hasAnyPermission
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

/**
 * Performs location retrieval when the OS allows.
 * All location access checks and permission verifications
 * should be performed within this class.
 */
class LocationClient(
    private val context: Context,
    private val eventLogger: EventLogger,
    private val applicationScope: CoroutineScope,
) {
    companion object {
        private const val TAG = "LocationClient"

        // accept cached locations newer than this, rather than executing another request
        // in the active location request
        private const val LOCATION_MAX_AGE_MILLIS: Long = 30000L
    }

    /**
     * This stays null when Play services were unavailable at construction, and it is never checked
     * again. getCurrentLocation then returns null without logging anything.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    init {
        val applicationContext = context.getApplicationContext()
        if (isPlayServicesAvailable(applicationContext)) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context.applicationContext)
        }
    }

    /**
     * Attempts to determine the current (approx) location of the device.
     * Returns null when OS or permission issues get in the way.
     */
    suspend fun getCurrentLocation(scanType: ScanType): Location? {
        // Each branch below resumes the continuation exactly once, so the suspended caller always
        // gets either a location or null.
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { cancellableContinuation ->
                val locationManager: LocationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                // Permission is checked before the enabled state, so a device that fails both
                // checks logs only LOCATION_PERMISSION_DENIED.
                if (hasPermissions().not()) {
                    logErrorEvent(subType = EventLogSubType.LOCATION_PERMISSION_DENIED, scanType = scanType)
                    cancellableContinuation.resume(null)
                } else if (locationManager.isLocationEnabled.not()) {
                    logErrorEvent(subType = EventLogSubType.LOCATION_SERVICE_DISABLED, scanType = scanType)
                    cancellableContinuation.resume(null)
                } else {
                    // Inside apply, getCurrentLocation is the fused client's method, which takes a
                    // request and a token, not this suspending function. Because apply returns its
                    // non-null receiver, the elvis branch runs only when there is no client.
                    fusedLocationClient?.apply {
                        val cancellationTokenSource = CancellationTokenSource()

                        // The request may be answered with a cached fix up to 30000 ms old instead
                        // of a fresh one.
                        getCurrentLocation(buildRequest(), cancellationTokenSource.token)
                            .addOnSuccessListener { location ->

                                if (location == null) {
                                    logErrorEvent(
                                        subType = EventLogSubType.LOCATION_OTHER_ERROR,
                                        data = "null location",
                                        scanType = scanType
                                    )
                                } else {
                                    location.print()
                                }

                                // A successful task with no location still resumes with null,
                                // after the error event has been logged.
                                cancellableContinuation.resume(location?.toHubLocation())
                            }
                            .addOnFailureListener { exception ->
                                logErrorEvent(
                                    subType = EventLogSubType.LOCATION_OTHER_ERROR,
                                    data = exception.message,
                                    scanType = scanType
                                )
                                cancellableContinuation.resume(null)
                            }

                        // If the caller's coroutine is cancelled, the token is cancelled too,
                        // which stops the pending provider request.
                        cancellableContinuation.invokeOnCancellation {
                            // make sure the location process is cancelled when the coroutine
                            // is cancelled
                            cancellationTokenSource.cancel()
                        }
                    } ?: cancellableContinuation.resume(null)
                }
            }
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts. Every other result code is treated as unavailable.
     */
    private fun isPlayServicesAvailable(applicationContext: Context): Boolean {
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS
    }

    /**
     * Either fine or coarse permission is enough to proceed.
     */
    private fun hasPermissions(): Boolean {
        return context.hasAnyPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    private fun buildRequest(): CurrentLocationRequest {
        return CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setMaxUpdateAgeMillis(LOCATION_MAX_AGE_MILLIS)
            .build()
    }

    /**
     * The age is measured on the elapsed-realtime clock, so changes to the wall clock do not
     * affect it. For example, a current value of 100,000,000,000 ns minus a fix time of
     * 88,500,000,000 ns gives 11,500,000,000 ns, which logs as 11 seconds because toSeconds
     * truncates.
     */
    private fun android.location.Location.print() {
        val elapsedNanos =
            SystemClock.elapsedRealtimeNanos() -
                    this.elapsedRealtimeNanos
        val elapsedSeconds = TimeUnit.NANOSECONDS.toSeconds(elapsedNanos)
        Log.i(TAG, "received a location $elapsedSeconds seconds old")
    }

    /**
     * Only latitude, longitude and accuracy are copied. Other fields of the platform location are
     * dropped.
     */
    private fun android.location.Location.toHubLocation(): com.brimenex.inventorymanagement.persistence.entities.Location =
        com.brimenex.inventorymanagement.persistence.entities.Location(
            latitude = this.latitude,
            longitude = this.longitude,
            accuracy = this.accuracy
        )

    /**
     * data is optional, and a null value prints as an empty string in the Logcat line.
     */
    private fun logErrorEvent(
        data: String? = null,
        subType: EventLogSubType,
        scanType: ScanType
    ) {
        Log.e(TAG, "location error event: $subType ${data.orEmpty()}")
        // The event is saved on the application scope, so it does not delay the continuation's
        // resumption and is not tied to the caller's possibly cancelled coroutine.
        applicationScope.launch {
            eventLogger.createEvent(
                type = EventLogType.LOCATION_ERROR,
                subType = subType,
                workflow = scanType,
                data = data
            ).apply {
                // Saves the event group using the groupId of the value that createEvent just
                // returned.
                eventLogger.saveEventGroup(groupId = groupId)
            }
        }
    }
}

package com.brimenex.inventorymanagement.main

import android.annotation.SuppressLint
import android.content.Context
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.brimenex.inventorymanagement.AuthenticationClient
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.analytics.AnalyticsTracker
import com.brimenex.inventorymanagement.location.LocationClient
import com.brimenex.inventorymanagement.logging.EventLogger
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.persistence.preferences.HubPreferences
import com.brimenex.inventorymanagement.persistence.preferences.SharedPreferencesFactory
import com.brimenex.inventorymanagement.services.CronetRequestExecutor
import com.brimenex.inventorymanagement.services.HubService
import com.brimenex.inventorymanagement.sync.SyncRegistrationID
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.inventorymanagement.utils.Props
import com.brimenex.restsync.main.SyncLib
import com.brimenex.restsync.main.SyncRegistration
import com.brimenex.restsync.main.SyncSession
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.network.ServiceCallContentType
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.chromium.net.CronetEngine

/**
 * The process-wide services of the app, built once from the application context.
 */
class AppSession private constructor(private val context: Context) {
    companion object {
        private const val USER_PREFERENCES_FILE = "user_preferences_"

        /** The hub's upload path for each object type. */
        val SYNC_PATHS = mapOf(
            SyncRegistrationID.scan to listOf("sync", "scans"),
            SyncRegistrationID.eventLog to listOf("sync", "event-logs"),
            SyncRegistrationID.templatePayload to listOf("sync", "template-payloads"),
            SyncRegistrationID.templateImages to listOf("sync", "template-images")
        )

        @SuppressLint("StaticFieldLeak") // holds the application context only
        @Volatile
        private var instance: AppSession? = null

        fun withInstance(context: Context): AppSession =
            instance ?: synchronized(this) {
                instance ?: AppSession(context.applicationContext).also { instance = it }
            }
    }

    // Hub answers may carry keys the app does not read; queued documents carry every field.
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Auth0's domain and client id come from the com_auth0_* settings. */
    val authenticationClient: AuthenticationClient = Auth0(context).let { account ->
        AuthenticationClient(
            SecureCredentialsManager(context, AuthenticationAPIClient(account), SharedPreferencesStorage(context)),
            account
        )
    }

    // Reads service.host, so Props.load must have run first.
    val hubService: HubService by lazy {
        HubService(
            authenticationClient,
            CronetRequestExecutor(json, CronetEngine.Builder(context).build(), Dispatchers.IO)
        )
    }

    // EventLogger.initialize must have run first.
    val locationClient: LocationClient by lazy {
        LocationClient(context, EventLogger.getMain(), applicationScope)
    }

    val syncSession: SyncSession = SyncLib.instance.sessionForAppId(
        context,
        SyncLib.Config(Constants.APPLICATION_ID, R.drawable.ic_sync_icon, context.getString(R.string.sync_notification_title))
    )

    fun registerSyncListener(listener: SyncSession.SyncListener) {
        syncSession.addListener(listener)
    }

    /**
     * One registration per object type, all on the hub (`service.host`), each under its own path.
     * Objects with files go as multipart (the document as part "metadata"), the rest as JSON.
     */
    fun registerSyncObjects() {
        val baseUrl = URL(Props.get<String>("service.host"))
        SYNC_PATHS.forEach { (registrationId, path) ->
            syncSession.registerObjectWith(SyncRegistration(registrationId, baseUrl) { setup, syncObject ->
                setup.authToken = null // LEAD: wire the bearer here: runBlocking { authenticationClient.getAccessToken() }
                setup.pathParams = path
                if (!syncObject.fileParts.isNullOrEmpty()) setup.contentType = ServiceCallContentType.Multipart
            })
        }
    }

    fun startSyncSessionInBackground() {
        syncSession.startSessionInBackground()
    }

    /**
     * Queues the scan as a "Scan" object; the database work runs on the IO dispatcher, so this may
     * be called from the main thread.
     */
    suspend fun save(scan: BarcodeScan) = withContext(Dispatchers.IO) {
        scan.deviceId = Constants.DEVICE_ID
        // LEAD: attach the user here: scan.userInfo = authenticationClient.getUserInfo()
        syncSession.saveSyncObject(SyncObject(registrationId = SyncRegistrationID.scan, document = json.encodeToString(BarcodeScan.serializer(), scan)))
    }

    val networkReceiver: NetworkReceiver = NetworkReceiver.newInstance(context)

    val analyticsTracker = AnalyticsTracker()

    val hubPreferences = HubPreferences()

    /** Gives [hubPreferences] the signed-in user's encrypted preferences. */
    suspend fun initUserPreferences(userId: String) {
        hubPreferences.userPreferences = withContext(Dispatchers.IO) {
            SharedPreferencesFactory(context).fromFileName(USER_PREFERENCES_FILE + userId)
        }
    }
}

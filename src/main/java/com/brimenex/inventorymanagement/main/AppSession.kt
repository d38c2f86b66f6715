package com.brimenex.inventorymanagement.main

import android.content.Context
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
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

/**
 * The app's shared services, one per process; it keeps only the application context.
 */
class AppSession private constructor(private val context: Context) {

    val json = Json { ignoreUnknownKeys = true }

    /** Outlives screens: work launched here (file deletes, saves) is not cancelled with a view model. */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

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

    companion object {
        /** The hub's upload path for each object type. */
        val SYNC_PATHS = mapOf(
            SyncRegistrationID.scan to listOf("sync", "scans"),
            SyncRegistrationID.eventLog to listOf("sync", "event-logs"),
            SyncRegistrationID.templatePayload to listOf("sync", "template-payloads"),
            SyncRegistrationID.templateImages to listOf("sync", "template-images")
        )

        @Volatile
        private var instance: AppSession? = null

        fun withInstance(context: Context): AppSession = instance ?: synchronized(this) {
            instance ?: AppSession(context.applicationContext).also { instance = it }
        }
    }
}

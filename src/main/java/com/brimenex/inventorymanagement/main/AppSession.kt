package com.brimenex.inventorymanagement.main

import android.annotation.SuppressLint
import android.content.Context
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.brimenex.inventorymanagement.AuthenticationClient
import com.brimenex.inventorymanagement.analytics.AnalyticsTracker
import com.brimenex.inventorymanagement.location.LocationClient
import com.brimenex.inventorymanagement.logging.EventLogger
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.persistence.preferences.HubPreferences
import com.brimenex.inventorymanagement.persistence.preferences.SharedPreferencesFactory
import com.brimenex.inventorymanagement.services.CronetRequestExecutor
import com.brimenex.inventorymanagement.services.HubService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.chromium.net.CronetEngine

/**
 * The process-wide session: the services every screen shares, built once from the application
 * context.
 */
class AppSession private constructor(private val context: Context) {

    companion object {
        private const val USER_PREFERENCES_FILE = "user_preferences_"

        @SuppressLint("StaticFieldLeak") // holds the application context only
        @Volatile
        private var instance: AppSession? = null

        fun withInstance(context: Context): AppSession =
            instance ?: synchronized(this) {
                instance ?: AppSession(context.applicationContext).also { instance = it }
            }
    }

    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Hub answers may carry keys the app does not read; queued documents carry every field.
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    val networkReceiver: NetworkReceiver = NetworkReceiver.newInstance(context)

    /** Auth0's domain and client id come from the com_auth0_* settings. */
    val authenticationClient: AuthenticationClient = Auth0(context).let { account ->
        AuthenticationClient(
            SecureCredentialsManager(context, AuthenticationAPIClient(account), SharedPreferencesStorage(context)),
            account
        )
    }

    val analyticsTracker = AnalyticsTracker()

    val hubPreferences = HubPreferences()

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

    /** Gives [hubPreferences] the signed-in user's encrypted preferences. */
    suspend fun initUserPreferences(userId: String) {
        hubPreferences.userPreferences = withContext(Dispatchers.IO) {
            SharedPreferencesFactory(context).fromFileName(USER_PREFERENCES_FILE + userId)
        }
    }
}

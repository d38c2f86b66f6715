package com.brimenex.inventorymanagement.main

import android.annotation.SuppressLint
import android.content.Context
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.brimenex.inventorymanagement.AuthenticationClient
import com.brimenex.inventorymanagement.location.LocationClient
import com.brimenex.inventorymanagement.logging.EventLogger
import com.brimenex.inventorymanagement.services.CronetRequestExecutor
import com.brimenex.inventorymanagement.services.HubService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import org.chromium.net.CronetEngine

/**
 * The process-wide services of the app, built once from the application context.
 */
class AppSession private constructor(private val context: Context) {
    companion object {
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

    val authenticationClient: AuthenticationClient by lazy {
        val account = Auth0(context)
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
}

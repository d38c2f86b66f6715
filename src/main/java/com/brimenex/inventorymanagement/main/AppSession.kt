package com.brimenex.inventorymanagement.main

import android.content.Context
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.brimenex.inventorymanagement.AuthenticationClient
import com.brimenex.inventorymanagement.analytics.AnalyticsTracker
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.persistence.preferences.HubPreferences
import com.brimenex.inventorymanagement.persistence.preferences.SharedPreferencesFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * The process-wide session: the services every screen shares, built once from the application
 * context.
 */
class AppSession private constructor(private val context: Context) {

    companion object {
        private const val USER_PREFERENCES_FILE = "user_preferences_"

        @Volatile
        private var instance: AppSession? = null

        fun withInstance(context: Context): AppSession =
            instance ?: synchronized(this) {
                instance ?: AppSession(context.applicationContext).also { instance = it }
            }
    }

    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val json = Json { ignoreUnknownKeys = true }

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

    /** Gives [hubPreferences] the signed-in user's encrypted preferences. */
    suspend fun initUserPreferences(userId: String) {
        hubPreferences.userPreferences = withContext(Dispatchers.IO) {
            SharedPreferencesFactory(context).fromFileName(USER_PREFERENCES_FILE + userId)
        }
    }
}

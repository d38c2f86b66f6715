/*
 * Wraps an Auth0 account and a secure credentials manager to run browser login and logout, hand
 * out access tokens and expose the signed-in user's profile. Browser login results pass through
 * loginIntercept, which saves or clears credentials, before they reach the caller's callback.
 * Token and profile reads go through retrieveCredentials under a mutex, and a failure there clears
 * the stored credentials and the cached profile. loggedInState is recomputed from
 * hasValidCredentials after each save or clear.
 */
package com.brimenex.inventorymanagement

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.brimenex.inventorymanagement.persistence.entities.UserInfo
import com.brimenex.inventorymanagement.utils.Props
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.callback.Callback
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials
import com.auth0.android.result.UserProfile
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AuthenticationClient(
    private val manager: SecureCredentialsManager,
    private val account: Auth0
) {
    /**
     * Serializes credential reads so only one awaitCredentials call runs at a time.
     */
    private val mutex = Mutex()

    /**
     * Profile cached from the last successful credential read; clearState resets it to null.
     */
    private var loggedInProfile: UserProfile? = null

    /**
     * Lazy, so the first read seeds it with the current credential state; later values come only
     * from updateLoginState.
     */
    val loggedInState: MutableLiveData<Boolean> by lazy {
        MutableLiveData(this.isLoggedIn())
    }

    fun isLoggedIn(): Boolean {
        return manager.hasValidCredentials()
    }

    suspend fun getAccessToken(): String {
        return retrieveCredentials().accessToken
    }

    /***
     * Fetches tokens from Auth0 using a web browser.
     */
    fun loginWithBrowser(activity: AppCompatActivity, callback: Callback<Credentials, AuthenticationException>) {
        WebAuthProvider
            .login(account)
            .withScheme(SCHEME)
            .withScope("openid profile email")
            .withAudience(Props.propsFile["service.host"] as? String ?: "")
            .start(
                activity,
                object : Callback<Credentials, AuthenticationException> {
                    override fun onFailure(error: AuthenticationException) {
                        // The intercept runs first, so credentials are saved and the state is
                        // posted before the caller's callback sees the result.
                        loginIntercept.onFailure(error)
                        callback.onFailure(error)
                    }

                    override fun onSuccess(result: Credentials) {
                        loginIntercept.onSuccess(result)
                        callback.onSuccess(result)
                    }
                }
            )
    }

    // Keeps the stored credentials and login state in sync with login results.
    private val loginIntercept = object : com.auth0.android.callback.Callback<Credentials, AuthenticationException> {
        override fun onFailure(error: AuthenticationException) {
            // A login the user canceled leaves any existing stored credentials in place; any other
            // failure wipes them.
            if (!error.isCanceled) {
                clearState()
            }
        }

        override fun onSuccess(result: Credentials) {
            manager.saveCredentials(result)
            updateLoginState()
        }
    }

    fun logout(activity: AppCompatActivity) {
        WebAuthProvider
            .logout(account)
            .withScheme(SCHEME)
            .withFederated()
            .start(
                activity,
                object : Callback<Void?, AuthenticationException> {
                    override fun onFailure(error: AuthenticationException) {
                        // State is cleared on every outcome, including a cancel, so the app treats
                        // the user as logged out locally even if the browser logout did not
                        // finish.
                        clearState()
                        if (error.isCanceled) {
                            Log.w(TAG, " Auth0 reported a canceled failure but may not be an actual logout error")
                        } else {
                            Log.e(TAG, "Logout of session failed!!!", error)
                        }
                    }

                    override fun onSuccess(result: Void?) {
                        Log.e(TAG, "Successfully logged out")
                        clearState()
                    }
                }
            )
    }

    private suspend fun retrieveCredentials(): Credentials {
        return mutex.withLock {
            try {
                manager.awaitCredentials()
            } catch (e: CredentialsManagerException) {
                Log.e(TAG, "Token request failed", e)
                // The state is cleared and then the exception is rethrown, so getAccessToken
                // callers see it, while getUserProfile catches it and returns null.
                clearState()
                throw e
            }
        }
    }

    suspend fun getUserInfo(): UserInfo? {
        return getUserProfile()?.let { profile: UserProfile ->
            UserInfo(
                profile.givenName,
                profile.familyName,
                profile.email,
                profile.getId()?.substringAfterLast("|")
            )
        }
    }

    suspend fun getUserProfile(): UserProfile? {
        // A cached profile is returned without touching the credentials manager.
        loggedInProfile?.let { return it }

        val creds = try {
            retrieveCredentials()
        } catch(e: Exception) {
            Log.e(TAG, "failed to fetch token for user info", e)
            return null
        }

        return try {
            // Reading user from the credentials can throw, hence the catch; a successful result is
            // cached for later calls.
            return creds.user.also {
                loggedInProfile = it
            }
        } catch(e: Exception) {
            Log.e(TAG, "failed to fetch token for user info", e)
            null
        }
    }

    private fun clearState() {
        // Credentials are removed before the state is posted, so updateLoginState reads false.
        manager.clearCredentials()
        loggedInProfile = null
        updateLoginState()
    }

    fun updateLoginState() {
        // postValue lets this run from callback or coroutine threads; observers get the value
        // later on the main thread.
        loggedInState.postValue(isLoggedIn())
    }

    companion object {
        private const val TAG = "AuthenticationClient"
        private const val SCHEME = "hubdroid"
    }
}

/*
 * Runs the main screen's state. Login state changes drive analytics and user-preference setup,
 * sync starts after login or on resume while logged in, and the sync backlog and offline state are
 * exposed as LiveData. One-shot UI commands such as progress, snackbar and close go into a
 * buffered channel that the activity collects as a Flow. The factory builds the view model from
 * the shared AppSession and registers its network and sync listeners before returning it, and
 * onCleared removes both.
 */
package com.brimenex.inventorymanagement.main

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brimenex.inventorymanagement.AuthenticationClient
import com.brimenex.inventorymanagement.analytics.AnalyticsTracker
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.network.NetworkState
import com.brimenex.inventorymanagement.utils.hasAllPermissions
import com.brimenex.restsync.main.SyncSession
import com.brimenex.restsync.models.SyncObject
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * A [ViewModel] that manages the main UI. It primarily handles
 * authentication concerns, as well as app / system permission handling.
 */
class MainViewModel(
    private val networkReceiver: NetworkReceiver,
    private val authClient: AuthenticationClient,
    private val analyticsTracker: AnalyticsTracker,
    private val session: AppSession) : ViewModel() {

    companion object {
        private const val TAG = "MainViewModel"
        val CAMERA_PERMISSION = mutableListOf(
            android.Manifest.permission.CAMERA
        ).toTypedArray()
        val LOCATION_PERMISSION = mutableListOf(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ).toTypedArray()

        /**
         * Array concatenation keeps order, giving three permissions: the two location permissions
         * first, then camera.
         */
        val REQUIRED_PERMISSIONS = LOCATION_PERMISSION + CAMERA_PERMISSION

        val FACTORY = viewModelFactory {
            initializer {
                // The unchecked cast requires the creation extras to carry the Application, so
                // this factory only works where that key is supplied.
                val app = get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY) as Application
                val appSession = AppSession.withInstance(app)
                val analyticsTracker = appSession.analyticsTracker
                val networkReceiver = appSession.networkReceiver
                val authClient = appSession.authenticationClient
                val viewModel = MainViewModel(
                    networkReceiver = networkReceiver,
                    authClient = authClient,
                    analyticsTracker = analyticsTracker,
                    session = appSession)
                // The listeners are fields of the new instance, so they can only be registered
                // after construction.
                networkReceiver.registerForNetwork(app, viewModel.networkListener)
                // The sync listener is registered here and removed again in onCleared.
                appSession.registerSyncListener(viewModel.syncListener)
                appSession.registerSyncObjects()
                viewModel
            }
        }
    }

    sealed class Event {
        data object Close : Event()
        /**
         * Informs the Activity to display the message in a Snackbar.
         */
        data class ShowSnackbar(val text: String) : Event()
        /**
         * Informs the Activity to show a progress indicator to the end user.
         */
        data object ShowProgress : Event()
        /**
         * Informs the Activity to hide an active progress indicator from the end user.
         */
        data object HideProgress : Event()
    }

    /**
     * A [LiveData] that exposes the current logged in state of the end user. This should be
     * observed to update UI state accordingly.
     */
    val isLoggedIn: LiveData<Boolean> = authClient
        .loggedInState.distinctUntilChanged().map {
            // This side effect runs only while isLoggedIn has an active observer. Because of
            // distinctUntilChanged, a repeated true does not restart analytics or reload
            // preferences; only a real change, or the first value, triggers it.
            onLoginStateChanged(isLoggedIn = it)
            return@map it
        }

    /**
     * Holds pending plus failed sync objects and stays at 0 until the first updateSyncCount
     * finishes.
     */
    val syncCount: MutableLiveData<Int> = MutableLiveData(0)
    val shouldShowBanner: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * With a buffered channel, events sent before the activity starts collecting are kept. A send
     * suspends only when the buffer is full.
     */
    private val eventsChannel: Channel<Event> by lazy {
        Channel<Event>(Channel.BUFFERED)
    }

    /**
     * An exposed [Flow] that will collect [ViewModel] events. The events may be responded to
     * accordingly from the UI thread.
     */
    val eventsFlow: Flow<Event> by lazy {
        // receiveAsFlow hands each event to a single collector, so an event is consumed once and
        // not replayed.
        eventsChannel.receiveAsFlow()
    }

    private val networkListener = object : NetworkReceiver.NetworkListener {
        override fun networkStateChanged(oldState: NetworkState, newState: NetworkState) {
            // postValue allows this callback to arrive off the main thread. The banner is shown
            // only for OFFLINE, and every other state hides it.
            shouldShowBanner.postValue(newState == NetworkState.OFFLINE)
        }
    }

    /**
     * Every change to the sync queue triggers a recount. Network start and end are only logged.
     */
    private val syncListener = object : SyncSession.SyncListener {
        override fun successfullySynced(syncObject: SyncObject) {
            Log.i(TAG, "synced a new object!! $syncObject")
            updateSyncCount()
        }

        override fun failedToSync(syncObject: SyncObject, reason: String) {
            Log.e(TAG, "failed to sync object $syncObject\nError: $reason")
            updateSyncCount()
        }

        override fun pendingObjectAdded() {
            updateSyncCount()
        }

        override fun staleObjectRemoved() {
            Log.i(TAG, "Stale sync object has been removed")
            updateSyncCount()
        }

        override fun startedNetworkOperation() {
            Log.i(TAG, "Sync operation network started")
        }

        override fun endedNetworkOperation() {
            Log.i(TAG, "Sync operation network ended")
        }
    }

    fun onResume() {
        // Login state is refreshed before isLoggedIn is checked, so the decision uses current
        // credentials. Sync is started again on every resume while logged in.
        authClient.updateLoginState()
        if (authClient.isLoggedIn()) {
            startSyncSession()
        }
    }

    fun hasPermissions(ctx: Context): Boolean {
        return ctx.hasAllPermissions(*REQUIRED_PERMISSIONS)
    }

    private fun startSyncSession() {
        // The count is refreshed before the session starts, so the badge shows the existing
        // backlog straight away.
        updateSyncCount()
        session.startSyncSessionInBackground()
    }

    /**
     * Delegates and requests for a user login with the associated [AuthenticationClient]. Events
     * are sent to respond to errors, and completions accordingly.
     */
    fun login(activity: AppCompatActivity) {
        // Progress is shown before the browser opens. Both callback paths send HideProgress, so
        // the indicator is always dismissed.
        sendUiEvent(Event.ShowProgress)

        authClient.loginWithBrowser(activity, object : Callback<Credentials, AuthenticationException> {
            override fun onFailure(error: AuthenticationException) {
                // A user cancel closes the screen instead of showing an error snackbar.
                if (error.isCanceled) {
                    sendUiEvent(Event.Close)
                } else {
                    sendUiEvent(Event.ShowSnackbar("Failure: ${error.getDescription()}"))
                }
                sendUiEvent(Event.HideProgress)
            }

            override fun onSuccess(result: Credentials) {
                // Sync is started before the progress indicator is hidden.
                startSyncSession()
                sendUiEvent(Event.HideProgress)
                sendUiEvent(Event.ShowSnackbar("Login Success!!!"))
            }
        })
    }

    /**
     * Delegates to the [AuthenticationClient] to log the end-user out.
     */
    fun logout(activity: AppCompatActivity) {
        authClient.logout(activity)
    }

    private fun updateSyncCount() {
        viewModelScope.launch {
            // The counts are read inside a coroutine, and the sum is posted. For example, 3
            // pending and 2 failed objects give 5.
            val objectCount = session.syncSession.pendingObjectsCount() +
                    session.syncSession.failedObjectsCount()
            syncCount.postValue(objectCount)
        }
    }

    /**
     * This mirrors the registrations made in FACTORY. Work launched in viewModelScope is cancelled
     * by the scope itself.
     */
    override fun onCleared() {
        networkReceiver.removeListener(networkListener)
        session.syncSession.removeListener(syncListener)
    }

    private fun sendUiEvent(event: Event) {
        // Launching lets non-suspending callbacks, such as the auth callbacks, emit events.
        viewModelScope.launch {
            eventsChannel.send(event)
        }
    }

    private fun onLoginStateChanged(isLoggedIn: Boolean) {
        // Both branches taken on login fetch user info separately and independently.
        if (isLoggedIn) {
            initUserPreferences()
            startAnalyticsSession()
        } else {
            endAnalyticsSession()
        }
    }

    private fun startAnalyticsSession() {
        viewModelScope.launch {
            // Falls back to an anonymous session when the user info is null or when any exception
            // is thrown while fetching it.
            try {
                val userInfo = authClient.getUserInfo()
                if (userInfo == null) {
                    analyticsTracker.startAnonymousSession()
                } else {
                    analyticsTracker.startAuthorizedSession(userInfo)
                }
            } catch (throwable: Exception) {
                Log.e(TAG, "Failed starting authorized analytics session. Starting anonymous...", throwable)
                analyticsTracker.startAnonymousSession()
            }
        }
    }

    private fun endAnalyticsSession() {
        // Called on every transition to logged out, including the first value if the user starts
        // out logged out.
        analyticsTracker.endSession()
    }

    private fun initUserPreferences() {
        viewModelScope.launch {
            try {
                val userInfo = authClient.getUserInfo()
                if (userInfo != null) {
                    // Preferences are set up only when both the user info and its userId are
                    // non-null. Otherwise nothing happens, and failures are only logged.
                    userInfo.userId?.let {
                        session.initUserPreferences(it)
                    }
                }
            } catch (throwable: Exception) {
                Log.e(TAG, "Failed to initialize user preferences", throwable)
            }
        }
    }
}

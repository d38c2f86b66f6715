/*
 * Holds the state behind the workflow selection screen: a fixed list of workflow tiles and the
 * result of loading the user's name. The tile list is built once at construction and exposed as
 * LiveData. Each network change rebuilds it, switching online-only tiles on or off. fetchProfile
 * asks the authentication client for the profile and posts Loading, then Success or Failure. The
 * companion FACTORY both creates the ViewModel and registers it as a network listener, and
 * onCleared removes that registration, so instances should be obtained through FACTORY.
 */
package com.brimenex.inventorymanagement.workflow

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brimenex.inventorymanagement.AuthenticationClient
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.network.NetworkState
import kotlinx.coroutines.launch

/**
 * ViewModel for workflow selection.
 */
class WorkflowSelectionViewModel(
    private val authClient: AuthenticationClient,
    private val networkReceiver: NetworkReceiver,
) : ViewModel(), NetworkReceiver.NetworkListener {
    /**
     * A profile load moves from Loading to either Success or Failure. Success may hold one empty
     * name, but never two.
     */
    sealed class ProfileLoadingState {
        data object Loading : ProfileLoadingState() {
            override fun toString(): String {
                return "Loading"
            }
        }

        data class Success(val givenName: String, val familyName: String) : ProfileLoadingState()
        data object Failure : ProfileLoadingState() {
            override fun toString(): String {
                return "Failure"
            }
        }
    }

    // Observable mutable state (Live Data)
    val workflowItems: MutableLiveData<List<WorkflowItem>>
    /**
     * Holds no value until fetchProfile first runs, so observers get nothing before that call.
     */
    val profileLoadingState = MutableLiveData<ProfileLoadingState>()

    init {
        // Only assignment and inventory start enabled. networkStateChanged never touches items
        // whose supportsOfflineMode is true, so for exercise and battery management the isEnabled
        // value given here is the one they keep. The three check-in/out tiles share one string
        // resource and differ only by textArgs, which carries the WorkflowType value.
        val items = listOf(
            WorkflowItem(
                textResId = R.string.workflow_title_assign,
                iconResId = R.drawable.ic_assign_barcode,
                isEnabled = true,
                supportsOfflineMode = false,
                requiredLocation = true,
                navigationIdentifier = NavigationIdentifiers.Assignment
            ),
            WorkflowItem(
                textResId = R.string.workflow_title_inventory,
                iconResId = R.drawable.ic_inventory,
                isEnabled = true,
                supportsOfflineMode = false,
                requiredLocation = true,
                navigationIdentifier = NavigationIdentifiers.InventoryScan
            ),
            WorkflowItem(
                textResId = R.string.workflow_title_check_in_out,
                textArgs = listOf(WorkflowType.ARRIVAL.value),
                iconResId = R.drawable.ic_arrival,
                isEnabled = false,
                supportsOfflineMode = false,
                requiredLocation = true,
                navigationIdentifier = NavigationIdentifiers.Arrival
            ),
            WorkflowItem(
                textResId = R.string.workflow_title_check_in_out,
                textArgs = listOf(WorkflowType.DEPARTURE.value),
                iconResId = R.drawable.ic_departure,
                isEnabled = false,
                supportsOfflineMode = false,
                requiredLocation = true,
                navigationIdentifier = NavigationIdentifiers.Departure
            ),
            WorkflowItem(
                textResId = R.string.workflow_title_check_in_out,
                textArgs = listOf(WorkflowType.EXERCISE.value),
                iconResId = R.drawable.ic_exercise,
                isEnabled = false,
                supportsOfflineMode = true,
                requiredLocation = true,
                navigationIdentifier = NavigationIdentifiers.Exercise
            ),
            WorkflowItem(
                textResId = R.string.workflow_battery_management,
                iconResId = R.drawable.ic_battery_management,
                isEnabled = false,
                supportsOfflineMode = true,
                requiredLocation = true,
                navigationIdentifier = NavigationIdentifiers.BatteryManagement
            )
        )
        workflowItems = MutableLiveData(items)
    }

    /**
     * Fetches user profile information and sets the results on profileLoadingState.
     */
    fun fetchProfile() {
        // Runs in viewModelScope, so the load is cancelled when the ViewModel is cleared. Loading
        // is posted before the suspending call.
        viewModelScope.launch {
            profileLoadingState.value = ProfileLoadingState.Loading
            val profile = authClient.getUserProfile()
            // A null profile, or a null name, becomes an empty string here.
            val first = profile?.givenName ?: ""
            val last = profile?.familyName ?: ""

            // If givenName is "Ana" and familyName is null, this gives Success("Ana", ""). If both
            // are missing, it gives Failure.
            if (first.isNotEmpty() || last.isNotEmpty()) {
                profileLoadingState.value = ProfileLoadingState.Success(first, last)
            } else {
                profileLoadingState.value = ProfileLoadingState.Failure
            }
        }
    }

    /**
     * Uses only newState; oldState is ignored. For example, OFFLINE disables assignment,
     * inventory, arrival and departure, and ONLINE enables all four.
     */
    override fun networkStateChanged(
        oldState: NetworkState,
        newState: NetworkState
    ) {
        // If the list has no value, it falls back to empty and an empty list is posted.
        val items = workflowItems.value ?: emptyList()
        val newItems = items.map { item ->
            if (!item.supportsOfflineMode) {
                item.copy(isEnabled = newState == NetworkState.ONLINE)
            } else {
                item
            }
        }
        // Uses setValue, which LiveData allows only on the main thread.
        workflowItems.value = newItems
    }

    override fun onCleared() {
        // Undoes the registration made in FACTORY, so the receiver stops holding and calling this
        // cleared instance.
        networkReceiver.removeListener(this)
    }

    companion object {
        /**
         * Reads the Application from the creation extras and takes the client and receiver from
         * AppSession. It registers the new instance for network updates before handing it back.
         */
        val FACTORY: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application
                val session = AppSession.withInstance(application)
                val client = session.authenticationClient
                val receiver = session.networkReceiver
                val viewModel = WorkflowSelectionViewModel(client, receiver)
                receiver.registerForNetwork(application, viewModel)
                viewModel
            }
        }
    }
}

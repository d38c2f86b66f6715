/*
 * Shows the workflows a user can start, a welcome banner with the logged-in user's name, and the
 * app version, then opens the chosen workflow. A tap goes through checkPermission, which checks
 * camera permission first, then location permission and whether location services are on, and
 * shows one bottom-sheet dialog for the first unmet condition. Only when every check passes is the
 * workflow's fragment swapped into R.id.container. The view model's item list and profile loading
 * state drive the UI through LiveData, and the activity-scoped login state starts the profile
 * fetch.
 */
package com.brimenex.inventorymanagement.workflow

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimenex.inventorymanagement.BuildConfig
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.checkinout.CheckInOutViewModelStore
import com.brimenex.inventorymanagement.databinding.WorkflowSelectionFragmentBinding
import com.brimenex.inventorymanagement.main.MainViewModel
import com.brimenex.inventorymanagement.navigation.FragmentHelper
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.scanner.vindecoding.VerifyDialog
import com.brimenex.inventorymanagement.utils.hasAllPermissions

class WorkflowSelectionFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so binding throws outside that window;
     * observers use viewLifecycleOwner so they stop before it is cleared.
     */
    private var _binding: WorkflowSelectionFragmentBinding? = null
    private val binding: WorkflowSelectionFragmentBinding
        get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()
    private val workflowSelectionViewModel: WorkflowSelectionViewModel by viewModels { WorkflowSelectionViewModel.FACTORY }

    /**
     * Created once per fragment, so every adapter built by setupUI gets the same handler.
     */
    private val itemViewOnClick: (WorkflowItem) -> Unit = { workflowItem -> transitionToWorkflow(workflowItem) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Lets the device sensor choose the orientation while this screen is shown.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        _binding = WorkflowSelectionFragmentBinding.inflate(inflater, container, false)
        // Must run after inflation, since setupUI reads binding and installs the adapter that
        // setupBindings later casts to.
        setupUI()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBindings()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including a back-stack return from a workflow, so anything held in
        // CheckInOutViewModelStore does not carry over into the next workflow started here.
        CheckInOutViewModelStore.clear()

        (activity as? AppCompatActivity)?.supportActionBar
            ?.setDisplayHomeAsUpEnabled(false)

        // Invalidating on both resume and pause makes the activity rebuild its options menu
        // whenever this screen gains or loses the foreground.
        invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        invalidateOptionsMenu()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun invalidateOptionsMenu() {
        activity?.invalidateOptionsMenu()
    }

    private fun setupUI() {
        (activity as? AppCompatActivity)?.supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.workflow_title)
        }

        binding.run {
            workflowRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
            val workflowItemAdapter = WorkflowAdapter().also {
                it.itemClickListener = itemViewOnClick
            }
            workflowRecyclerView.adapter = workflowItemAdapter

            val version = BuildConfig.VERSION_NAME
            versionTextView.text = getString(R.string.version_text, version)
        }
    }

    private fun setupBindings() {
        workflowSelectionViewModel.workflowItems.observe(viewLifecycleOwner) {
            // The cast relies on setupUI having set a WorkflowAdapter on this RecyclerView.
            val adapter: WorkflowAdapter = binding.workflowRecyclerView.adapter as WorkflowAdapter
            adapter.submitList(it)
        }
        workflowSelectionViewModel.profileLoadingState.observe(viewLifecycleOwner) {
            when (it) {
                // Loading shows the frame with a spinner and hides the message. Success does not
                // touch welcomeFrame, so it stays as the last state left it. Failure hides the
                // whole frame.
                WorkflowSelectionViewModel.ProfileLoadingState.Loading -> {
                    binding.loggedInUserMessage.visibility = View.INVISIBLE
                    binding.welcomeProgressBar.visibility = View.VISIBLE
                    binding.welcomeFrame.visibility = View.VISIBLE
                }
                is WorkflowSelectionViewModel.ProfileLoadingState.Success -> {
                    binding.loggedInUserMessage.text =
                        resources.getString(R.string.logged_in_user_message, it.givenName, it.familyName)
                    binding.loggedInUserMessage.visibility = View.VISIBLE
                    binding.welcomeProgressBar.visibility = View.GONE
                }
                WorkflowSelectionViewModel.ProfileLoadingState.Failure -> {
                    binding.loggedInUserMessage.text = ""
                    binding.loggedInUserMessage.visibility = View.GONE
                    binding.welcomeProgressBar.visibility = View.GONE
                    binding.welcomeFrame.visibility = View.GONE
                }
            }
        }
        // Each true emission, including the replay when the view is recreated, triggers another
        // fetchProfile call.
        mainViewModel.isLoggedIn.observe(viewLifecycleOwner) {
            if (it) { workflowSelectionViewModel.fetchProfile() }
        }
    }

    private fun transitionToWorkflow(item: WorkflowItem) {
        if (checkPermission(item)){
            transitionWithFragment(FragmentHelper.fragmentForIdentifier(item.navigationIdentifier), item.navigationIdentifier)
        }
    }

    private fun hasPermission(permissions: Array<String>) : Boolean = requireContext().hasAllPermissions(*permissions)

    private fun showPermissionsDialog(reason: DialogReason) {
        // Prevents stacking a second dialog if one with this tag is already attached, for example
        // after repeated taps.
        if (parentFragmentManager.findFragmentByTag(PERMISSION_DIALOG_TAG) != null) return
        val permissionRequestBottomDialog: PermissionRequestBottomDialog = PermissionRequestBottomDialog.newInstance(reason)
        permissionRequestBottomDialog.setOnClickListener(object : VerifyDialog.OnClickListener { override fun onClick(which: Int) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val requireActivity = requireActivity()
                // The positive button opens system location settings when location is off; for
                // either missing permission it opens this app's settings page instead.
                if (reason == DialogReason.LOCATION_TURNED_OFF) {
                    requireActivity.startActivity(SettingsNavigator.getLocationSettingsIntent())
                } else {
                    requireActivity.startActivity(SettingsNavigator.getAppSettingsIntent(requireActivity.packageName))
                }
            }
        } })
        permissionRequestBottomDialog.show(parentFragmentManager, PERMISSION_DIALOG_TAG)
    }

    private fun transitionWithFragment(fragment : Fragment, backStackId: NavigationIdentifiers? = null) {
        parentFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .apply {
                // A null identifier adds no back-stack entry. Otherwise the enum name labels the
                // entry, so Back returns to this screen.
                backStackId?.let { addToBackStack(it.name) }
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            }
            .commit()
    }

    /**
     * Checks run in a fixed order and stop at the first failure. With camera and location
     * permission both missing, only the camera dialog appears. An item whose requiredLocation is
     * false passes even with location off. A null item is treated as needing location.
     */
    fun checkPermission(item: WorkflowItem?): Boolean {
        val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return if (!hasPermission(MainViewModel.CAMERA_PERMISSION)) {
            showPermissionsDialog(DialogReason.CAMERA_PERMISSION)
            false
        } else if (!hasPermission(MainViewModel.LOCATION_PERMISSION) && (item == null || item.requiredLocation)) {
            showPermissionsDialog(DialogReason.LOCATION_PERMISSION)
            false
        } else if (!locationManager.isLocationEnabled && (item == null || item.requiredLocation))  {
            showPermissionsDialog(DialogReason.LOCATION_TURNED_OFF)
            false
        } else {
            (parentFragmentManager.findFragmentByTag(PERMISSION_DIALOG_TAG) as? DialogFragment)?.dismiss()
            true
        }
    }

    companion object {
        /**
         * The same tag is used both to find and to show the dialog, which keeps it to a single
         * instance.
         */
        private const val PERMISSION_DIALOG_TAG = "PERMISSION_DIALOG_TAG"
    }
}

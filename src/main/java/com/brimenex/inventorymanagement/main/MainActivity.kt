/*
 * Hosts the app's single fragment container and connects it to MainViewModel. onCreate builds the
 * view binding, restores the offline banner's visibility, subscribes to app-wide foreground events
 * and starts observing the view model. Login state drives what follows: once logged in, the
 * workflow list is added and permissions are checked, while logged out hands off to
 * viewModel.login. Menu items swap fragments onto the back stack or delegate logout to the view
 * model. The process lifecycle observer added in onCreate is removed in onDestroy.
 */
package com.brimenex.inventorymanagement.main

import android.animation.LayoutTransition
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.ActivityMainBinding
import com.brimenex.inventorymanagement.main.MainViewModel.Event
import com.brimenex.inventorymanagement.settings.SettingsFragment
import com.brimenex.inventorymanagement.sync.SyncMainFragment
import com.brimenex.inventorymanagement.workflow.WorkflowSelectionFragment
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Created through MainViewModel.FACTORY and kept across configuration changes, so a recreated
     * activity receives the current LiveData values again.
     */
    private val viewModel: MainViewModel by viewModels { MainViewModel.FACTORY }

    private lateinit var binding: ActivityMainBinding

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        // Animates layout changes in the root, such as the offline banner appearing or
        // disappearing.
        binding.root.layoutTransition = LayoutTransition()

        // Runs only on recreation; if the key is absent, getInt returns 0, which equals
        // View.VISIBLE.
        savedInstanceState?.let { bundle ->
            val bannerVisibility = bundle.getInt(BANNER_VISIBILITY_STATE_KEY)
            binding.offlineBanner.visibility = bannerVisibility
        }

        // Observes the whole process rather than this activity, so ON_START fires when the app as
        // a whole returns to the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

        setContentView(binding.root)
        setSupportActionBar(findViewById(R.id.primaryActionBar))

        setupObservables()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    /**
     * The banner state is written here and read back in onCreate when the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(BANNER_VISIBILITY_STATE_KEY, binding.offlineBanner.visibility)
    }

    private fun setupObservables() {
        viewModel.shouldShowBanner.observe(this) {
            if (it) binding.offlineBanner.show()
            else binding.offlineBanner.hide()
        }

        // A null value means login state is not yet known, so nothing changes and the menu is not
        // rebuilt; otherwise the menu is invalidated so logout and settings visibility follow the
        // new state.
        viewModel.isLoggedIn.observe(this) { isLoggedIn ->
            when (isLoggedIn) {
                true -> {
                    showWorkflowSelectionFragment()
                    checkAppPermissions()
                }
                false -> {
                    viewModel.login(this)
                }
                null -> return@observe
            }
            invalidateOptionsMenu()
        }

        // flowWithLifecycle collects only while the activity is at least STARTED and cancels
        // collection when it stops.
        lifecycleScope.launch {
            viewModel.eventsFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { event ->
                    handleEvent(event)
                }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val syncItem = menu.findItem(R.id.menu_sync)

        // An item with a custom action view does not route taps through the menu, so clicks are
        // forwarded to onOptionsItemSelected by hand.
        syncItem.actionView?.apply {
            setOnClickListener {
                onOptionsItemSelected(syncItem)
            }
        }
        val syncText = syncItem.actionView?.findViewById<TextView>(R.id.syncCountText)
        // Each menu preparation replaces the observer on syncCount bound to this activity's
        // lifecycle, so the sync badge shows the count or blank spaces and hides the item at zero.
        viewModel.syncCount.removeObservers(this)
        viewModel.syncCount.observe(this) {
            syncItem.isVisible = it > 0
            syncText?.text = if (it > 0) it.toString() else "  "
        }
        menu.findItem(R.id.logout).apply {
            // Logout is offered only while the workflow list is showing, and settings is hidden
            // while settings is already open.
            isVisible = isFragmentVisible<WorkflowSelectionFragment>()
        }
        menu.findItem(R.id.menu_settings).apply {
            isVisible = !isFragmentVisible<SettingsFragment>()
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_sync -> {
                // Repeated sync taps while the sync screen is visible would otherwise stack
                // duplicate back-stack entries.
                if (!isFragmentVisible<SyncMainFragment>()) {
                    replaceFragment(SyncMainFragment())
                }
                return true
            }
            R.id.menu_settings -> {
                replaceFragment(SettingsFragment())
                return true
            }
            R.id.logout -> {
                viewModel.logout(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Re-checks permissions and location whenever the app comes back to the foreground while logged in
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when(event) {
            Lifecycle.Event.ON_START -> {
                // Foreground events before login or after logout are ignored.
                if (viewModel.isLoggedIn.value != true) return@LifecycleEventObserver
                checkAndShowPermissionNotification()
            }
            else -> {}
        }
    }

    private fun checkAndShowPermissionNotification() {
        // A missing permission or disabled location services are each enough to prompt the user
        // again.
        if (!viewModel.hasPermissions(this) || !isLocationEnabled()) {
            // Only the workflow list asks again; with another fragment showing, the safe cast
            // yields null and nothing is shown.
            val fragment =
                supportFragmentManager.findFragmentById(R.id.container) as? WorkflowSelectionFragment
            fragment?.checkPermission(null)
        }
    }

    private fun isLocationEnabled(): Boolean {
        // LocationManager.isLocationEnabled requires API level 28 or higher.
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager.isLocationEnabled
    }

    /**
     * Permissions are requested first; the location check runs only when they are already granted.
     */
    private fun checkAppPermissions() {
        if (!viewModel.hasPermissions(this)) {
            permissionRequest.launch(MainViewModel.REQUIRED_PERMISSIONS)
        } else if (!isLocationEnabled()) {
            checkAndShowPermissionNotification()
        }
    }

    private fun handleEvent(event: MainViewModel.Event) {
        when (event) {
            // Close ends the activity; the other events toggle progress or show a message.
            Event.Close -> finish()
            is Event.ShowSnackbar -> showSnackbar(event.text)
            Event.HideProgress -> hideProgress()
            Event.ShowProgress -> showProgress()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The process lifecycle outlives this activity, so the observer is removed here to keep it
        // from acting on a destroyed instance.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
    }

    private fun showWorkflowSelectionFragment() {
        // Skipped when the container already holds a fragment, for example one restored after
        // recreation or left from an earlier true emission. commitNow adds it synchronously so the
        // permission check that follows can find it in the container.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.commitNow {
                add(R.id.container, WorkflowSelectionFragment(), "WorkflowSelectionFragment")
            }
        }
    }

    private fun showProgress() {
        binding.progressView.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        binding.progressView.visibility = View.GONE
    }

    private fun showSnackbar(text: String, length: Int = Snackbar.LENGTH_LONG) {
        Snackbar.make(binding.root, text, length).show()
    }

    /**
     * The reified type parameter permits the `is T` check; isVisible requires the fragment to be
     * added, not hidden and attached to a window.
     */
    private inline fun <reified T: Fragment> isFragmentVisible() = supportFragmentManager.fragments.any { it is T && it.isVisible }

    private fun replaceFragment(fragment: Fragment) {
        // Each replacement is pushed onto the back stack under the fragment's simple class name,
        // so Back returns to the previous screen.
        supportFragmentManager.commit {
            replace(R.id.container, fragment)
            addToBackStack(fragment::class.java.simpleName)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }
    }

    companion object {
        /**
         * Bundle key shared by onSaveInstanceState and onCreate.
         */
        private const val BANNER_VISIBILITY_STATE_KEY = "BannerVisibility"
    }
}

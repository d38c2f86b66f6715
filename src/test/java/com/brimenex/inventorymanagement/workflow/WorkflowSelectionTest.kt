/*
 * Robolectric tests of the workflow selection and facility search screens, hosted in a plain
 * AppCompatActivity that uses the main layout, toolbar and MainViewModel. Each test signs in
 * against the AuthTenant that its test instance started, replaces the container with a fragment,
 * and drains the main looper so that transactions, bindings and broadcasts settle before the
 * assertions. The tests check the greeting, version and six workflow rows. They check that a tap
 * first sends the user through a permission dialog to app or location settings, and only then
 * navigates. They check that connectivity broadcasts switch which rows are clickable, and that
 * choosing a facility opens its destination.
 */
package com.brimenex.inventorymanagement.workflow

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.facilities.FacilitySelectionFragment
import com.brimenex.inventorymanagement.main.MainViewModel
import com.brimenex.inventorymanagement.navigation.FragmentHelper
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.AppTestRunner
import stubs.AuthTenant
import stubs.Browser

@RunWith(AppTestRunner::class)
class WorkflowSelectionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets a tenant started at
     * construction, which stop() ends after the test.
     */
    private val tenant = AuthTenant(0).start()
    private lateinit var activity: AppCompatActivity
    private lateinit var toolbar: Toolbar

    @Before
    fun host() {
        signIn(app, tenant)
        // The theme must be set before setup() drives onCreate, because AppCompat reads it when it
        // builds its decor and the support action bar.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(R.style.Theme_InventoryManagement) }.setup().get()
        activity.setContentView(R.layout.activity_main) // MainActivity's layout: toolbar, container, resultsContainer
        toolbar = activity.findViewById(R.id.primaryActionBar)
        // Making the toolbar the support action bar lets fragment option menus inflate into
        // toolbar.menu, which the facility search test reads.
        activity.setSupportActionBar(toolbar)
        // Creates the model in the activity's ViewModelStore with the same factory, so a later
        // lookup with this activity as owner returns this instance.
        ViewModelProvider(activity, MainViewModel.FACTORY)[MainViewModel::class.java] // as MainActivity makes it
    }

    @After
    fun stop() = tenant.stop()

    private fun show(fragment: androidx.fragment.app.Fragment) {
        // commitNow runs the replace at once; the idle then runs work the fragment posted to the
        // main looper while its view was created.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(): List<ViewHolder> {
        // Robolectric lays out nothing by itself, so the list is measured and laid out by hand;
        // without that, no row is bound and findViewHolderForAdapterPosition gives null, which
        // fails the cast.
        val list = activity.findViewById<RecyclerView>(R.id.workflowRecyclerView).apply { measure(480, 2000); layout(0, 0, 480, 2000) }
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as ViewHolder }
    }

    private fun setOnline(online: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Offline is capabilities with no transport at all; online adds Wi-Fi, both set on the
        // current active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { if (online) shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // The broadcast makes NetworkReceiver re-read connectivity, and the idle delivers it
        // before the caller asserts.
        app.sendBroadcast(Intent(NetworkReceiver.CONNECTIVITY_CHANGE))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listShowsItemsGreetingAndVersion() {
        show(WorkflowSelectionFragment())
        // The greeting is filled in after the first layout, so the test waits for it to be
        // non-empty before comparing the text.
        Browser.idleUntil { activity.findViewById<TextView>(R.id.loggedInUserMessage).text.isNotEmpty() }
        assertEquals("Welcome, Dana Whitfield", activity.findViewById<TextView>(R.id.loggedInUserMessage).text.toString())
        assertEquals("Version 1.10.0", activity.findViewById<TextView>(R.id.versionTextView).text.toString())
        val rows = rows()
        assertEquals(listOf("Assign Barcode", "Inventory Scan", "Vehicle arrival", "Vehicle departure", "Vehicle exercise", "Battery Management"),
            rows.map { it.binding.workflowItemName.text.toString() })
        assertTrue(rows.all { it.binding.imageView.drawable != null })
    }

    @Test
    fun tapChecksCameraAndLocationServiceThenOpensTheWorkflow() {
        show(WorkflowSelectionFragment())
        // Row 0 is Assign Barcode, by the order the first test checks.
        val assign = rows()[0].itemView
        // Clicks confirm in the permission bottom sheet and returns the intent the app then
        // started; nextStartedActivity takes it off the shadow's queue, so each call sees only the
        // newest start.
        fun confirmDialog(): Intent {
            val dialog = activity.supportFragmentManager.findFragmentByTag("PERMISSION_DIALOG_TAG") as PermissionRequestBottomDialog
            dialog.requireView().findViewById<View>(R.id.confirmButton).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(app).nextStartedActivity
        }
        // With no permission granted, the tap shows the dialog, and confirming it opens this
        // package's app details settings.
        assign.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val appSettings = confirmDialog()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.action)
        assertEquals("package:${app.packageName}", appSettings.dataString)

        // With camera and both location permissions granted but location services off, the same
        // tap now leads to location source settings.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setLocationEnabled(false)
        assign.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, confirmDialog().action)

        // With permissions and location both satisfied, a tap on row 1 shows no dialog and goes
        // straight to the InventoryScan fragment, with a back-stack entry of that name.
        shadowOf(locationManager).setLocationEnabled(true)
        rows()[1].itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val manager = activity.supportFragmentManager
        assertNull(manager.findFragmentByTag("PERMISSION_DIALOG_TAG"))
        // Classes are compared, not instances, since the test only asks FragmentHelper which type
        // it maps the identifier to.
        assertEquals(FragmentHelper.fragmentForIdentifier(NavigationIdentifiers.InventoryScan).javaClass, manager.findFragmentById(R.id.container)!!.javaClass)
        assertEquals("InventoryScan", manager.getBackStackEntryAt(0).name)
    }

    @Test
    fun offlineDisablesOnlineItemsAndOnlineEnablesThem() {
        // Connectivity is set before the fragment is shown, so the first binding already sees it
        // as online.
        setOnline(true)
        show(WorkflowSelectionFragment())
        fun enabled() = rows().map { it.itemView.isClickable }
        // Online, the first four rows are clickable and the last two stay unclickable.
        val online = listOf(true, true, true, true, false, false)
        assertEquals(online, enabled())
        setOnline(false) // the adapter diffs off the main thread
        Browser.idleUntil { enabled() == listOf(false, false, false, false, false, false) }
        setOnline(true)
        Browser.idleUntil { enabled() == online }
        // After coming back online, the first row's name is drawn in slate_100.
        assertEquals(activity.getColor(R.color.slate_100), rows()[0].binding.workflowItemName.currentTextColor)
    }

    @Test
    fun facilitySearchShowsRowsAndSearchFieldAndOpensDestination() {
        val facilities = FragmentHelper.fragmentForIdentifier(NavigationIdentifiers.FacilitySearch) as FacilitySelectionFragment
        facilities.arguments = bundleOf(FacilitySelectionFragment.DESTINATION_KEY to NavigationIdentifiers.Assignment.name)
        // commit rather than commitNow, because a transaction with addToBackStack cannot run
        // through commitNow.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, facilities).addToBackStack("FacilitySearch").commit()
        shadowOf(Looper.getMainLooper()).idle()
        // Rebuilding the menu, then idling, inflates the fragment's items into the toolbar so the
        // search item can be found.
        activity.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(toolbar.menu.findItem(R.id.facilitySearch).actionView is SearchView)
        val list = activity.findViewById<RecyclerView>(R.id.facilityRecyclerView).apply { measure(480, 2000); layout(0, 0, 480, 2000) }
        assertEquals(5, list.childCount)

        // Choosing the first facility opens the fragment mapped to Assignment, the destination
        // passed in the arguments.
        list.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val manager = activity.supportFragmentManager
        assertEquals(FragmentHelper.fragmentForIdentifier(NavigationIdentifiers.Assignment).javaClass, manager.findFragmentById(R.id.container)!!.javaClass)
        // Only Assignment is left on the stack: the FacilitySearch entry made above is gone, not
        // kept beneath the new screen.
        assertEquals(listOf("Assignment"), (0 until manager.backStackEntryCount).map { manager.getBackStackEntryAt(it).name })
    }
}

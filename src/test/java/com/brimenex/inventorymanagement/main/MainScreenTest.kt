/*
 * Each test signs in against an AuthTenant that is started only for signIn, then builds
 * MainActivity and waits until the user's hub preferences are loaded. The two settings tests open
 * the list from the menu, drive its single switch row and read the stored inventory-validation
 * flag back through the session. The banner test changes the shadow connectivity state and
 * announces it with the receiver's broadcast. Browser.idleUntil is the wait used throughout.
 */
package com.brimenex.inventorymanagement.main

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.network.NetworkReceiver
import com.brimenex.inventorymanagement.settings.SettingsAdapter
import com.brimenex.inventorymanagement.settings.SettingsItem
import com.brimenex.inventorymanagement.signIn
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.pendo.io.Pendo
import stubs.AppTestRunner
import stubs.AuthTenant
import stubs.Browser

/** The signed-in main screen: settings and the offline banner. */
@RunWith(AppTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = AppSession.withInstance(app)
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Started for signIn only and stopped before the activity is built.
        val tenant = AuthTenant(0).start()
        signIn(app, tenant)
        tenant.stop()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both settings tests read and write these preferences, so they must be loaded before any
        // test runs.
        Browser.idleUntil { session.hubPreferences.userPreferences != null }
    }

    private fun openSettings(): SwitchMaterial {
        shadowOf(activity).clickMenuItem(R.id.menu_settings)
        // The list is ready once it shows exactly one row, the switch row whose toggle is
        // returned.
        Browser.idleUntil { activity.findViewById<RecyclerView?>(R.id.settings_list)?.childCount == 1 }
        return activity.findViewById(R.id.toggle)
    }

    @Test
    fun settingsSwitchIsKeptInTheUsersPreferences() {
        openSettings().performClick()
        // Polls the stored flag until the click has been saved.
        Browser.idleUntil { runBlocking { session.hubPreferences.isInventoryValidationEnabled() } }
        // tracked once the save has finished
        Browser.idleUntil { Pendo.trackedEvents.lastOrNull()?.properties == mapOf("switch_state" to "true") }

        // Back closes the settings; reopening binds the switch again from storage, which must now
        // show it on.
        activity.onBackPressedDispatcher.onBackPressed()
        Browser.idleUntil { activity.findViewById<View?>(R.id.settings_list) == null }
        assertTrue(openSettings().isChecked)
    }

    @Test
    fun switchRowShowingAnotherSettingLeavesTheFirstOneAsItWas() {
        val toggle = openSettings() // off
        val list = activity.findViewById<RecyclerView>(R.id.settings_list)
        list.itemAnimator = null // a changed row is bound again in the same holder, as a recycled one is
        (list.adapter as SettingsAdapter).submitList(listOf(SettingsItem.SwitchItem(true, "Other", "", "other_setting")))
        Browser.idleUntil { toggle.isChecked } // the row now shows the other setting, on
        // Fifty idle rounds give any stray save time to run before the flag is checked still off.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertFalse(runBlocking { session.hubPreferences.isInventoryValidationEnabled() })
    }

    @Test
    fun offlineShowsTheBannerAndOnlineHidesIt() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Kept so the online half can restore it.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val banner = activity.findViewById<View>(R.id.offlineBanner)
        connectivity.setActiveNetworkInfo(null)
        // The change is announced by sending the receiver's action explicitly after the shadow
        // state is changed.
        app.sendBroadcast(Intent(NetworkReceiver.CONNECTIVITY_CHANGE))
        Browser.idleUntil { banner.visibility == View.VISIBLE }

        connectivity.setActiveNetworkInfo(online)
        app.sendBroadcast(Intent(NetworkReceiver.CONNECTIVITY_CHANGE))
        Browser.idleUntil { banner.visibility == View.GONE }
    }
}

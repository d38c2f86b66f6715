package com.brimenex.inventorymanagement.sync

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Configuration
import com.brimenex.inventorymanagement.R
import org.robolectric.Robolectric
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.brimenex.inventorymanagement.main.AppSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import com.brimenex.inventorymanagement.signIn
import com.brimenex.inventorymanagement.utils.Props
import stubs.AuthTenant
import stubs.HubServer

/**
 * The hub and tenant stand-ins on free ports with service.host on the hub, a signed-in user, a test
 * WorkManager, and an empty outbox with the app's registrations (emptied again after each test: the
 * sync library's session outlives the test's app).
 */
abstract class SyncTestBase {
    val context: Context = RuntimeEnvironment.getApplication()
    lateinit var appSession: AppSession
    val session get() = appSession.syncSession

    @Before
    fun setUpSync() {
        // Restores the hub's trust in the shared tenant, which a test may have changed, and clears
        // the requests it recorded.
        hub.trustTenant(tenant).clear()
        signIn(context, tenant)
        // Work runs synchronously once started. Constraints still hold it back until runUniqueWork
        // meets them through the test driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        Props.propsFile["service.host"] = hub.baseUrl()
        appSession = AppSession.withInstance(context)
        appSession.registerSyncObjects()
        // Objects left over from an earlier test class are removed too, since the sync session
        // outlives each test's app.
        io { session.allObjects().forEach(session::deleteSyncObject) }
    }

    @After
    fun emptyOutbox() = io { session.allObjects().forEach(session::deleteSyncObject) }

    /** Location permission and a GPS fix, as the scanning workflows need. */
    fun grantLocation() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 4.25; accuracy = 8f })
    }

    /** An activity in the app's theme holding the main layout (container, resultsContainer), as MainActivity hosts the screens. */
    fun startActivity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme must be set before setup() creates the activity, or its AppCompat views
        // inflate without it.
        controller.get().setTheme(R.style.Theme_InventoryManagement)
        return controller.setup().get().apply { setContentView(R.layout.activity_main) }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun until(done: () -> Boolean) {
        // Polls for about five seconds (500 × 10 ms), idling the main looper each time so posted
        // UI work runs.
        repeat(500) { idle(); if (done()) return; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    /** Every text shown under [view]. */
    fun texts(view: View?): String = when (view) {
        is TextView -> view.text.toString() + "\n"
        is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }

    /**
     * Runs on Dispatchers.IO, off the test thread, which Robolectric treats as the main thread.
     */
    fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Lets the unique work run (its network constraint met) and waits until it has finished. */
    fun runUniqueWork(name: String) {
        val workManager = WorkManager.getInstance(context)
        // Exactly one work item must exist under [name]; single() throws otherwise.
        val id = workManager.getWorkInfosForUniqueWork(name).get().single().id
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
        // Waits up to about ten seconds (200 × 50 ms) for the work to reach a finished state.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (workManager.getWorkInfoById(id).get()!!.state.isFinished) return
            Thread.sleep(50)
        }
        error("$name did not finish")
    }

    companion object {
        lateinit var hub: HubServer
        lateinit var tenant: AuthTenant

        @BeforeClass @JvmStatic
        fun startHub() {
            // Port 0 takes a free port, so parallel runs do not collide.
            tenant = AuthTenant(0).start()
            hub = HubServer(0).start() // a free port: other runs on this machine may hold 8089
        }

        @AfterClass @JvmStatic
        fun stopHub() {
            hub.stop()
            tenant.stop()
        }
    }
}

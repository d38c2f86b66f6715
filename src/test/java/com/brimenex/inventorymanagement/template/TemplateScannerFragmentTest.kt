package com.brimenex.inventorymanagement.template

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.navigation.FragmentHelper
import com.brimenex.inventorymanagement.signIn
import com.brimenex.inventorymanagement.template.model.TemplateArguments
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import androidx.recyclerview.widget.RecyclerView
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerArguments
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerFragment
import com.brimenex.inventorymanagement.utils.Props
import com.velsatra.barcodescanlib.ScannerFragment
import java.time.Duration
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
import stubs.AppTestRunner
import stubs.AuthTenant
import stubs.CameraStandIn
import stubs.HubServer

@RunWith(AppTestRunner::class)
class TemplateScannerFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tenant = AuthTenant(0).start()
    private val hub = HubServer(0).trustTenant(tenant).start()
    private lateinit var activity: AppCompatActivity

    @Before
    fun signInWithLocation() {
        Props.propsFile["service.host"] = hub.baseUrl()
        signIn(app, tenant)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 4.25 })
    }

    @After
    fun stop() {
        hub.stop()
        tenant.stop()
    }

    /** Opens [identifier]'s fragment from FragmentHelper, as the workflow list would. */
    private fun open(identifier: NavigationIdentifiers) {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_InventoryManagement)
        activity = controller.setup().get()
        activity.setContentView(R.layout.activity_main)
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, FragmentHelper.fragmentForIdentifier(identifier))
            .addToBackStack(identifier.name).commit()
        idle()
    }

    private val fragment get() = current as TemplateScannerFragment

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun until(condition: () -> Boolean) {
        repeat(500) { if (condition()) return; idle(); Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    private fun read(value: String) =
        CameraStandIn.read(fragment.childFragmentManager.findFragmentById(R.id.inventoryContainer) as ScannerFragment, value, 5)

    private fun texts(view: View?): String = when (view) {
        is TextView -> view.text.toString() + "\n"
        is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }

    private val current get() = activity.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun exerciseStickerShowsTheDetailsThenTheHubsTemplateAndBackAsksBeforeLeaving() {
        open(NavigationIdentifiers.Exercise)
        read("1234567890")
        until { current?.tag == "BarcodeDetailsFragment" }
        assertTrue(hub.requests().single().startsWith("GET /search/barcode/1234567890/exercise?latitude=52.5&longitude=4.25"))
        assertEquals("4T1B11HK8KU123456", activity.findViewById<TextView>(R.id.vinTextView).text.toString())
        activity.findViewById<View>(R.id.primaryButton).performClick()
        until { current is TemplateFragment }
        val template = current!!.requireArguments().getParcelable(TemplateFragment.TEMPLATE_ARG, TemplateArguments::class.java)!!
        assertEquals(101, template.barcodeDetails.response.template!!.id) // the hub's exercise template

        activity.onBackPressedDispatcher.onBackPressed() // on the first group
        until { current!!.childFragmentManager.findFragmentByTag(TemplateFragment.EXIT_TAG) != null }
        val exit = current!!.childFragmentManager.findFragmentByTag(TemplateFragment.EXIT_TAG) as DialogFragment
        exit.dialog!!.findViewById<View>(R.id.secondaryButton).performClick()
        idle()
        assertNull(current)
    }

    @Test
    fun unknownStickerOffersToAssignIt() {
        open(NavigationIdentifiers.Exercise)
        read("9999999999")
        until { texts(activity.findViewById(R.id.resultsContainer)).contains("9999999999 is not assigned to a vehicle") }
        assertTrue(texts(activity.findViewById(R.id.resultsContainer)).contains(app.getString(R.string.inventory_scan_failure_action_assign)))
    }

    @Test
    fun batteryRowsOpenCheckAndChargeAndCheckRefusesAVehicleThatIsNotElectric() {
        open(NavigationIdentifiers.BatteryManagement)
        fun holder(i: Int) = activity.findViewById<RecyclerView>(R.id.batteryTypeRecyclerView)?.findViewHolderForAdapterPosition(i)
        fun row(i: Int) = until { holder(i) != null }.also { holder(i)!!.itemView.performClick() }
        fun scanType() = fragment.requireArguments().getParcelable(TemplateScannerFragment.SCANNER_ARGS, TemplateScannerArguments::class.java)!!.scanType
        row(1)
        until { current is TemplateScannerFragment }
        assertEquals(ScanType.BATTERY_CHARGE, scanType())
        activity.onBackPressedDispatcher.onBackPressed()
        row(0)
        until { current is TemplateScannerFragment }
        assertEquals(ScanType.BATTERY_CHECK, scanType())
        read("1234567890") // GASOLINE
        until { texts(activity.findViewById(R.id.resultsContainer)).contains(app.getString(R.string.ev_incompatible_fuel_type, "1234567890")) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the error closes and scanning resumes
        read("2345678901") // ELECTRIC
        until { current?.tag == "BarcodeDetailsFragment" }
        assertTrue(hub.requests().last().startsWith("GET /search/barcode/2345678901/battery-check?"))
    }
}

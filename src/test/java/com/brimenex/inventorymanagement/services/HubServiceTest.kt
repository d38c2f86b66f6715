package com.brimenex.inventorymanagement.services

import android.net.Uri
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.utils.Props
import com.brimenex.inventorymanagement.vindecoder.DecodeResult
import com.brimenex.inventorymanagement.workflow.WorkflowType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreProvider
import stubs.AuthTenant
import stubs.HubServer

@RunWith(RobolectricTestRunner::class)
class HubServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    // Free ports: other test runs on this machine may hold the configured ones.
    private val tenant = AuthTenant(0).start()
    private val hub = HubServer(0).trustTenant(tenant).start()
    private lateinit var hubService: HubService

    @Before
    fun signIn() {
        // A session left by an earlier test holds that test's application.
        AppSession::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AndroidKeyStoreProvider.install()
        Props.load(context)
        Props.propsFile["service.host"] = hub.baseUrl()
        val account = Auth0(context.getString(R.string.com_auth0_client_id), tenant.domain())
        val redirect = tenant.browse("https://${tenant.domain()}/authorize?response_type=code&client_id=${account.clientId}&redirect_uri=hubdroid://cb")
        val credentials = AuthenticationAPIClient(account).token(Uri.parse(redirect).getQueryParameter("code")!!, "verifier", "hubdroid://cb").execute()
        SecureCredentialsManager(context, AuthenticationAPIClient(account), SharedPreferencesStorage(context)).saveCredentials(credentials)
        hubService = AppSession.withInstance(context).hubService
    }

    @After
    fun stop() {
        hub.stop()
        tenant.stop()
    }

    @Test
    fun knownBarcodeAnswersItsVehicleAndTemplate() = runBlocking<Unit> {
        val response = hubService.getBarcodeDetails("2345678901", WorkflowType.BATTERY_CHECK, Location(40.5, -74.25, 5f))!!
        assertEquals(2, response.messageCode)
        assertEquals("5YJ3E1EA8MF012345", response.vin)
        assertTrue(response.isFuelTypeValid())
        assertTrue(response.template!!.firstGroup.questions.isNotEmpty())
        assertEquals("GET /search/barcode/2345678901/battery-check?latitude=40.5&longitude=-74.25", hub.requests().last())
        assertFalse(hubService.getBarcodeDetails("1234567890", WorkflowType.BATTERY_CHECK)!!.isFuelTypeValid())
    }

    @Test
    fun unknownBarcodeAnswersTheAssignCode() = runBlocking<Unit> {
        val response = hubService.getBarcodeDetails("9999999999", WorkflowType.INVENTORY)!!
        assertEquals(1, response.messageCode)
        assertNull(response.vin)
    }

    @Test
    fun goodVinDecodes() = runBlocking<Unit> {
        assertEquals(DecodeResult.Success("4T1B11HK8KU123456"), hubService.decodeVin("4T1B11HK8KU123456"))
    }

    @Test
    fun badVinFails() = runBlocking<Unit> {
        val result = hubService.decodeVin("4T1B11HK9KU123456") as DecodeResult.Fail
        assertEquals("DECODE_FAILURE", result.reasonCode)
    }

    @Test
    fun tokenTheServerDidNotIssueIsRefused() = runBlocking<Unit> {
        hub.trustTenant(AuthTenant(0))
        assertNull(hubService.getBarcodeDetails("1234567890", WorkflowType.INVENTORY))
        assertEquals(DecodeResult.ServiceFail("4T1B11HK8KU123456"), hubService.decodeVin("4T1B11HK8KU123456"))
    }
}

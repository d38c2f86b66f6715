/*
 * Calls the hub service against the test hub from SyncTestBase. The tests cover barcode lookups
 * per workflow, VIN decoding, and refusal of a token from another tenant. They also cover the
 * Cronet callback that RequestCallback builds when redirects are not followed. The lookups check
 * both the parsed response fields and the exact request path, including the location query.
 */
package com.brimenex.inventorymanagement.services

import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.sync.SyncTestBase
import com.brimenex.inventorymanagement.vindecoder.DecodeResult
import com.brimenex.inventorymanagement.workflow.WorkflowType
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.chromium.net.CronetEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.AppTestRunner
import stubs.AuthTenant

@RunWith(AppTestRunner::class)
class HubServiceTest : SyncTestBase() {
    private val hubService get() = appSession.hubService

    @Test
    fun knownBarcodeAnswersItsVehicleAndTemplate() = runBlocking<Unit> {
        // The location goes out as latitude and longitude query parameters; accuracy 5f does not
        // appear in the path.
        val response = hubService.getBarcodeDetails("2345678901", WorkflowType.BATTERY_CHECK, Location(40.5, -74.25, 5f))!!
        assertEquals(2, response.messageCode)
        assertEquals("5YJ3E1EA8MF012345", response.vin)
        assertTrue(response.isFuelTypeValid())
        assertTrue(response.template!!.firstGroup.questions.isNotEmpty())
        assertEquals("GET /search/barcode/2345678901/battery-check?latitude=40.5&longitude=-74.25", hub.requests().last())
        // The same workflow for the other barcode, without a location, answers a vehicle whose
        // fuel type is not valid.
        assertFalse(hubService.getBarcodeDetails("1234567890", WorkflowType.BATTERY_CHECK)!!.isFuelTypeValid())
    }

    @Test
    fun unknownBarcodeAnswersTheAssignCode() = runBlocking<Unit> {
        val response = hubService.getBarcodeDetails("9999999999", WorkflowType.INVENTORY)!!
        // messageCode 1 and no vin for an unassigned barcode, against 2 for the known one above.
        assertEquals(1, response.messageCode)
        assertNull(response.vin)
    }

    @Test
    fun goodVinDecodes() = runBlocking<Unit> {
        assertEquals(DecodeResult.Success("4T1B11HK8KU123456"), hubService.decodeVin("4T1B11HK8KU123456"))
    }

    @Test
    fun badVinFails() = runBlocking<Unit> {
        // Differs from the good VIN in one character; the answer is a Fail with reason
        // DECODE_FAILURE.
        val result = hubService.decodeVin("4T1B11HK9KU123456") as DecodeResult.Fail
        assertEquals("DECODE_FAILURE", result.reasonCode)
    }

    @Test
    fun tokenTheServerDidNotIssueIsRefused() = runBlocking<Unit> {
        // After trustTenant the service's token is refused: the lookup answers null, and decoding
        // a good VIN gives ServiceFail rather than Fail.
        hub.trustTenant(AuthTenant(0))
        assertNull(hubService.getBarcodeDetails("1234567890", WorkflowType.INVENTORY))
        assertEquals(DecodeResult.ServiceFail("4T1B11HK8KU123456"), hubService.decodeVin("4T1B11HK8KU123456"))
    }

    @Test
    fun callbackThatFollowsNoRedirectReportsAFailure() {
        val failed = CountDownLatch(1)
        val callback = RequestCallback.Builder().followsRedirect(false).onFailure { failed.countDown() }.build()
        // The request goes to the tenant's logout path; with followsRedirect(false) the callback
        // must report a failure within 5 seconds.
        val redirecting = "https://${tenant.domain()}/v2/logout?returnTo=https://${tenant.domain()}/"
        CronetEngine.Builder(context).build().newUrlRequestBuilder(redirecting, callback, Executors.newSingleThreadExecutor()).build().start()
        assertTrue(failed.await(5, TimeUnit.SECONDS))
    }
}

/*
 * Calls the hub service for barcode lookups and VIN decoding. Each request carries a bearer token
 * fetched just before it and runs through the shared Cronet executor. Failures are absorbed rather
 * than thrown: a barcode lookup returns null, and VIN decoding maps missing bodies, unmatched
 * reason codes, HTTP 500 request failures and exceptions to ServiceFail.
 */
package com.brimenex.inventorymanagement.services

import android.util.Log
import com.brimenex.inventorymanagement.AuthenticationClient
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.services.models.BarcodeDetailsResponse
import com.brimenex.inventorymanagement.services.models.VinDecoderResponse
import com.brimenex.inventorymanagement.services.models.VinDecoderResults.Companion.ReasonCodes
import com.brimenex.inventorymanagement.utils.Props
import com.brimenex.inventorymanagement.vindecoder.DecodeResult
import com.brimenex.inventorymanagement.workflow.WorkflowType
import org.chromium.net.CronetException
import java.net.URL

class HubService(
    private val authenticationClient: AuthenticationClient,
    private val requestExecutor: CronetRequestExecutor
) {
    companion object {
        private const val SERVER_ERROR_STATUS_CODE = 500
        private const val TAG = "HubService"
    }

    /**
     * This is read once at construction, and each request URL appends path segments to its string
     * form.
     */
    private val baseUrl = URL(Props.propsFile["service.host"] as? String)
    suspend fun getBarcodeDetails(
        barcode: String,
        workflow: WorkflowType,
        location: Location? = null
    ): BarcodeDetailsResponse? {
        val workflowParam = workflow.value
        // The location is destructured into its first two components. For example, (40.1, -75.2)
        // yields "?latitude=40.1&longitude=-75.2" once prefixed below.
        val locationQuery = location?.let { (latitude, longitude) -> "latitude=$latitude&longitude=$longitude" }
        // The query string is omitted entirely when there is no location
        val queryString = "?${locationQuery ?: ""}".takeIf { it != "?" } ?: ""
        val url = "$baseUrl/search/barcode/$barcode/$workflowParam$queryString"

        return try {
            // The token is fetched inside the try, so failing to obtain it also yields null.
            val accessToken = authenticationClient.getAccessToken()
            val response = requestExecutor.executeRequest<BarcodeDetailsResponse?>(url) { builder ->
                builder.addHeader("Content-type", "application/json")
                    .addHeader("Authorization", "Bearer $accessToken")
            }
            response.responseBody
        } catch (exception: CronetException) {
            Log.e("TAG", "Failed making request: $exception")
            null
        } catch (e: Exception) {
            Log.e("TAG", "failed to parse data: $e")
            null
        }
    }

    suspend fun decodeVin(vin: String): DecodeResult {
        try {
            val url = "$baseUrl/vin-decode/$vin"
            val accessToken = authenticationClient.getAccessToken()
            val response = requestExecutor.executeRequest<VinDecoderResponse?>(url) { builder ->
                builder.addHeader("Content-type", "application/json")
                    .addHeader("Authorization", "Bearer $accessToken")
            }
            val responseBody = response.responseBody
            val httpCode = response.httpStatusCode
            // Missing results give an empty reason, which matches no known code and so ends in
            // ServiceFail.
            if (responseBody != null) {
                val reason = responseBody.results?.reasonCode ?: ""
                decodeResult(reason, vin, httpCode, responseBody)?.let { result ->
                    return result
                }
            }
            return DecodeResult.ServiceFail(vin)
        } catch (e: Exception) {
            Log.e(TAG, "decodeVin: ", e)
            return DecodeResult.ServiceFail(vin)
        }
    }

    private fun decodeResult(reason: String, vin: String, httpCode: Int?, response: VinDecoderResponse): DecodeResult =
        when (reason) {
            ReasonCodes.DECODE_SUCCESS -> DecodeResult.Success(vin)
            // A request failure counts as a service fault only for HTTP 500. For example, 400 or a
            // null code yields Fail with the server's message.
            ReasonCodes.REQUEST_FAILURE -> if (httpCode != null && httpCode == SERVER_ERROR_STATUS_CODE) {
                DecodeResult.ServiceFail(vin)
            } else {
                DecodeResult.Fail(vin, message = response.results?.message, reasonCode = reason)
            }

            ReasonCodes.DECODE_FAILURE -> DecodeResult.Fail(vin, message = response.results?.message, reason)
            else -> DecodeResult.ServiceFail(vin)
        }
}

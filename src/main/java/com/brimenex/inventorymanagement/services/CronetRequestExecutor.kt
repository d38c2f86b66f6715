/*
 * Turns Cronet's callback-based requests into suspend calls. executeRequest lets the caller
 * configure the builder, suspends until the callback from createCallback resumes it with the UTF-8
 * body and response info, then decodes that body as JSON into the caller's type.
 */
package com.brimenex.inventorymanagement.services

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asExecutor
import kotlinx.serialization.json.Json
import org.chromium.net.CronetEngine
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import java.nio.charset.StandardCharsets
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * These properties are public because the public inline functions use them, and Kotlin forbids
 * non-public API inside public inline functions.
 */
class CronetRequestExecutor(
    val json: Json,
    val engine: CronetEngine,
    val dispatcher: CoroutineDispatcher
) {
    /**
     * A Cronet failure is rethrown here on resumption. Decoding runs afterwards, so JSON errors
     * also reach the caller. The block must return the builder that gets built.
     */
    suspend inline fun <reified T> executeRequest(
        url: String,
        crossinline block: (UrlRequest.Builder) -> UrlRequest.Builder
    ): NetworkResponse<T> {
        val (responseString, responseInfo) = suspendCoroutine<Pair<String, UrlResponseInfo?>> { continuation ->
            block(
                engine.newUrlRequestBuilder(
                    url,
                    createCallback(continuation),
                    dispatcher.asExecutor(),
                )
            ).build().start()
        }
        val responseBody = parseResponse<T>(responseString)
        // The status code is null when Cronet supplied no response info.
        return NetworkResponse(responseBody, responseInfo?.httpStatusCode)
    }

    inline fun <reified T> parseResponse(bodyData: String): T {
        return json.decodeFromString<T>(bodyData)
    }

    /**
     * The body is decoded as UTF-8, so non-ASCII characters in a response are kept intact; a
     * null Cronet error still fails the coroutine rather than leaving it suspended.
     */
    fun createCallback(continuation: Continuation<Pair<String, UrlResponseInfo?>>): RequestCallback =
        RequestCallback.Builder()
            .followsRedirect(true)
            .onSucceeded { data, info ->
                continuation.resume(Pair(String(data, StandardCharsets.UTF_8), info))
            }
            .onFailure { error ->
                continuation.resumeWithException(error ?: NullPointerException("Cronet exception is null"))
            }
            .build()
}

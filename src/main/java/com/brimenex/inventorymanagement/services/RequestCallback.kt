/*
 * Collects a Cronet request's response body in memory and hands it to lambdas supplied by the
 * caller. Builder records the redirect policy and the success and failure lambdas, and build
 * copies them into a new callback. Cronet then drives the flow. onResponseStarted allocates one
 * direct buffer, and each onReadCompleted appends the filled chunk to a byte stream and reuses
 * that buffer for the next read. onSucceeded delivers every byte collected. Errors pass the
 * CronetException, while cancellations pass null. The byte stream is never cleared, so it holds
 * one request's body.
 */
package com.brimenex.inventorymanagement.services

import android.util.Log
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.WritableByteChannel
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

class RequestCallback private constructor() : UrlRequest.Callback() {
    companion object {
        private const val TAG = "RequestCallback"
        /**
         * 64 * 1024 = 65,536 bytes, the size of the single buffer reused for every read.
         */
        private const val BYTE_BUFFER_CAPACITY_BYTES = 64 * 1024
    }

    class Builder {
        private var followRedirect = true
        private var onSucceed: ((ByteArray, UrlResponseInfo?) -> Unit)? = null
        private var onFailure: ((CronetException?) -> Unit)? = null

        fun followsRedirect(followsRedirect: Boolean): Builder {
            followRedirect = followsRedirect
            return this
        }

        fun onSucceeded(function: (ByteArray, UrlResponseInfo?) -> Unit): Builder {
            onSucceed = function
            return this
        }

        fun onFailure(function: (CronetException?) -> Unit): Builder {
            onFailure = function
            return this
        }


        /**
         * Copies the builder's current values, so later builder calls do not change a callback
         * already built.
         */
        fun build(): RequestCallback {
            return RequestCallback().apply {
                followsRedirect = followRedirect
                onSucceed = this@Builder.onSucceed
                onFailure = this@Builder.onFailure
            }

        }


    }


    /**
     * Read by onRedirectReceived. Only Builder.build assigns it.
     */
    var followsRedirect = true
        private set

    private val bytesReceived: ByteArrayOutputStream = ByteArrayOutputStream()
    /**
     * Wraps bytesReceived so that ByteBuffer contents can be appended to it directly.
     */
    private val receiveChannel: WritableByteChannel = Channels.newChannel(bytesReceived)

    private var onSucceed: ((ByteArray, UrlResponseInfo?) -> Unit)? = null
    private var onFailure: ((CronetException?) -> Unit)? = null

    override fun onRedirectReceived(
        request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?
    ) {
        // When redirects are not followed, the request is cancelled, and onCanceled reports the
        // failure.
        if (followsRedirect) {
            request?.followRedirect()
        } else {
            request?.cancel()
        }
    }

    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        request?.read(ByteBuffer.allocateDirect(BYTE_BUFFER_CAPACITY_BYTES))
    }

    override fun onReadCompleted(
        request: UrlRequest?, info: UrlResponseInfo?, byteBuffer: ByteBuffer?
    ) {
        if (byteBuffer != null) {
            // Switches the buffer from Cronet's writes to reading: the limit becomes the bytes
            // filled and the position becomes 0, so write copies exactly that chunk.
            byteBuffer.flip()
            receiveChannel.write(byteBuffer)
        }

        // Resets the position to 0 and the limit to capacity, so Cronet can refill the whole
        // buffer.
        byteBuffer?.clear()
        request?.read(byteBuffer)
    }

    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        Log.i(TAG, "Request succeeded")
        // Passes everything accumulated across all reads as one array.
        onSucceed?.let { it(bytesReceived.toByteArray(), info) }
    }

    override fun onFailed(
        request: UrlRequest?, info: UrlResponseInfo?, error: CronetException?
    ) {
        Log.e(TAG, "Failed to process request:", error)
        onFailure?.let { it(error) }
    }

    override fun onCanceled(request: UrlRequest?, info: UrlResponseInfo?) {
        // Null marks a cancellation, such as a refused redirect, as distinct from a Cronet error.
        onFailure?.let { it(null) }
    }
}

package com.brimenex.inventorymanagement.services

import android.util.Log
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink

internal class UploadProvider(private val body: String) : UploadDataProvider() {
    companion object {
        private const val TAG = "UploadProvider"
    }

    override fun getLength(): Long {
        // Must match the number of UTF-8 bytes written in read()
        val length = body.toByteArray(StandardCharsets.UTF_8).size.toLong()
        // The body is encoded once here and again on every read.
        Log.e(TAG, "Length = " + length)
        return length
    }

    override fun rewind(uploadDataSink: UploadDataSink?) {
        Log.e(TAG, "REWIND IS CALLED")
        // Rewinding needs no state because read() always writes the whole body from the start.
        uploadDataSink!!.onRewindSucceeded()
    }

    override fun read(uploadDataSink: UploadDataSink?, byteBuffer: ByteBuffer?) {
        Log.e(TAG, "READ IS CALLED")
        // Writes the whole body in one call, so it must fit in the buffer Cronet provides.
        byteBuffer!!.put(body.toByteArray(StandardCharsets.UTF_8))
        uploadDataSink!!.onReadSucceeded(false)
    }
}

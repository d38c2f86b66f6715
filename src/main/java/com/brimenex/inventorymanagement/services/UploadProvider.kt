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

    private var position = 0
    private val bytes = body.toByteArray(StandardCharsets.UTF_8)

    override fun getLength(): Long {
        // Must match the number of UTF-8 bytes written in read()
        val length = bytes.size.toLong()
        Log.e(TAG, "Length = " + length)
        return length
    }

    override fun rewind(uploadDataSink: UploadDataSink?) {
        Log.e(TAG, "REWIND IS CALLED")
        // The next read() starts again at the beginning of the body.
        position = 0
        uploadDataSink!!.onRewindSucceeded()
    }

    override fun read(uploadDataSink: UploadDataSink?, byteBuffer: ByteBuffer?) {
        Log.e(TAG, "READ IS CALLED")
        // Writes as much of the rest of the body as fits in the buffer Cronet provides.
        val count = minOf(byteBuffer!!.remaining(), bytes.size - position)
        byteBuffer.put(bytes, position, count)
        position += count
        uploadDataSink!!.onReadSucceeded(false)
    }
}

/*
 * Sends debug, info, warning and error messages to the Android log under one shared tag, so all
 * sync output can be filtered together.
 */
package com.brimenex.restsync.utils

import android.util.Log

class SyncLog {

    companion object {

        private const val TAG = "SYNC_LOG"

        fun d(message: String) {
            Log.d(TAG, message)
        }

        fun e(message: String, ex: Throwable? = null) {
            Log.e(TAG, message, ex)
        }

        fun w(message: String) {
            Log.w(TAG, message)
        }

        fun i(message: String) {
            Log.i(TAG, message)
        }
    }
}

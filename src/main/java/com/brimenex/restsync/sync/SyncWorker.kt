/*
 * Runs a sync session for one application id as background work through WorkManager. schedule
 * packs the config into input data and enqueues one unique request that needs a connected network.
 * doWork rebuilds a SyncLib.Config from those keys, gets the session from SyncLib and executes it
 * on the IO dispatcher. getForegroundInfo reads the same keys to build its ongoing notification.
 * The shared syncSession field lets the cancellation branch reach the running session.
 */
package com.brimenex.restsync.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.brimenex.restsync.R
import com.brimenex.restsync.main.SyncLib
import com.brimenex.restsync.main.SyncSession
import com.brimenex.restsync.utils.SyncLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A CoroutineWorker that runs a full sync session for the application id
 * given in its input data.
 */
class SyncWorker(
    private val context: Context,
    params: WorkerParameters
) :
    CoroutineWorker(context, params) {

    /**
     * Set only once doWork has created a session; it stays null when no application id was given,
     * so the cancellation branch then has nothing to notify.
     */
    private var syncSession: SyncSession? = null

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.IO) {
                SyncLog.d("Worker starts")
                // Without the APP_ID key the let block is skipped, no session runs and the worker
                // still reports success.
                inputData.getString(APP_ID_PARAM)?.let {
                    val config = SyncLib.Config(
                        applicationId = it,
                        notificationIconId = inputData.getInt(NOTIFICATION_ICON_PARAM, 0),
                        notificationTitle = inputData.getString(NOTIFICATION_TITLE_PARAM) ?: ""
                    )
                    // Stored in the field before executing so the catch block can still reach the
                    // session if the run is cancelled.
                    syncSession = SyncLib.instance.sessionForAppId(context, config)
                    syncSession?.executeSession()
                }

                SyncLog.d("Worker success")
                Result.success()
            }
        } catch (e: CancellationException) {
            // A cancelled run ends as a failure, after the session is told its network operation
            // has ended.
            SyncLog.e("Worker cancelled", e)
            syncSession?.endedNetworkOperation()
            Result.failure()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel =
            NotificationChannel(
                context.getString(R.string.sync_worker_notification_channel_id),
                context.getString(R.string.sync_worker_notification_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )

        notificationManager.createNotificationChannel(channel)
        val title = inputData.getString(NOTIFICATION_TITLE_PARAM) ?: ""
        val notification =
            NotificationCompat.Builder(context, channel.id).setOngoing(true).setSmallIcon(
                inputData.getInt(
                    NOTIFICATION_ICON_PARAM, 0
                )
            )
                .setTicker(title)
                .setContentTitle(title).build()
        return ForegroundInfo(NOTIFICATION_ID, notification)
    }

    companion object {

        /**
         * A fixed id, so every run reuses the same notification slot.
         */
        private const val NOTIFICATION_ID = 1
        private const val APP_ID_PARAM = "APP_ID"
        private const val NOTIFICATION_ICON_PARAM = "NOTIFICATION_ICON_ID"
        private const val NOTIFICATION_TITLE_PARAM = "NOTIFICATION_TITLE"

        fun schedule(context: Context, config: SyncLib.Config) {
            val instance = WorkManager.getInstance(context)

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // These keys must match the ones that doWork and getForegroundInfo read back.
            val data = workDataOf(
                APP_ID_PARAM to config.applicationId,
                NOTIFICATION_ICON_PARAM to config.notificationIconId,
                NOTIFICATION_TITLE_PARAM to config.notificationTitle
            )

            // When the expedited quota is used up, the request runs as ordinary work instead of
            // being dropped.
            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setInputData(data)
                .setConstraints(constraints)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            // With KEEP, scheduling while a SyncWorker request is still pending or running keeps
            // the existing one and drops the new request, even if its config differs.
            instance.enqueueUniqueWork(
                "SyncWorker",
                ExistingWorkPolicy.KEEP,
                request
            )
        }
    }
}

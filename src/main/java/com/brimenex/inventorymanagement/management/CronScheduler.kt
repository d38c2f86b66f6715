/*
 * Enqueues the cleanup worker to run once a day under a single unique name.
 */
package com.brimenex.inventorymanagement.management

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.time.Duration

class CronScheduler(context: Context) {

    private val workManager = WorkManager.getInstance(context)

    fun schedule() {
        val dailyRequest = PeriodicWorkRequest.Builder(CleanupWorker::class.java, Duration.ofDays(1), )
            .build()
        // KEEP leaves any existing work with this name in place, so repeated calls don't restart
        // the daily period.
        workManager.enqueueUniquePeriodicWork("CleanupWorker", ExistingPeriodicWorkPolicy.KEEP, dailyRequest)
    }

}

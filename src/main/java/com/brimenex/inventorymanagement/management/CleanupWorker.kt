/*
 * Deletes sync objects and images older than a day count and reports what was removed. doWork runs
 * the sync-object cleanup first, then the image cleanup over two directories, and returns removed
 * object ids and absolute file paths in the output Data under the companion keys; any exception
 * fails the run with no output.
 */
package com.brimenex.inventorymanagement.management

import android.content.Context

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.brimenex.inventorymanagement.files.FilesHelper
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.template.TemplateViewModel
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.restsync.models.SyncObject

import java.nio.file.Path

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class CleanupWorker(appContext: Context, params: WorkerParameters) :
    Worker(appContext, params) {
    private val filesHelper = FilesHelper(appContext)

    override fun doWork(): Result {

        // Falls back to 30 when the key is absent or holds a non-Long value such as an Int; the
        // request built by CronScheduler sets no input data, so it uses 30.
        val cleanupDays = inputData.keyValueMap["numberDays"] as? Long ?: 30L
        return try {
            // Blocks this worker thread until both cleanups finish; deletions already made stay in
            // place if a later step throws.
            val dataSet: MutableMap<String, List<String>> = runBlocking {
                withContext(Dispatchers.Default) {
                    mutableMapOf(
                        OUTPUT_KEY_SYNC_ITEMS to cleanupSyncObjectsByDays(cleanupDays),
                        OUTPUT_KEY_IMAGES to cleanupImagesByDays(
                            cleanupDays,
                            listOf(
                                TemplateViewModel.IMAGES_DIR,
                                Constants.SCAN_IMAGES_DIRECTORY
                            )
                        )
                    )
                }
            }
            // The lists become String arrays because Data stores arrays, not lists.
            Result.success(Data(dataSet.mapValues { it.value.toTypedArray() }))
        } catch (e: Exception) {
            Result.failure()
        }
    }

    suspend fun cleanupSyncObjectsByDays(
        numberDays: Long,
    ): List<String> {
        val session =
            AppSession.withInstance(applicationContext).syncSession
        val staleObjects = session.fetchStaleByDays(numberDays)
        val removedItems = mutableListOf<String>()
        // An id is recorded only after its delete call returns.
        staleObjects.forEach { syncObject: SyncObject ->
            session.deleteSyncObject(syncObject)
            removedItems.add(syncObject.objectId)

        }
        return removedItems
    }

    private suspend fun cleanupImagesByDays(
        numberDays: Long,
        imageDirs: List<String>
    ): List<String> {
        // Removed paths from all directories are concatenated in directory order.
        return imageDirs.flatMap { dir: String ->
            cleanupImagesByDays(numberDays, dir)
        }
    }

    private suspend fun cleanupImagesByDays(
        numberDays: Long,
        dirRelativePath: String
    ): List<String> {
        val removedItems = filesHelper.removeStaleImages(numberDays, dirRelativePath)
        return removedItems.map { removedFile: Path ->
            removedFile.toAbsolutePath().toString()
        }
    }

    companion object {
        const val OUTPUT_KEY_SYNC_ITEMS = "sync_items"
        const val OUTPUT_KEY_IMAGES = "images"
    }

}

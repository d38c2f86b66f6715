/*
 * Tests storage upkeep and the edges of the sync layer against the hub and outbox that
 * SyncTestBase prepares: the daily cleanup job, moving images to external storage, how the service
 * client builds form bodies and reads error codes, and the upgrade of a version 1 database. Each
 * test builds its input directly as outbox rows, files on disk or a raw SQLite table. It then runs
 * the real code once and checks both what that code returns and what remains on disk or in the
 * database.
 */
package com.brimenex.inventorymanagement.sync

import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestWorkerBuilder
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.files.FilesHelper
import com.brimenex.inventorymanagement.management.CleanupWorker
import com.brimenex.inventorymanagement.management.CronScheduler
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.network.BaseServiceClient
import com.brimenex.restsync.network.ServiceCallContentType
import com.brimenex.restsync.network.ServiceCallMethod
import com.brimenex.restsync.network.ServiceCallResult
import com.brimenex.restsync.persistence.SyncPersistence
import java.io.File
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.AppTestRunner

@RunWith(AppTestRunner::class)
class CleanupAndStorageTest : SyncTestBase() {
    @Test
    fun dailyCleanupRemovesObjectsAndImagesOlderThanTheLimit() {
        CronScheduler(context).schedule()
        // single() fails the test if scheduling enqueued no unique work under this name, or more
        // than one.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("CleanupWorker").get().single()
        assertEquals(TimeUnit.DAYS.toMillis(1), work.periodicityInfo!!.repeatIntervalMillis)
        // The outbox row and the image share this timestamp, so both fall on the old side of the
        // cleanup, while everything created now stays on the young side.
        val fortyDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40)
        val old = SyncObject(registrationId = "Scan", document = "{}").apply { createdAt = Date(fortyDaysAgo) }
        // Two rows go in: the one dated forty days back should be removed, and the fresh one
        // should remain, which the final count of 1 checks.
        io { session.saveSyncObjects(listOf(old, SyncObject(registrationId = "Scan", document = "{}"))) }
        // getImagesDir suspends, so runBlocking waits for it here; the images sit in a templates
        // subfolder of that directory.
        val dir = runBlocking { FilesHelper(context).getImagesDir() }.resolve("templates").toFile().apply { mkdirs() }
        // The file is aged through its modification time, the same forty days as the old row.
        val oldImage = File(dir, "old.jpg").apply { writeText("x"); setLastModified(fortyDaysAgo) }
        val newImage = File(dir, "new.jpg").apply { writeText("x") }

        // doWork runs synchronously on this thread, and the cast fails the test unless the worker
        // returned Success; its output data lists the removed object ids and image paths.
        val output = TestWorkerBuilder.from(context, CleanupWorker::class.java, Executors.newSingleThreadExecutor()).build().doWork()
            .let { (it as ListenableWorker.Result.Success).outputData }
        assertEquals(listOf(old.objectId), output.getStringArray(CleanupWorker.OUTPUT_KEY_SYNC_ITEMS)!!.toList())
        assertEquals(listOf(oldImage.absolutePath), output.getStringArray(CleanupWorker.OUTPUT_KEY_IMAGES)!!.toList())
        assertTrue(newImage.exists())
        assertEquals(1, io { session.allObjects() }.size)
    }

    @Test
    fun imageThatFailsToMoveToExternalStorageIsKept() {
        // The internal images folder, named by the images_dir resource under filesDir, where the
        // images exist before getImagesDir runs.
        val internal = File(context.filesDir, context.getString(R.string.images_dir)).apply { mkdirs() }
        File(internal, "a.jpg").writeText("a")
        val failing = File(internal, "b.jpg").apply { writeText("b") }
        // A non-empty folder where b.jpg would go makes its move fail.
        File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "b.jpg/x").apply { parentFile!!.mkdirs(); writeText("x") }

        // Calling getImagesDir carries out the move, so a.jpg must then be readable from the
        // returned directory.
        val dir = runBlocking { FilesHelper(context).getImagesDir() }
        assertEquals("a", dir.resolve("a.jpg").toFile().readText())
        // b.jpg could not be moved, so it is still in the internal folder with its content.
        assertEquals("b", failing.readText())
    }

    @Test
    fun clientReadsCreatedBadRequestAndServerErrorAndTrimsFormBodies() {
        val client = BaseServiceClient()
        // Posts to the hub's /form path with token t0k; retryDelay = 0 lets any retries run
        // without waiting.
        fun post(data: Any, type: ServiceCallContentType) = runBlocking {
            client.makeServiceCall(Uri.parse("${hub.baseUrl()}/form"), "t0k", ServiceCallMethod.POST(data, type), retryDelay = 0)
        }
        // The map is form-encoded in its iteration order, so the body read back is a=1&b=2.
        assertEquals(ServiceCallResult.Success, post(mapOf("a" to "1", "b" to "2"), ServiceCallContentType.FormUrlEncoded))
        assertEquals("a=1&b=2", String(hub.received("/form").single().body))
        // The token is sent in the Authorization header as a Bearer value.
        assertEquals("Bearer t0k", hub.received("/form").single().authorization)
        // The hub now answers with 400, and the client returns an Error carrying that code rather
        // than Success.
        hub.failNext(400, 2)
        assertEquals(400, (post("{}", ServiceCallContentType.JSON) as ServiceCallResult.Error).responseCode)
        // The same check for a server error, code 500.
        hub.failNext(500, 2)
        assertEquals(500, (post("{}", ServiceCallContentType.JSON) as ServiceCallResult.Error).responseCode)
    }

    @Test
    fun version1DatabaseMigratesToVersion3() {
        // Removes any database left by an earlier test, so the hand-built version 1 file is what
        // SyncPersistence opens.
        context.deleteDatabase("RestSync.db")
        // Creates the SyncObject table without the fileParts and syncGroup columns, then adds one
        // row for application 'app'.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("RestSync.db"), null).use { db ->
            db.execSQL("CREATE TABLE SyncObject (objectId TEXT NOT NULL, registrationId TEXT NOT NULL, document TEXT NOT NULL, failedAttempts INTEGER NOT NULL, lastFailedAttempt INTEGER, createdAt INTEGER NOT NULL, failedMessage TEXT, status TEXT NOT NULL, applicationId TEXT NOT NULL, PRIMARY KEY(objectId))")
            db.execSQL("INSERT INTO SyncObject VALUES ('o1', 'Scan', '{}', 0, NULL, 1, NULL, 'PENDING', 'app')")
            // Marking the file as version 1 makes the persistence layer upgrade it on open.
            db.version = 1
        }
        // getAll("app") matches the applicationId of the inserted row.
        val row = io { SyncPersistence(context).getAll("app") }.single()
        // The row survives the upgrade, and the columns the upgrade adds come back null for it.
        assertEquals(listOf("o1", null, null), listOf(row.objectId, row.fileParts, row.syncGroup))
    }
}

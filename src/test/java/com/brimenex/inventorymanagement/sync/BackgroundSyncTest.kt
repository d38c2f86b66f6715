/*
 * Tests the sync queue in the shared session. Objects are saved as SyncObject rows, sync() runs
 * one pass of executeSession, and the hub records what it received per path. A success deletes the
 * row and its files, and a 400 drops the object. A 500 marks the row FAILED and counts the
 * attempt; failed rows are sent again only after a manual retry, or when due and under the attempt
 * limit. Nothing is sent while offline, and within a sync group a lower priority waits for a
 * higher one. One test goes through the unique work named SyncWorker instead of calling the
 * session.
 */
package com.brimenex.inventorymanagement.sync

import android.net.ConnectivityManager
import android.net.Uri
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.restsync.models.FilePart
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.models.SyncStatus
import com.brimenex.restsync.network.BaseServiceClient
import com.brimenex.restsync.network.ServiceCallContentType
import com.brimenex.restsync.network.ServiceCallMethod
import java.io.File
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.AppTestRunner

@RunWith(AppTestRunner::class)
class BackgroundSyncTest : SyncTestBase() {
    private fun sync() = io { session.executeSession() }
    private fun save(obj: SyncObject) = io { session.saveSyncObject(obj) }
    private fun row() = io { session.allObjects() }.single()

    @Test
    fun savedScanIsPostedByTheSyncWorker() {
        // Saved through the app session, which queues it as a document the worker posts to
        // /sync/scans.
        runBlocking { appSession.save(BarcodeScan(barcode = "STK100", scanType = ScanType.INVENTORY)) }
        runUniqueWork("SyncWorker")
        val scan = hub.received("/sync/scans").single()
        assertTrue(scan.contentType.startsWith("application/json"))
        assertEquals("STK100", (scan.json as Map<*, *>)["barcode"])
        // The row is gone once the post has succeeded.
        assertTrue(io { session.allObjects() }.isEmpty())
    }

    @Test
    fun objectWithFilesGoesMultipartAndSuccessDeletesRowAndFiles() {
        val photo = File(context.filesDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The file part gives a path and the multipart part name image; the document itself is
        // sent as the JSON part.
        save(SyncObject(registrationId = "TemplateImages", document = """{"scanId":"s1"}""", fileParts = listOf(FilePart(photo.path, "image"))))
        sync()
        val upload = hub.received("/sync/template-images").single()
        assertEquals(mapOf("scanId" to "s1"), upload.json)
        assertEquals(listOf<Byte>(1, 2, 3), upload.part("image").data.toList())
        // The photo is deleted along with the row once the upload succeeds.
        assertFalse(photo.exists())
        assertTrue(io { session.allObjects() }.isEmpty())
    }

    @Test
    fun badRequestDropsTheObject() {
        // With failNext(400, 2) set before the save, the row is gone after one pass instead of
        // being marked FAILED.
        hub.failNext(400, 2)
        save(SyncObject(registrationId = "EventLog", document = "{}"))
        sync()
        assertTrue(io { session.allObjects() }.isEmpty())
    }

    @Test
    fun serverErrorMarksFailedAndCountsUntilRetried() {
        hub.failNext(500, 2)
        save(SyncObject(registrationId = "Scan", document = "{}"))
        sync()
        // One 500 leaves the row FAILED with failedAttempts 1, counted by failedObjectsCount.
        assertEquals(SyncStatus.FAILED, row().status)
        assertEquals(1, row().failedAttempts)
        assertEquals(1, io { session.failedObjectsCount() })
        sync() // failed an instant ago: not due for an automatic retry
        assertTrue(hub.received("/sync/scans").isEmpty())
        // retryFailedObjects moves the row back to PENDING, and the next pass posts it at once.
        io { session.retryFailedObjects() }
        assertEquals(SyncStatus.PENDING, row().status)
        sync()
        assertEquals(1, hub.received("/sync/scans").size)
    }

    @Test
    fun failedObjectsAreRetriedOnlyWhenDueAndBelowTheLimit() {
        // 7_200_000 ms is two hours; the soon row below failed 600_000 ms, ten minutes, ago.
        val twoHoursAgo = Date(System.currentTimeMillis() - 7_200_000)
        fun failed(doc: String, attempts: Int, last: Date) =
            save(SyncObject(registrationId = "Scan", document = doc, failedAttempts = attempts, lastFailedAttempt = last).apply { status = SyncStatus.FAILED })
        // Of the three rows only due is posted: due has 9 attempts two hours back, limit has 10,
        // and soon failed too recently.
        failed("""{"n":"due"}""", 9, twoHoursAgo)
        failed("""{"n":"limit"}""", 10, twoHoursAgo)
        failed("""{"n":"soon"}""", 1, Date(System.currentTimeMillis() - 600_000))
        sync()
        assertEquals(listOf(mapOf("n" to "due")), hub.received("/sync/scans").map { it.json })
    }

    @Test
    fun failureWhileOfflineIsNotResentInTheSamePass() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Empty capabilities on the active network make the device look offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        hub.failNext(500, 2)
        save(SyncObject(registrationId = "Scan", document = "{}").apply { status = SyncStatus.FAILED })
        sync()
        // Still FAILED with 0 attempts and nothing received: the offline pass neither sends nor
        // counts an attempt.
        assertEquals(SyncStatus.FAILED, row().status)
        assertEquals(0, row().failedAttempts)
        assertTrue(hub.received("/sync/scans").isEmpty())
    }

    @Test
    fun listOfMapsIsPostedAsAnArrayOfObjects() {
        val list = listOf(mapOf("barcode" to "STK1"), mapOf("barcode" to "STK2"))
        // The client is called directly with a list body; the hub must receive a JSON array of the
        // two objects in order.
        io { BaseServiceClient().makeServiceCall(Uri.parse(hub.baseUrl() + "/sync/scans"), null, ServiceCallMethod.POST(list, ServiceCallContentType.JSON)) }
        assertEquals(list, hub.received("/sync/scans").single().json)
    }

    @Test
    fun lowerPriorityOfAGroupWaitsForTheHigher() {
        hub.failNext(500, 2)
        // Both rows are in group scan-1, with TemplatePayload at priority 1 and TemplateImages at
        // 0; while the higher one fails, the images are never posted, yet both rows end FAILED.
        save(SyncObject(registrationId = "TemplatePayload", document = "{}", syncGroup = "scan-1", syncGroupPriority = 1))
        save(SyncObject(registrationId = "TemplateImages", document = "{}", syncGroup = "scan-1", syncGroupPriority = 0))
        sync()
        assertTrue(hub.received("/sync/template-images").isEmpty())
        assertEquals(listOf(SyncStatus.FAILED, SyncStatus.FAILED), io { session.allObjects() }.map { it.status })
    }
}

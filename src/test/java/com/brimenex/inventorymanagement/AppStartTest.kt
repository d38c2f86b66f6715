/*
 * Starts the application under the test runner and checks what startup wired: the application
 * class, a service host pointing at the local stub, a device id, the analytics key, the sync
 * outbox's registered types and the scheduled cleanup work.
 */
package com.brimenex.inventorymanagement

import androidx.work.WorkManager
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.inventorymanagement.utils.Props
import com.brimenex.restsync.models.SyncObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import sdk.pendo.io.Pendo
import stubs.AppTestRunner

@RunWith(AppTestRunner::class)
class AppStartTest {
    @Test
    fun startRunsTheAppWiring() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is InventoryManagementApplication)
        assertEquals("http://localhost:8089", Props.propsFile["service.host"])
        assertNotEquals("unknown", Constants.DEVICE_ID)
        assertEquals("local-app-key", Pendo.appKey)
        // Only objects of registered types count as pending.
        val sync = AppSession.withInstance(app).syncSession
        runBlocking(Dispatchers.IO) {
            (AppSession.SYNC_PATHS.keys + "Unregistered").forEach { sync.saveSyncObject(SyncObject(registrationId = it, document = "{}")) }
        }
        // With keys A and B plus "Unregistered" saved, pendingObjects must yield exactly {A, B}.
        // The extra object is stored but never counted as pending.
        assertEquals(AppSession.SYNC_PATHS.keys, sync.pendingObjects().map { it.registrationId }.toSet())
        runBlocking(Dispatchers.IO) { sync.allObjects().forEach(sync::deleteSyncObject) } // the outbox outlives the test's app
        // Unique work named CleanupWorker exists exactly once, so startup enqueued it a single
        // time.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("CleanupWorker").get().size)
    }
}

/*
 * Drives the sync screen: outbox rows are saved straight into the session, SyncMainFragment is
 * shown in the test activity, and its list rows and retry button are checked against the session's
 * counts. A second test checks that a listener removed twice is no longer in the session's list
 * and that the extra removal does not throw.
 */
package com.brimenex.inventorymanagement.sync

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.restsync.main.SyncSession
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.models.SyncStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import stubs.AppTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class SyncScreenTest : SyncTestBase() {
    /**
     * An outbox row whose document is a serialized inventory BarcodeScan; the status is set after
     * construction, since the constructor call does not pass it.
     */
    private fun scan(barcode: String, status: SyncStatus) = SyncObject(registrationId = "Scan",
        document = appSession.json.encodeToString(BarcodeScan.serializer(), BarcodeScan(barcode = barcode, scanType = ScanType.INVENTORY))
    ).apply { this.status = status }

    @Test
    fun listsObjectsWithTheirStatusAndRetriesFailedOnes() {
        io { session.saveSyncObjects(listOf(scan("STK1", SyncStatus.PENDING), scan("STK2", SyncStatus.FAILED))) }
        assertEquals(2, io { session.pendingObjectsCount() + session.failedObjectsCount() }) // the badge's count
        val activity = startActivity()
        // commitNow attaches the fragment at once, before the looper is drained.
        activity.supportFragmentManager.beginTransaction().add(R.id.container, SyncMainFragment()).commitNow()
        // Runs the work posted to the main looper, such as loading the rows into the list.
        shadowOf(Looper.getMainLooper()).idle()
        // Measuring and laying out by hand makes the RecyclerView create its view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(480, 800); layout(0, 0, 480, 800) }
        val rows = (0 until list.adapter!!.itemCount).map { (list.findViewHolderForAdapterPosition(it) as SyncItemView).binding }
        // The rows are compared as a set, so the order of the list is not checked.
        assertEquals(setOf("STK1", "STK2"), rows.map { it.statusDetails.text.toString() }.toSet())
        assertEquals(listOf("Inventory", "Inventory"), rows.map { it.syncStatusName.text.toString() })

        // The button resets failed objects; the reset finishes off the main thread, so the failed
        // count is polled.
        activity.findViewById<View>(R.id.fabButton).performClick()
        // Up to 100 rounds 50 ms apart, about five seconds, draining the main looper before each
        // read.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (io { session.failedObjectsCount() } == 0) return
            Thread.sleep(50)
        }
        // Reached only if the failed count never fell to zero.
        error("failed object was not reset")
    }

    @Test
    fun removingAListenerThatIsNoLongerRegisteredIsIgnored() {
        val listener = object : SyncSession.SyncListener {
            override fun pendingObjectAdded() {}
            override fun staleObjectRemoved() {}
            override fun startedNetworkOperation() {}
            override fun endedNetworkOperation() {}
            override fun successfullySynced(syncObject: SyncObject) {}
            override fun failedToSync(syncObject: SyncObject, reason: String) {}
        }
        session.addListener(listener)
        session.removeListener(listener)
        // This second call removes a listener that is no longer registered.
        session.removeListener(listener)
        // The lookup is by identity, so only this exact object counts.
        assertEquals(null, session.listeners.find { it === listener })
    }
}

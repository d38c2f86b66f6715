package com.brimenex.inventorymanagement

import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.inventorymanagement.utils.Props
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
        assertTrue(RuntimeEnvironment.getApplication() is InventoryManagementApplication)
        assertEquals("http://localhost:8089", Props.propsFile["service.host"])
        assertNotEquals("unknown", Constants.DEVICE_ID)
        assertEquals("local-app-key", Pendo.appKey)
    }
}

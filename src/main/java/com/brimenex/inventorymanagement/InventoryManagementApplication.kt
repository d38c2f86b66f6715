package com.brimenex.inventorymanagement

import android.app.Application
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.inventorymanagement.utils.Props
import sdk.pendo.io.Pendo
import java.util.UUID

class InventoryManagementApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Settings first: AppSession's services read service.host when they are built.
        Props.load(this)
        Constants.DEVICE_ID = installationId()
        Pendo.setup(this, Props.get<String>("pendo.app.key"), null, null)
        AppSession.withInstance(this)
    }

    /** One id per installation, kept in the app's preferences. */
    private fun installationId(): String {
        val prefs = getSharedPreferences("installation", MODE_PRIVATE)
        return prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }
}

package com.brimenex.inventorymanagement.workflow

import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Intents for the device settings screens the permission dialog sends the user to.
 */
object SettingsNavigator {
    fun getLocationSettingsIntent(): Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

    /**
     * The package URI picks whose details page opens, so pass this app's own package name.
     */
    fun getAppSettingsIntent(packageName: String): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
}

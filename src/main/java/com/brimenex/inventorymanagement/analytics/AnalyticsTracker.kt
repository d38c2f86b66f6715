/*
 * Wraps the Pendo SDK so callers can start, tag and end analytics sessions without calling it
 * directly. Authorized and anonymous starts both go through startSession, which fills in the fixed
 * account id and empty data maps. trackEvent passes events on unchanged.
 */
package com.brimenex.inventorymanagement.analytics

import com.brimenex.inventorymanagement.BuildConfig
import com.brimenex.inventorymanagement.persistence.entities.UserInfo
import com.brimenex.inventorymanagement.utils.Constants
import sdk.pendo.io.Pendo

class AnalyticsTracker {
    object Attributes {
        const val SWITCH_STATE = "switch_state"
    }

    companion object {
        private const val ACCOUNT_ID = "Brimenex"
    }

    fun trackEvent(key: String, properties: Map<String, String>) {
        Pendo.track(key, properties)
    }

    fun startAuthorizedSession(userInfo: UserInfo) {
        // Non-prod builds get a suffix to keep their visitors separate from production ones: user
        // id 42 on a debug build becomes "42-debug", while on prod it stays "42".
        val buildSuffix = if (BuildConfig.BUILD_TYPE == "prod") {
            ""
        } else {
            "-${BuildConfig.BUILD_TYPE}"
        }
        startSession(
            "${userInfo.userId}$buildSuffix",
            visitorData = mapOf(
                "firstName" to userInfo.firstName,
                "lastName" to userInfo.lastName,
                "email" to userInfo.email,
                "deviceId" to Constants.DEVICE_ID
            )
        )
    }

    fun startAnonymousSession() {
        // Without a user, the device id serves as the visitor id, with no visitor or account data.
        startSession(Constants.DEVICE_ID)
    }

    fun endSession() {
        Pendo.endSession()
    }

    private fun startSession(
        visitorId: String,
        accountId: String = ACCOUNT_ID,
        visitorData: Map<String, String?> = emptyMap(),
        accountData: Map<String, String> = emptyMap(),
    ) {
        Pendo.startSession(visitorId, accountId, visitorData, accountData)
    }
}

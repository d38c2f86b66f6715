/*
 * Holds a registration id, base URL, pending-visibility flag and an optional per-object handler.
 */
package com.brimenex.restsync.main

import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.sync.ConnectionSetup
import java.net.URL

class SyncRegistration(
    var registrationId: String,
    var baseUrl: URL,
    val showInPending: Boolean = true,
    val handler: ((ConnectionSetup, SyncObject) -> Unit)? = null
)

package com.brimenex.inventorymanagement.sync

/**
 * A data schema to identify objects to sync with the backend server.
 */
object SyncRegistrationID {
    /**
     * Registration names used as keys; renaming one would stop matching any records already stored
     * under the old name.
     */
    const val scan = "Scan"
    const val eventLog = "EventLog"
    const val templatePayload = "TemplatePayload"
    const val templateImages = "TemplateImages"
}

/*
 * The two states of a stored object: waiting to sync, or failed.
 */
package com.brimenex.restsync.models

enum class SyncStatus {
    PENDING,
    FAILED;
}

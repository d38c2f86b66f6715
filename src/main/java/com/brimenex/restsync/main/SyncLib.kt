/*
 * Keeps one sync session per application id for the whole process. All sessions share a single
 * SyncPersistence, which is created from the application context on the first call. Each new
 * session gets its own NetworkManager, SyncThreadPool and SyncManager, all wired to that shared
 * persistence.
 */
package com.brimenex.restsync.main

import android.content.Context
import android.net.ConnectivityManager
import com.brimenex.restsync.network.NetworkManager
import com.brimenex.restsync.persistence.SyncPersistence
import com.brimenex.restsync.sync.SyncManager
import com.brimenex.restsync.sync.SyncThreadPool

class SyncLib private constructor() {

    companion object {
        val instance: SyncLib = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE = SyncLib()
    }

    data class Config(val applicationId: String, val notificationIconId: Int, val notificationTitle: String)

    private val sessions = HashSet<InternalSyncSession>()
    private lateinit var syncPersistence: SyncPersistence

    /**
     * Synchronized so that concurrent callers cannot create two sessions for one id or initialize
     * the persistence twice.
     */
    @Synchronized
    fun sessionForAppId(context: Context, config: Config): SyncSession {
        // Uses the application context so the long-lived singleton never holds on to an activity.
        val context = context.applicationContext
        if (!(this::syncPersistence.isInitialized)) syncPersistence = SyncPersistence(context)
        // Sessions match on applicationId alone, so a later call's icon and title are ignored if a
        // session already exists.
        val session = sessions.find { it.applicationId == config.applicationId }
        return session ?: kotlin.run {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkManager = NetworkManager(connectivityManager)
            val syncManager = SyncManager(
                config.applicationId, syncPersistence,
                SyncThreadPool(syncPersistence, networkManager)
            )
            val newSession =
                InternalSyncSession(
                    context, config,
                    syncPersistence, syncManager
                )
            sessions.add(newSession)
            newSession
        }
    }

}

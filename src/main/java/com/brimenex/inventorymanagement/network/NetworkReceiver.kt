/*
 * Tracks whether the device has a usable network and tells registered listeners when that changes.
 * A receiver is made through newInstance and fetched later with getInstance, which returns null
 * until one exists. registerForNetwork adds a listener, registers for connectivity broadcasts and
 * reports the current state at once. After that, onReceive reports each CONNECTIVITY_CHANGE
 * broadcast to every listener, and WIFI_STATE_CHANGED broadcasts notify no one. Both paths pass
 * the stored lastKnownState as the old state and then overwrite it, so the first report carries
 * UNKNOWN.
 */
package com.brimenex.inventorymanagement.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import java.io.IOException

class NetworkReceiver private constructor(context: Context) : BroadcastReceiver() {

    interface NetworkListener {
        fun networkStateChanged(oldState: NetworkState, newState: NetworkState)
    }

    private val connectionManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var lastKnownState: NetworkState = NetworkState.UNKNOWN
    private val listeners: ArrayList<NetworkListener> = ArrayList()

    init {
        // Every construction replaces the shared instance, so getInstance returns the receiver
        // created most recently.
        instance = this
    }

    fun removeListener(listener: NetworkListener) {
        listeners.remove(listener)
    }

    fun registerForNetwork(context: Context, listener: NetworkListener) {

        val filter = IntentFilter()
        filter.addAction(CONNECTIVITY_CHANGE)
        filter.addAction(WIFI_STATE_CHANGED)

        listeners.add(listener)
        context.registerReceiver(this, filter)

        when {
            // The new listener gets the current state right away instead of waiting for a
            // broadcast; on the first registration the old state is UNKNOWN.
            isConnected() -> listener.networkStateChanged(lastKnownState, NetworkState.ONLINE)
            else -> listener.networkStateChanged(lastKnownState, NetworkState.OFFLINE)
        }
        lastKnownState = if (isConnected()) NetworkState.ONLINE else NetworkState.OFFLINE
    }

    companion object {
        const val CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"//ConnectivityManager.CONNECTIVITY_ACTION
        const val WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED"//WifiManager.WIFI_STATE_CHANGED_ACTION
        private const val TAG = "NetworkReceiver"
        private lateinit var instance: NetworkReceiver

        fun newInstance(context: Context): NetworkReceiver {
            instance = NetworkReceiver(context = context)
            return instance
        }

        fun getInstance(): NetworkReceiver? {
            return if (this::instance.isInitialized) {
                instance
            } else {
                null
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {

        if (intent != null) {
            if (intent.action == CONNECTIVITY_CHANGE) {
                val old = lastKnownState
                // old is read before the loop so every listener sees the same previous state;
                // listeners are called even when nothing changed, e.g. ONLINE to ONLINE.
                listeners.forEach { listener ->

                    when {
                        isConnected() -> listener.networkStateChanged(old, NetworkState.ONLINE)
                        else -> listener.networkStateChanged(old, NetworkState.OFFLINE)
                    }
                }
                lastKnownState = if (isConnected()) NetworkState.ONLINE else NetworkState.OFFLINE
            }
        }
    }

    fun isConnected(): Boolean {

        val capabilities: NetworkCapabilities? =
            connectionManager.getNetworkCapabilities(connectionManager.activeNetwork)

        // The active network counts as connected only if it has Wi-Fi, cellular or Ethernet
        // transport; null capabilities, as when there is no active network, give false, and so
        // does any other transport.
        return when {
            capabilities == null -> false

            (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) -> true

            (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) -> true

            (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) -> true

            else -> false
        }
    }

    @Throws(IOException::class)
    private fun isInternetAvailable(completion: (available: Boolean)  -> Unit) {

        val runtime: Runtime = Runtime.getRuntime()
        val ipProcess : Process = runtime.exec("ping -c 1 fleet-status.example")
        try {
            val exitValue = ipProcess.waitFor()
            completion(exitValue == 0)
        }
        catch (e: Exception) {
            Log.e(TAG, "Connection Error ", e)
        }
        finally {
            ipProcess.destroy()
        }
    }

}

/*
 * Decides whether the device is online. The active network must use Wi-Fi, cellular or Ethernet
 * transport, and a single ping to the given host must then succeed.
 */
package com.brimenex.restsync.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.brimenex.restsync.utils.SyncLog

class NetworkManager(
    private val connectivityManager: ConnectivityManager
) {

    fun isOnline(host: String): Boolean = isConnected && isInternetAvailable(host)

    val isConnected: Boolean get() {
        val network = connectivityManager.activeNetwork
        // Returns false when there is no active network or it has no capabilities.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }

    // Checks reachability by sending a single ping to the sync server's host.
    private fun isInternetAvailable(host: String): Boolean {
        val command = "ping -c 1 $host"

        // exec is outside the try, so a failure to start ping propagates to the caller. waitFor
        // blocks until ping exits, and exit code 0 means a reply arrived.
        val process = Runtime.getRuntime().exec(command)
        return try {
            process.waitFor() == 0
        } catch (e: Exception) {
            SyncLog.e("Connection Error ", e)
            false
        } finally {
            process.destroy()
        }
    }
}

/*
 * Network states reported to listeners; UNKNOWN is the receiver's starting state.
 */
package com.brimenex.inventorymanagement.network

enum class NetworkState {
    OFFLINE,
    ONLINE,
    UNKNOWN
}

/*
 * Reads Serializable and Parcelable values from a Bundle. On Android 13 (TIRAMISU) and later it
 * uses the typed getters; on older versions it uses the deprecated untyped getters followed by a
 * cast.
 */
package com.brimenex.inventorymanagement.extensions

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import java.io.Serializable

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T : Serializable> Bundle.getSerialized(key: String?, clazz: Class<T>): T? {
    val serializable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, clazz)
    } else {
        getSerializable(key) as? Serializable
    }

    return serializable as T?
}

@Suppress("DEPRECATION")
inline fun <reified T : Parcelable> Bundle.parcelableExtra(key: String): T? {
    val parcelable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        // On older versions, a stored value of another type becomes null through the safe cast
        // instead of throwing.
        getParcelable<Parcelable>(key) as? T
    }
    return parcelable
}

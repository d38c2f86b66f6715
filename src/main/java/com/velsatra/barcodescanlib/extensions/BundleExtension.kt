/*
 * Reads a Serializable from a Bundle. On API 33 (TIRAMISU) and later it uses the class-checked
 * getSerializable, and on older versions the untyped call with a cast.
 */
package com.velsatra.barcodescanlib.extensions

import android.os.Build
import android.os.Bundle
import java.io.Serializable

@Suppress("DEPRECATION")
fun <T: Serializable?> Bundle.getSerialized(key: String?, clazz: Class<T>): T {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, clazz)
    } else {
        getSerializable(key) as? T
    } as T
}

/*
 * Builds SharedPreferences whose stored keys and values are encrypted under a master key created
 * on first use.
 */
package com.brimenex.inventorymanagement.persistence.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.io.IOException
import java.security.GeneralSecurityException

class SharedPreferencesFactory(private val context: Context) {

    @Throws(IOException::class, GeneralSecurityException::class)
    fun fromFileName(fileName: String): SharedPreferences {
        // Key names use deterministic AES256-SIV so the same name always finds its entry, and
        // values use AES256-GCM. Getting the master key or opening the file can throw the declared
        // exceptions.
        return EncryptedSharedPreferences.create(
            fileName,
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            context.applicationContext,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}

/*
 * Encrypts strings into files under the app's files directory with an AES key held in the Android
 * keystore, and decrypts them back. saveToKeyStore hands a file stream to encrypt, which writes
 * the IV length byte, the IV, then the ciphertext through writeInChunks. fetchFromKeyStore
 * reverses this through decrypt. Both cipher paths reach the key through secretKey, which reuses
 * the alias entry or generates the key on first use.
 */
package com.brimenex.inventorymanagement.keystore

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class Keystore(context: Context) {
    private val filesDir = context.filesDir
    /**
     * load(null) must run before the Android keystore can be queried; it reads no file or
     * password.
     */
    private val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply {
        load(null)
    }

    /**
     * A getter, so each read builds a fresh cipher; in encrypt mode the provider picks a new
     * random IV, which encrypt then reads from cipher.iv.
     */
    private val encryptCipher: Cipher
        get() = Cipher.getInstance(TRANSFORMATION).apply {
            try {
                init(Cipher.ENCRYPT_MODE, secretKey)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to create encrypt cipher: ", e)
            }
        }

    /**
     * iv must be the bytes encrypt stored ahead of the ciphertext; with a different IV, CBC
     * corrupts the first decrypted block.
     */
    private fun getDecryptCipher(iv: ByteArray): Cipher {
        return Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
        }
    }

    fun saveToKeyStore(keyName: Key, value: String) {
        // toByteArray encodes as UTF-8, matching the decode in fetchFromKeyStore.
        val bytes = value.toByteArray()
        // FileOutputStream truncates the file, so a save replaces any earlier value under the same
        // name.
        val file = File(filesDir, keyName.value)
        FileOutputStream(file).use { encrypt(bytes, it) }
    }

    /**
     * Returns null when nothing has been saved under this name, or a save left the file empty.
     */
    fun fetchFromKeyStore(name: Key): String? {
        val file = File(filesDir, name.value)
        if (!file.exists() || file.length() == 0L) {
            return null
        }

        return FileInputStream(file).use { decrypt(it).toString(Charsets.UTF_8) }
    }

    /**
     * Feeds whole 1024-byte chunks to update while more than one chunk remains, then hands the
     * rest to doFinal, which adds or strips padding. Example: 2500 bytes gives two updates and a
     * 452-byte doFinal.
     */
    private fun writeInChunks(inStream: InputStream, outputStream: OutputStream, cipher: Cipher) {
        val input = ByteArray(CHUNK_SIZE)
        while (inStream.available() > input.size) {
            inStream.read(input)
            outputStream.write(cipher.update(input))
        }

        outputStream.write(cipher.doFinal(inStream.readBytes()))
    }

    // Stored layout: one byte IV length, the IV, then the ciphertext.
    private fun encrypt(bytes: ByteArray, outputStream: OutputStream) {
        try {
            val cipher = encryptCipher
            outputStream.use { outStream ->
                outStream.write(cipher.iv.size)
                outStream.write(cipher.iv)

                writeInChunks(ByteArrayInputStream(bytes), outStream, cipher)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to encrypt: ", e)
            throw e
        }
    }

    private fun decrypt(inputStream: InputStream): ByteArray {
        return inputStream.use { inStream ->
            val iv = ByteArray(inStream.read())
            inStream.read(iv)

            val cipher = getDecryptCipher(iv)

            val outputStream = ByteArrayOutputStream()
            writeInChunks(inStream, outputStream, cipher)
            outputStream.toByteArray()
        }
    }

    /**
     * Each value is the file name under filesDir that holds that entry.
     */
    enum class Key(val value: String) {
        HUB_AUTH_KEY("encrypted_token"),
        AUTH0_KEY("com.brimenex.auth0.key")
    }

    private val secretKey: SecretKey
        get() {
            // The safe cast yields null when the alias is missing or holds no secret key entry.
            val existingKey = (keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.secretKey
            return existingKey ?: createSecretKey()
        }

    private fun createSecretKey(): SecretKey {
        return KeyGenerator.getInstance(ALGORITHM)
            .apply {
                // The keystore allows only the block mode and padding set here, so they must match
                // TRANSFORMATION or cipher init fails.
                init(
                    KeyGenParameterSpec.Builder(
                        KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setKeySize(KEY_SIZE)
                        .setBlockModes(BLOCK_MODE)
                        .setEncryptionPaddings(PADDING)
                        .build()
                )
            }.generateKey()
    }

    companion object {
        private const val TAG = "Keystore"
        private const val KEY_ALIAS = "com.brimenex.inventorymanagement"
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
        private const val BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC
        private const val PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7
        private const val TRANSFORMATION =
            "$ALGORITHM/$BLOCK_MODE/$PADDING"

        private const val KEY_SIZE = 256
        private const val CHUNK_SIZE = 1024
    }
}

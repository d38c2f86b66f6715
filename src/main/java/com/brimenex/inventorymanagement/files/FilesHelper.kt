/*
 * Resolves and maintains the directory that holds the app's images. getImagesDir prefers
 * app-specific external Pictures storage, and when that is available it first moves any files
 * still under the internal images directory into it; otherwise it returns the internal directory.
 * removeStaleImages builds on getImagesDir to delete old files under one subdirectory. deleteFile
 * and compressImage act on a single absolute path.
 */
package com.brimenex.inventorymanagement.files

import android.content.Context
import android.os.Environment
import android.util.Log
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.extensions.compressImage
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.time.Duration
import java.time.Instant
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.absolutePathString
import kotlin.io.path.createParentDirectories
import kotlin.io.path.deleteIfExists
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.walk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilesHelper constructor(
    private val context: Context,
) {

    @OptIn(ExperimentalPathApi::class)
    suspend fun getImagesDir(): Path = withContext(Dispatchers.IO) {
        // getExternalFilesDir yields null when shared storage is unavailable, which selects the
        // internal fallback below.
        val externalDir =
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.toPath()

        val internalDir =
            context.filesDir.toPath().resolve(context.getString(R.string.images_dir))

        return@withContext when {
            externalDir != null -> {
                // move anything left in the internal dir over to external storage
                if (internalDir.exists() && internalDir.isDirectory()) {
                    Log.d(TAG, "Migrating images to external storage...")
                    var allMoved = true
                    // walk visits regular files only, not directories, so empty subfolders are not
                    // recreated and each target needs its parents created first.
                    internalDir.walk().forEach { oldFile ->
                        Log.d(TAG, "migrating $oldFile")
                        // Relativizing keeps the subfolder layout, e.g. internal images/a/b.jpg
                        // lands at externalDir/a/b.jpg.
                        val newFile = externalDir.resolve(internalDir.relativize(oldFile).toString())
                        try {
                            newFile.createParentDirectories()
                            // REPLACE_EXISTING lets an internal copy overwrite a same-named
                            // external file.
                            Files.move(
                                oldFile,
                                newFile,
                                StandardCopyOption.REPLACE_EXISTING
                            )
                        } catch (e: IOException) {
                            Log.e(TAG, "Failed to migrate $oldFile", e)
                            // A single failure keeps the whole internal directory for the next
                            // call.
                            allMoved = false
                        }
                    }

                    try {
                        // Only after every move succeeded, so a file that could not be migrated
                        // stays here and is moved on a later call.
                        if (allMoved) internalDir.deleteRecursively()
                    } catch (e: IOException) {
                        Log.e(TAG, "Failed to delete internal dir", e)
                    }
                }
                externalDir
            }
            else -> {
                // fallback to the internal dir in case the external storage is unavailable
                Log.d(TAG, "External storage is unavailable. Falling back to internal")
                internalDir
            }
        }
    }

    @OptIn(ExperimentalPathApi::class)
    suspend fun removeStaleImages(daysToLive: Long, dirRelativePath: String): List<Path> =
        withContext(Dispatchers.IO) {
            // Calling getImagesDir here also runs any pending migration before scanning.
            val imagesDirPath = getImagesDir().resolve(dirRelativePath)
            if (!imagesDirPath.exists() || !imagesDirPath.isDirectory()) {
                Log.d(TAG, "No stale images. Directory ${imagesDirPath.absolutePathString()} doesn't exist")
                return@withContext emptyList()
            }

            val now = Instant.now()
            // Age is whole days, truncated, and must exceed daysToLive: with 7, a file modified 7
            // days 23 hours ago gives toDays 7 and is kept, while one from 8 days ago is deleted.
            // A failure reading a file's modification time is not caught.
            imagesDirPath.walk()
                .filter { Files.getLastModifiedTime(it).let { day -> Duration.between(day.toInstant(), now).toDays() > daysToLive } }
                .mapNotNull { staleImage ->
                    // only report files that were actually deleted
                    try {
                        // deleteIfExists returns false if the file vanished after the walk, so it
                        // is left out of the result.
                        if (staleImage.deleteIfExists()) staleImage else null
                    } catch (e: IOException) {
                        Log.e(TAG, "Failed to delete file ${staleImage.absolutePathString()}", e)
                        null
                    }
                }.toList()
        }

    suspend fun deleteFile(absolutePathString: String): Boolean = withContext(Dispatchers.IO) {
        // Returns false when nothing exists at the path; a non-empty directory makes it throw
        // instead.
        Files.deleteIfExists(Paths.get(absolutePathString))
    }

    fun compressImage(absolutePathString: String) {
        // Runs on the caller's thread, unlike the suspend methods above.
        File(absolutePathString).compressImage()
    }

    companion object {
        private const val TAG = "FilesHelper"
    }
}

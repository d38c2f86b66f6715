/*
 * Writes bitmaps to files and recompresses an image file in place. The default is JPEG at quality
 * 70. compressImage reads the EXIF tags, decodes the pixels and rewrites them through writeBitmap,
 * then puts the tags back.
 */
package com.brimenex.inventorymanagement.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.io.FileOutputStream

private const val DEFAULT_IMAGE_QUALITY = 70

fun File.writeBitmap(
    bitmap: Bitmap,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = DEFAULT_IMAGE_QUALITY
) {
    // use closes the stream even if compress throws.
    FileOutputStream(this).use { out ->
        bitmap.compress(
            format,
            quality,
            out
        )
        out.flush()
    }
}

fun File.compressImage(quality: Int = DEFAULT_IMAGE_QUALITY) {
    // This is created before writeBitmap overwrites the file, so it holds the original tags.
    val ei = ExifInterface(absolutePath)

    BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888
    // decodeFile returns null for a missing or undecodable file, so this line then throws a
    // NullPointerException.
    val bitmap = BitmapFactory.decodeFile(absolutePath)!!

    writeBitmap(bitmap, quality = quality)

    // Writes the EXIF metadata read before recompression back into the file
    ei.saveAttributes()
}

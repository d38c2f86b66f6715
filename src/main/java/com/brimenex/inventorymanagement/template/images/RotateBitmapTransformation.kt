/*
 * Rotates images loaded through Glide by an angle chosen from a file's EXIF orientation tag.
 * rotateForOrientation is the entry point. It reads the tag via getRotationDegrees and adds a
 * RotateBitmapTransformation only for a non-zero angle. The angle feeds the disk cache key, equals
 * and hashCode, so each rotation is cached apart.
 */
package com.brimenex.inventorymanagement.template.images

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest

private const val FLOAT_SIZE_BYTES = 4

class RotateBitmapTransformation private constructor(
  private val rotationDegrees: Float
) : BitmapTransformation() {

  override fun transform(
    pool: BitmapPool,
    toTransform: Bitmap,
    outWidth: Int,
    outHeight: Int
  ): Bitmap {
    val matrix = Matrix()

    matrix.postRotate(rotationDegrees)
    // The whole source bitmap is drawn through the rotation matrix with filtering; a 90 or 270
    // degree turn swaps its width and height.
    return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix,
      true)
  }

  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    messageDigest.update(ID.toByteArray(Charset.forName("UTF-8")))
    // Four bytes hold the float, so 90 and 270 give different keys.
    messageDigest.update(ByteBuffer.allocate(FLOAT_SIZE_BYTES).putFloat(rotationDegrees).array())
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as RotateBitmapTransformation

    return rotationDegrees == other.rotationDegrees
  }

  override fun hashCode(): Int {
    return 31 * rotationDegrees.hashCode() + ID.hashCode()
  }

  companion object {

    private const val ID = "com.brimenex.inventorymanagement.RotateBitmapTransformation"

    /**
     * Only a caller orientation of ORIENTATION_NORMAL leads to the EXIF lookup; any other value
     * returns the builder unchanged.
     */
    fun RequestBuilder<Drawable>.rotateForOrientation(
      orientation: Int,
      imagePath: String
    ): RequestBuilder<Drawable> = if (orientation == ExifInterface.ORIENTATION_NORMAL) {

      getRotationDegrees(imagePath)
        .takeIf { it != 0f }
        ?.let {
          transform(RotateBitmapTransformation(it))
        } ?: this
    } else {
      this
    }

    private fun getRotationDegrees(imagePath: String): Float {

      val exif = ExifInterface(imagePath)
      val attribute =
        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
      // A missing tag reads as NORMAL and so yields 90, ROTATE_180 yields 270, and every other
      // value yields 0, which rotateForOrientation skips.
      return when (attribute) {
        ExifInterface.ORIENTATION_NORMAL -> ROTATION_90
        ExifInterface.ORIENTATION_ROTATE_180 -> ROTATION_270
        else -> 0f
      }
    }

    private const val ROTATION_90 = 90f
    private const val ROTATION_270 = 270f
  }
}

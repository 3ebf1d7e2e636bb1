package app.util

import android.graphics.Bitmap

/**
 * The memory a bitmap holds.
 */
object BitmapSizes {

    /** The bytes of a bitmap's allocation (which can exceed its current width x height). */
    @JvmStatic
    fun getAllocationByteCount(bitmap: Bitmap): Int = bitmap.allocationByteCount
}

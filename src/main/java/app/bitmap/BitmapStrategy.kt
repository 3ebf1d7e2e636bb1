package app.bitmap

import android.graphics.Bitmap
import androidx.annotation.Px

/**
 * How a bitmap pool files its bitmaps and finds one that can be reused for a request.
 */
internal interface BitmapStrategy {

    /** Files [bitmap] in the pool. */
    fun putBitmap(bitmap: Bitmap)

    /** Takes a pooled bitmap that can hold [width] x [height] in [config], or null. */
    fun getBitmap(@Px width: Int, @Px height: Int, config: Bitmap.Config): Bitmap?

    /** Takes the least recently used pooled bitmap (to trim the pool), or null when it is empty. */
    fun takeBitmap(): Bitmap?

    /** The key a request is filed under, for logs. */
    fun keyFor(@Px width: Int, @Px height: Int, config: Bitmap.Config): String

    /** The key [bitmap] is filed under, for logs. */
    fun keyOf(bitmap: Bitmap): String
}

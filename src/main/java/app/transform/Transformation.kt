package app.transform

import android.graphics.Bitmap
import coil.bitmap.BitmapPool
import coil.size.Size

/**
 * Interface for image transformations.
 */
interface Transformation {

    /**
     * A key uniquely identifying this transformation.
     */
    fun key(): String

    /**
     * Apply a transformation to an input [Bitmap].
     */
    suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap?
}

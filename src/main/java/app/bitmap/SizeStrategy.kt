/*
 * Pools bitmaps by byte size and returns one large enough for a requested width, height and
 * config. bitmaps holds the entries, and sizeCounts tracks how many are stored per size so that
 * getBitmap can find the smallest fit with ceilingKey. Every removal goes through decrementSize so
 * the two stay in step.
 */
package app.bitmap

import android.graphics.Bitmap
import androidx.annotation.Px
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import app.collection.OrderedMultimap
import app.util.BitmapSizeCalculator
import app.util.BitmapSizes
import java.util.TreeMap

@RequiresApi(19)
@VisibleForTesting
internal class SizeStrategy : BitmapStrategy {

    private val bitmaps = OrderedMultimap<Int, Bitmap>()
    /**
     * Number of pooled bitmaps per byte size; a size stays present only while its count is at
     * least one.
     */
    private val sizeCounts = TreeMap<Int, Int>()

    override fun takeBitmap(): Bitmap? {
        val bitmap = bitmaps.removeLast()
        if (bitmap != null) {
            decrementSize(bitmap.allocationByteCount)
        }
        return bitmap
    }

    override fun putBitmap(bitmap: Bitmap) {
        val key = BitmapSizes.getAllocationByteCount(bitmap)
        bitmaps.put(key, bitmap)
        val current = sizeCounts[key]
        sizeCounts[key] = if (current == null) 1 else current + 1
    }

    override fun getBitmap(
        @Px width: Int,
        @Px height: Int,
        config: Bitmap.Config
    ): Bitmap? {
        val size: Int = BitmapSizeCalculator.calculate(width, height, config)
        var key = sizeCounts.ceilingKey(size)
        // Caps oversize reuse: a 1000-byte request accepts a 1500-byte entry, but a 5000-byte
        // entry exceeds 4000 and is dropped.
        if (key != null && key > size * MAX_SIZE_MULTIPLE) {
            key = null
        }
        // With no usable larger entry, the lookup falls back to the exact requested size.
        val targetSize = key ?: size
        val result = bitmaps.removeByKey(targetSize)
        if (result != null) {
            decrementSize(targetSize)
            // The reused bitmap is reconfigured to the requested dimensions and config before it
            // is returned.
            result.reconfigure(width, height, config)
        }
        return result
    }

    private fun decrementSize(size: Int) {
        // getValue throws if the size is untracked, so callers pass only the size of a bitmap they
        // just removed.
        val current: Int = sizeCounts.getValue(size)
        if (current == 1) {
            sizeCounts.remove(size)
        } else {
            sizeCounts[size] = current - 1
        }
    }

    override fun keyFor(@Px width: Int, @Px height: Int, config: Bitmap.Config): String {
        val value = BitmapSizeCalculator.calculate(width, height, config)
        return "[$value]"
    }

    override fun keyOf(bitmap: Bitmap): String {
        val bitmapSize: Int = BitmapSizes.getAllocationByteCount(bitmap)
        return "[$bitmapSize]"
    }

    override fun toString(): String {
        return "SizeStrategy: entries=$bitmaps, sizes=$sizeCounts"
    }

    companion object {
        // A larger pooled bitmap is reused only if it is at most this many times the requested size.
        private const val MAX_SIZE_MULTIPLE = 4
    }

}

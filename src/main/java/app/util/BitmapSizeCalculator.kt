package app.util

import android.graphics.Bitmap
import android.os.Build

/**
 * The bytes a bitmap of a given size and config needs.
 */
object BitmapSizeCalculator {

    @JvmStatic
    fun calculate(width: Int, height: Int, config: Bitmap.Config?): Int = width * height * bytesPerPixel(config)

    private fun bytesPerPixel(config: Bitmap.Config?): Int = when {
        config == Bitmap.Config.ALPHA_8 -> 1
        config == Bitmap.Config.RGB_565 -> 2
        @Suppress("DEPRECATION") (config == Bitmap.Config.ARGB_4444) -> 2
        Build.VERSION.SDK_INT >= 26 && config == Bitmap.Config.RGBA_F16 -> 8
        else -> 4
    }
}

/*
 * Renders an adaptive launcher icon into a plain bitmap drawable at its intrinsic size. Any other
 * drawable, a null, a pre-Oreo device, a zero size or a failure returns the input unchanged.
 */
package app.backup.util2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.log.Logger
import app.log.SdkVersions
import kotlin.jvm.JvmStatic

object BitmapConverter {
    /**
     *  当API大于等于Oreo时，将AdaptiveIconDrawable转换为BitmapDrawable
     */
    @JvmStatic
    fun convertAdaptiveDrawable(drawable: Drawable?): Drawable? {
        // AdaptiveIconDrawable exists only from API 26, so the type check below must not run on
        // older versions.
        if (!SdkVersions.isAtLeastOreo() || drawable == null) {
            return drawable
        }
        try {
            if (drawable is AdaptiveIconDrawable) {
                // 获取AdaptiveIconDrawable的实际宽度和高度
                val intrinsicWidth = drawable.intrinsicWidth
                val intrinsicHeight = drawable.intrinsicHeight

                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    // 创建一个新的Bitmap
                    val config = if (drawable.opacity != PixelFormat.OPAQUE) {
                        Bitmap.Config.ARGB_8888
                    } else {
                        Bitmap.Config.RGB_565
                    }
                    // Opaque icons use RGB_565, which has no alpha channel and takes 2 bytes per
                    // pixel instead of 4. Any other opacity uses ARGB_8888 so that transparent
                    // edges survive.
                    val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config)
                    val canvas = Canvas(bitmap)

                    // 设置Drawable的边界和绘制
                    drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    drawable.draw(canvas)

                    // 返回转换后的Drawable
                    return BitmapDrawable(null, bitmap)
                }
            }
        } catch (ex: Exception) {
            // Errors are only logged; the original drawable is returned so callers still get an
            // icon.
            Logger.e("BitmapUtils", "convertAdaptiveDrawableToBitmapDrawable error:$ex")
        }
        return drawable
    }
}

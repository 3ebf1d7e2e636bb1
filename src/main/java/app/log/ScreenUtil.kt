/*
 * Adjusts view layout parameters, window flags and screen orientation, and works out the screen
 * density that the app's UI scales with. getDefaultDisplayContext calls getDefaultDisplayDensity.
 * That method picks a raw density, either from a persisted system property, from
 * WindowManagerCompat or from DisplayMetrics, and passes it through adjustDensityDpi.
 * adjustDensityDpi snaps the density to a standard bucket on phone-like devices. Device kind is
 * read each time from DeviceUtilCompat, and the density is not cached.
 */
package app.log

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.Display
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.VisibleForTesting
import com.oplus.backuprestore.compat.feature.FeatureCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.compat.view.WindowManagerCompat
import kotlin.math.abs

object ScreenUtil {
    private const val TAG: String = "ScreenUtil"

    /**
     * 设置View的高度
     * @param targetView 目标view
     * @param height 要设置的高度
     */
    @JvmStatic
    fun setViewHeight(targetView: View, height: Int) {
        // The cast throws ClassCastException unless the parent gave the view MarginLayoutParams.
        // Assigning the params back is what makes the view apply the change.
        val marginParams = targetView.layoutParams as ViewGroup.MarginLayoutParams
        marginParams.height = height
        targetView.layoutParams = marginParams
    }

    /**
     * 设置View的视图的起始位置margin
     * @param targetView 目标view
     * @param marginStart 要设置marginStart长度
     * @param marginEnd 要设置marginEnd长度
     */
    @JvmStatic
    fun setViewMarginStartEnd(targetView: View, marginStart: Int, marginEnd: Int) {
        val marginParams = targetView.layoutParams as ViewGroup.MarginLayoutParams
        marginParams.marginStart = marginStart
        marginParams.marginEnd = marginEnd
        targetView.layoutParams = marginParams
    }

    /**
     * 设置View的视图的上下margin
     * @param targetView 目标view
     * @param topMargin 要设置topMargin长度
     * @param bottomMargin 要设置bottomMargin长度
     */
    @JvmStatic
    fun setViewMarginTopBottom(targetView: View, topMargin: Int, bottomMargin: Int) {
        val marginParams = targetView.layoutParams as ViewGroup.MarginLayoutParams
        marginParams.bottomMargin = bottomMargin
        marginParams.topMargin = topMargin
        targetView.layoutParams = marginParams
    }

    /**
     * 获取屏幕宽度，折叠屏上最大按600dp计算
     * @return Int 屏幕宽度(dp)
     */
    @JvmStatic
    fun getScreenWidthDp(activity: Activity): Int =
        if (DeviceUtilCompat.getInstance().isFoldDevice()) {
            // Example: on a fold device, a 840dp-wide configuration gives 600, while 411dp gives
            // 411.
            if (activity.resources.configuration.screenWidthDp < 600
            ) activity.resources.configuration.screenWidthDp else 600
        } else {
            activity.resources.configuration.screenWidthDp
        }

    /**
     * 获取界面适配使用的屏幕密度
     */
    @JvmStatic
    @VisibleForTesting
    fun getDefaultDisplayDensity(origContext: Context): Int {
        // This branch is for phone-like devices: tablet layout is not allowed, the device is not
        // an unrestricted fold, and it is not a tablet. Tablets and unrestricted folds take the
        // else branch.
        return if (!DeviceUtilCompat.getInstance()
                .isTabletLayoutAllowed() && (!DeviceUtilCompat.getInstance().isFoldDevice() || DeviceUtilCompat.getInstance().isRestricted()) && !DeviceUtilCompat.isTablet()
        ) {
            // When resolution switching is supported, the persisted density is tried first, and
            // only a missing or unlisted value falls back to the measured one.
            if (FeatureCompat.getInstance().supportResolutionSwitch()) {
                // 支持分辨率切换情况下，优先使用持久化的密度（统一为480或640），读取不到则修正真实密度
                getPersistDensity() ?: adjustDensityDpi(
                    origContext, getInitialDisplayDensity(
                        origContext
                    )
                )
            } else {
                adjustDensityDpi(origContext, getInitialDisplayDensity(origContext))
            }
        } else {
            adjustDensityDpi(origContext, getInitialDisplayDensityByCommon(origContext))
        }
    }

    /**
     * 通过通用方式获取屏幕密度，失败时返回480
     */
    @JvmStatic
    @VisibleForTesting
    fun getInitialDisplayDensityByCommon(context: Context): Int =
        try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            // getMetrics fills the metrics object in place, so densityDpi can be read right after.
            windowManager.defaultDisplay.getMetrics(metrics)
            metrics.densityDpi
        } catch (e: Exception) {
            Logger.debug(TAG, "getInitialDisplayDensityByCommon failed: ${e.message}")
            // 480 is the fallback used when the window service or display cannot be read.
            480
        }

    @JvmStatic
    fun isTouchOutsideWindow(
        context: Context,
        event: MotionEvent,
        decorView: View
    ): Boolean {
        // Event coordinates are relative to the view that received the event, so they are compared
        // directly against decorView's size.
        val x = event.x.toInt()
        val y = event.y.toInt()
        val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
        val decorViewWidth = decorView.width
        val decorViewHeight = decorView.height
        // Example: with slop 16 and width 1000, x = -10 or x = 1010 counts as inside, while x =
        // 1020 counts as outside.
        return x < -slop || y < -slop || x > decorViewWidth + slop || y > decorViewHeight + slop
    }

    /**
     * 设置是否保持屏幕常亮
     * @param activity
     * @param keepScreenOn true 保持， false不保持
     */
    @JvmStatic
    fun setKeepScreenOn(activity: Activity, keepScreenOn: Boolean) {
        val window = activity.window
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    @JvmStatic
    fun setTextViewHeight(firstView: TextView, secondView: TextView) {
        val tvOldPhoneLineCount = firstView.getLineCount()
        val tvNewPhoneLineCount = secondView.getLineCount()

        // A line count of 0 means the text has not been laid out yet, so nothing is changed.
        if (tvOldPhoneLineCount > 0 && tvNewPhoneLineCount > 0) {
            // When the two views wrap to different line counts, both get the taller height. When
            // their line counts match, the next step gives both the shorter height instead.
            var appBarHeight = if ((firstView.getHeight() < secondView.getHeight()))
                secondView.getHeight()
            else
                firstView.getHeight()
            if (tvOldPhoneLineCount == tvNewPhoneLineCount) {
                appBarHeight = if ((firstView.getHeight() < secondView.getHeight()))
                    firstView.getHeight()
                else
                    secondView.getHeight()
            }
            Logger.debug(
                TAG,
                "setTextViewHeight, tvOldPhoneLineCount = " + tvOldPhoneLineCount + ", tvNewPhoneLineCount = " + tvNewPhoneLineCount
            )
            val lp = secondView.getLayoutParams()
            lp.height = appBarHeight
            secondView.setLayoutParams(lp)
            val lpOldPhone = firstView.getLayoutParams()
            lpOldPhone.height = appBarHeight
            firstView.setLayoutParams(lpOldPhone)
        }
    }

    @JvmStatic
    fun updateUIOrientation(activity: ComponentActivity, bOld: Boolean) {
        val bNeedUpdate: Boolean
        // Only an unrestricted fold device with bOld true counts here. Tablets qualify on their
        // own through the line after.
        val bPortrait =
            !DeviceUtilCompat.getInstance().isRestricted() && DeviceUtilCompat
                .getInstance().isFoldDevice() && bOld
        Logger.debug(
            TAG, "updateUIOrientation " + bOld + " " + DeviceUtilCompat.getInstance()
                .isFoldDevice()
        )
        bNeedUpdate = DeviceUtilCompat.isTablet() || bPortrait

        // SCREEN_ORIENTATION_BEHIND follows the activity underneath, and every other device is
        // locked to portrait.
        val newOrientation =
            if (bNeedUpdate) ActivityInfo.SCREEN_ORIENTATION_BEHIND else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The orientation is only requested when it differs, so no orientation request is issued
        // when it already matches.
        if (activity.getRequestedOrientation() != newOrientation) {
            activity.setRequestedOrientation(newOrientation)
        }
    }

    fun getDefaultDisplayContext(origContext: Context): Context {
        val origConfig = origContext.resources.configuration
        val newConfig = Configuration()
        // Only densityDpi is set, so createConfigurationContext keeps every other setting from
        // origContext's configuration.
        newConfig.densityDpi = getDefaultDisplayDensity(origContext)
        Logger.info(
            TAG,
            "getDefaultDisplayContext :  origConfig.densityDpi-> " + origConfig.densityDpi + ",  newConfig.densityDpi-> " + newConfig.densityDpi
        )
        return origContext.createConfigurationContext(newConfig)
    }

    /**
     * 所给context对应的屏幕密度下的尺寸resId，需要获取当前屏幕密度下对应的尺寸。
     * @param origContext 产生尺寸数据的屏幕密度
     * @param resId 所给屏幕密度下的尺寸
     * @return resId 对应当前屏幕密度下的尺寸
     */
    fun scaleDimension(origContext: Context, resId: Int): Int =
        origContext.resources
            .getDimensionPixelOffset(resId) * DisplayMetrics.DENSITY_DEFAULT / origContext.resources.configuration.densityDpi *
                getDefaultDisplayDensity(
                    origContext
                ) / DisplayMetrics.DENSITY_DEFAULT

    /**
     * Returns the original density of this display used when the app is started.
     */
    fun getInitialDisplayDensity(context: Context): Int = try {
            // Reads the density of the default display through the compat layer. Any exception
            // falls back to the DisplayMetrics route.
            WindowManagerCompat.getInstance().getDisplayDensity(Display.DEFAULT_DISPLAY)
        } catch (e: Exception) {
            Logger.error(TAG, "getInitialDisplayDensity failed: ${e.message}")
            getInitialDisplayDensityByCommon(context)
        }

    /**
     * Only phone-like devices, meaning not tablets and not unrestricted folds, are snapped.
     * Everything else returns densityDpi unchanged.
     */
    fun adjustDensityDpi(context: Context, densityDpi: Int): Int =
        if (!DeviceUtilCompat.isTablet() && (!DeviceUtilCompat.getInstance()
                .isFoldDevice() || DeviceUtilCompat.getInstance().isRestricted())
        ) {
            val metrics = context.resources.displayMetrics
            // The shorter side in pixels is used, so the result is the same in portrait and
            // landscape.
            val screenWidthDp: Int = metrics.widthPixels.coerceAtMost(metrics.heightPixels)
            // Example: a shorter side of 1080 gives 1080, which maps to the 480 target. A real 420
            // stays 420 because the gap is 60, while 400 becomes 480 because the gap is 80. A
            // shorter side of 900 falls through unchanged.
            when (normalizeScreenWidth(screenWidthDp)) {
                // 宽度 <= 700，密度 240dpi，修正真实密度 <= 70差距
                540 -> normalizeDensityDpi(240, densityDpi)

                // 宽度区间 700 < 800，密度 320dpi，修正真实密度 <= 70差距
                720 -> normalizeDensityDpi(320, densityDpi)

                // 宽度区间 1000 < 1200，密度 480dpi，修正真实密度 <= 70差距
                1080 -> normalizeDensityDpi(480, densityDpi)

                // 宽度区间 1400 < 1500，密度 640dpi，修正真实密度 <= 70差距
                1440 -> normalizeDensityDpi(640, densityDpi)
                else -> densityDpi
            }
        } else {
            densityDpi
        }

    fun getPersistDensity(): Int? =
        when (SystemPropertiesCompat.getInstance()
            .getIntProperty("persist.sys.display.density", -1)) {
            // 420 and 480 both map to 480, and 560 and 640 both map to 640. Any other value,
            // including the -1 default for a missing property, gives null.
            420, 480 -> 480
            560, 640 -> 640
            else -> null
        }

    fun normalizeScreenWidth(width: Int): Int {
        // Widths between the listed ranges, for example 800 to 1000, are returned as they are and
        // match no bucket in adjustDensityDpi.
        return when (width) {
            in Int.MIN_VALUE..700 -> 540
            in 701..<800 -> 720
            in 1001..<1200 -> 1080
            in 1401..<1500 -> 1440
            else -> width
        }
    }

    fun normalizeDensityDpi(target: Int, input: Int): Int {
        Logger.info(
            TAG,
            "normalizeDensityDpi: $target, $input"
        )
        // The measured density is kept when it is within 70 of the target. Example: target 320
        // with input 260 returns 260, and with input 240 returns 320.
        return if (abs(target - input) <= 70) input else target
    }
}

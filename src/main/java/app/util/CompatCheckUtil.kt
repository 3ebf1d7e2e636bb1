/*
 * Caches whether the third-party kit supports a compatibility scan and, if it does, opens its
 * compatibility screen. init must run first; until then the cache is null and every check reads
 * false.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.log.Logger
import app.thirdkit.ThirdPartyKit

/**
 * CompatCheckUtil
 */
object CompatCheckUtil {
    private const val TAG: String = "CompatCheckUtil"
    private const val THIRDKIT_SHOW_ACTIVITY: String = "com.oplus.thirdkit.COMPABILITY_ACTIVITY"
    /**
     * null means init has not run yet.
     */
    private var compatCheckResult: Boolean? = null

    @JvmStatic
    fun init(context: Context, needCompatCheck: Boolean) {
        Logger.i(TAG, "init, needCompatCheck $needCompatCheck")
        // When no check is needed the kit is never queried and the result is fixed at false.
        compatCheckResult = if (needCompatCheck) queryCompatCheckSupport(context) else false
    }

    @JvmStatic
    fun startCompatCheck(context: Context) {
        Logger.i(TAG, "Start Compat Check")
        // The activity is launched only when the cached result is true; a launch failure is only
        // logged.
        if (isCompatCheckPassed()) {
            try {
                val intent = Intent(THIRDKIT_SHOW_ACTIVITY)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setPackage("com.oplus.thirdkit")
                context.startActivity(intent)
            } catch (e: Exception) {
                Logger.e(TAG, "startCompatCheck ${e.message}")
            }
        }
    }

    @JvmStatic
    fun isCompatCheckPassed() = compatCheckResult ?: false

    /**
     * 查询兼容性检查支持
     */
    @JvmStatic
    fun queryCompatCheckSupport(context: Context): Boolean {
        // A null bundle or a missing key both give false.
        val bundle = ThirdPartyKit.callBundle(context, "isCompabilityScanSupport", Bundle())
        var result = false
        bundle?.let {
            result = it.getBoolean("isCompabilityScanSupport", false)
            Logger.i(TAG, "get compat check result from thirdKit $result")
        }
        return result
    }
}

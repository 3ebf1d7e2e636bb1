/*
 * Answers lock-screen queries through the platform LockPatternUtils, built once per instance from
 * the application context. Any exception becomes a logged warning and a fallback value.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.oplus.backup.sdk.v2.common.utils.BRLog
import com.android.internal.widget.LockPatternUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

open class LockPatternUtilsCompatVL : ILockPatternUtilsCompat {
    private val lockPatternUtils = LockPatternUtils(SdkCompatO2OSApplication.appContext)

    override fun getPasswordQuality(userHandler: Int): Int {
        return try {
            lockPatternUtils.getKeyguardStoredPasswordQuality(userHandler)
        } catch (e: Exception) {
            // On any exception the warning is logged and -1 is returned in place of a quality.
            BRLog.w(TAG, "getKeyguardStoredPasswordQuality exception:$e")
            -1
        }
    }

    override fun isPatternEnabled(userId: Int): Boolean {
        return try {
            lockPatternUtils.isLockPatternEnabled(userId)
        } catch (e: Exception) {
            // A failed check reads as not enabled, so callers cannot tell an error from a lock
            // that is off.
            BRLog.w(TAG, "isLockPatternEnabled exception:$e")
            false
        }
    }

    override fun isPasswordEnabled(userId: Int): Boolean {
        return try {
            lockPatternUtils.isLockPasswordEnabled(userId)
        } catch (e: Exception) {
            BRLog.w(TAG, "isLockPasswordEnabled exception:$e")
            false
        }
    }

    companion object {
        private const val TAG = "LockPatternUtilsCompatVL"
    }
}

/*
 * Targets Android R and overrides only setApplicationEnabled, repeating the parent's read, compare
 * and write steps on the inherited packageManager but logging under its own tag.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.os.Build
import app.log.Logger

@TargetApi(Build.VERSION_CODES.R)
open class PackageManagerCompatVR(context: Context) : PackageManagerCompatVL(context) {

    companion object {
        private const val TAG = "PackageManagerCompatVR"
    }

    override fun setApplicationEnabled(pkgName: String?, enabled: Boolean) {
        pkgName ?: return
        try {
            val setting = packageManager.getApplicationEnabledSetting(pkgName)
            val aimSetting = if (enabled) COMPONENT_ENABLED_STATE_ENABLED else COMPONENT_ENABLED_STATE_DISABLED
            // Example: current DEFAULT (0) with enabled=true compares against ENABLED (1), so
            // ENABLED is written; current ENABLED with enabled=true returns without a write.
            if (setting == aimSetting) {
                return
            }
            packageManager.setApplicationEnabledSetting(pkgName, aimSetting, 0)
        } catch (e: Exception) {
            Logger.error(TAG, "setApplicationEnable exception:$e")
        }
    }
}

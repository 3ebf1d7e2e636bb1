/*
 * Overrides three package operations on top of PackageManagerCompatVR. Frozen state comes from
 * OplusPackageManager, enabling goes through PackageEnabler, and info for the cloned-app user
 * comes from LauncherApps. Failures are logged and become false, no change, or null instead of
 * being thrown. The OplusPackageManager is built lazily and reused.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.OplusPackageManager
import android.os.Build
import app.callback.PackageEnabler
import app.log.Logger
import com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompat
import com.oplus.backuprestore.compat.os.UserHandleCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

@TargetApi(Build.VERSION_CODES.R)
open class PackageManagerCompatV113(val context: Context) : PackageManagerCompatVR(
    context
) {
    companion object {
        private const val TAG = "PackageManagerCompatV113"
    }

    /**
     * Created on the first getOplusPackageManager call, then reused.
     */
    private val opmLazy: Lazy<OplusPackageManager> = lazy {OplusPackageManager(context)}

    override fun isAppFrozen(appInfo: ApplicationInfo): Boolean {
        var result = false
        // When tablet layout is allowed, the state is never queried and the app counts as not
        // frozen. A query failure also gives false.
        if (!DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            try {
                val state =
                    getOplusPackageManager().getOplusFreezePackageState(appInfo.packageName, 0)
                Logger.d(TAG, "isAppFrozen package: " + appInfo.packageName + ", state:" + state)
                // state 2 means the package is frozen
                if (state == 2) {
                    result = true
                }
            } catch (e: Exception) {
                Logger.d(
                    TAG,
                    "isAppFrozen exception. pkg:" + appInfo.packageName + ", e:" + e
                )
            }
        }

        return result
    }

    override fun setApplicationEnabled(pkgName: String?, enable: Boolean) {
        // A null name returns at once without touching the package manager.
        pkgName ?: return
        try {
           val state = packageManager.getApplicationEnabledSetting(pkgName)
           // 1: enabled, 2: disabled
           val newState = if (enable) 1 else 2
           // Skips the write when the setting already matches. Example: with enable true and state
           // 2, newState is 1 and differs, so the state is written. Any other current value, such
           // as the default 0, is replaced.
           if (state == newState) return
           PackageEnabler.setEnabledState(context, pkgName, newState, 0)
        } catch (e: Exception) {
            Logger.x(TAG, "setApplicationEnable exception:$e")
        }
    }

    override fun getApplicationInfo(pkgName: String, userId: Int): ApplicationInfo? {
        var info: ApplicationInfo? = null
        // 999 is the user id of cloned (multi-app) apps
        if (userId == 999) {
            try {
                // Only names in the multi-app list are looked up. A name not in the list, a null
                // list or an exception leaves the result null.
                MultiAppManagerCompat.getInstance().getMultiAppList()?.forEach {
                    if (pkgName == it) {
                        val appService = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                        // Returns the LauncherApps result for user 999 straight from
                        // getApplicationInfo, bypassing info.
                        return@getApplicationInfo appService.getApplicationInfo(
                            it, 0, UserHandleCompat.getInstance().getUserHandle(
                                999))
                    }
                }
            } catch (e: Exception) {
                Logger.x(TAG, "getAppInfo exception: $e")
            }
        } else {
            try {
                // Any userId other than 999 is answered by packageManager with flags 0, and userId
                // is not passed on.
                info = packageManager.getApplicationInfo(pkgName, 0)
            } catch (e: Exception) {
                Logger.x(TAG, "getAppInfo exception: $e")
            }

        }
        return info
    }

    /**
     * isAppFrozen uses this. The first call creates the OplusPackageManager for context.
     */
    fun getOplusPackageManager() = opmLazy.value

}

/*
 * Adjusts and screens backup plugins by their unique ID string. fixPackageName rewrites a plugin's
 * package name for fixed IDs. isIncompatible compares this device with the paired device's SDK and
 * OS level, and only for two IDs. The remaining helpers check for a launcher type in a selection,
 * recognise one special plugin ID, and return to the home screen after a backup when asked to.
 */
package com.oplus.foundation.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import app.backup.util2.VersionUtils
import app.log.Logger
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.compat.OSCompatBase
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PluginFilter {

    @JvmStatic
    fun fixPackageName(pluginInfo: PluginInfo?) {
        // A null plugin is ignored. A uniqueID that is not numeric makes toInt throw
        // NumberFormatException to the caller.
        pluginInfo ?: return
        when (pluginInfo.uniqueID.toInt()) {
            352, 818006 -> {
                // 兼容01的launcher
                if (OSCompatBase.getInstance().isOldLauncherSupported()) {
                    pluginInfo.packageName = "net.oneplus.launcher"
                }
            }
            8 -> {
                pluginInfo.packageName = "com.ixlalor.calendar"
            }
            818005 -> {
                pluginInfo.packageName = "com.ixlalor.note"
            }
            818010 -> {
                pluginInfo.packageName = "com.android.settings"
            }
            919006 -> {
                pluginInfo.packageName = "com.android.launcher3"
            }
            919010 -> {
                pluginInfo.packageName = "com.android.settings"
            }
        }
    }

    @JvmStatic
    fun isIncompatible(pluginInfo: PluginInfo): Boolean {

        // For 352, the only rule is that the paired device's SDK must be at least R.
        if ("352" == pluginInfo.uniqueID) {
            return VersionUtils.getPairedVersion().androidSdk < Build.VERSION_CODES.R
        } else if ("818006" == pluginInfo.uniqueID) {
            val pairedDeviceVersion: Version = VersionUtils.getPairedVersion()
            val pairedSDK: Int = pairedDeviceVersion.androidSdk
            val pairedIsOverseas = pairedDeviceVersion.isEnabled
            val paredOSVersion = pairedDeviceVersion.osVersionInt

            val android: Int = Build.VERSION.SDK_INT
            // This is compared against the paired Version's isEnabled. Any mismatch between the
            // two makes 818006 incompatible before any version is checked.
            val currentIsOverseas: Boolean = DeviceUtilCompat.getInstance().isRemotePackageAvailable()
            val osVersion: Int = OSVersionCompat.getInstance().getApiLevel()

            if (currentIsOverseas != pairedIsOverseas) {
                Logger.w("PluginFilter", "oversea version not compatiable! current:$currentIsOverseas")
                return true
            }

            // Because && binds tighter than ||, this reads as (local OS above 22 and SDK above R
            // and paired OS at most 22) or (local OS at most 22 and paired OS above 22 and paired
            // SDK above R).
            if (osVersion > 22 && android > Build.VERSION_CODES.R &&
                    paredOSVersion <= 22 || osVersion <= 22 &&
                    paredOSVersion > 22 && pairedSDK > Build
                            .VERSION_CODES.R
            ) {
                Logger.w("PluginFilter", "only one phone is OS 12! current:$osVersion, paired:$paredOSVersion")
                return true
            } else if (osVersion >= 22 && paredOSVersion < 22) {
                Logger.w("PluginFilter", "old phone is 11.3! current:$osVersion, paired:$paredOSVersion")
                // 12以上和11.3不能备份桌面
                return true
            } else if (android < Build.VERSION_CODES.O || pairedSDK < Build.VERSION_CODES.O) {
                // 两台手机都需要android 8.0及以上
                Logger.w("PluginFilter", "android sdk version not compatible! current:$android, paired:$pairedSDK")
                // The checks run in order and the first match decides. The Q rule is tested before
                // P, so a local Q device with a paired SDK below P hits the Q branch.
                return true
            } else if (android >= Build.VERSION_CODES.Q && pairedSDK < Build.VERSION_CODES.Q) {
                Logger.w("PluginFilter", "android sdk version not compatible! current:$android, paired:$pairedSDK")
                // Android 10及以上无法还原到android 10以下
                return true
            } else if (android >= Build.VERSION_CODES.P && pairedSDK < Build.VERSION_CODES.P) {
                Logger.w("PluginFilter", "android sdk version not compatible! current:$android, paired:$pairedSDK")
                // Android 9及以上无法还原到android 9以下
                return true
            }
        }
        // Any ID other than 352 or 818006, or an 818006 pair that passes every check, counts as
        // compatible.
        return false
    }

    @JvmStatic
    fun checkBackupSuccess(isSupportHome: Boolean, context: Context) {
        if (!isSupportHome) {
            return
        }

        // The launch returns at once, without waiting. The home screen opens about 100 ms later on
        // a GlobalScope coroutine.
        GlobalScope.launch {
            delay(100)
            val home = Intent(Intent.ACTION_MAIN).apply {
                // NEW_TASK is required by Android when the context passed in is not an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addCategory(Intent.CATEGORY_HOME)
            }
            context.startActivity(home)
        }

    }

    @JvmStatic
    fun hasLauncherType(selectTypes: List<String>?): Boolean {
        // A null selection counts as no launcher type.
        return selectTypes?.contains("818006")
            ?: false
    }

    @JvmStatic
    fun isSpecialPlugin(pluginInfo: PluginInfo): Boolean {
        // Only an exact string match with "1390" counts.
        return 1390.toString() == pluginInfo.getUniqueID()
    }
}

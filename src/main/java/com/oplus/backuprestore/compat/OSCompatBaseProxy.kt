/*
 * Supplies the OS-specific answers behind OSCompatBase, using checks from OSVersionCompat,
 * SdkVersions and DeviceUtilCompat. Hotspot state is read through reflective system-service calls
 * chosen by SDK level. Registering filter actions may also start a remote status service. All
 * Android access uses the context of SdkCompatO2OSApplication, and the launcher and profile
 * answers are cached per instance.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Process
import com.oplus.backuprestore.compat.app.AppOpsManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import app.log.Logger
import app.log.ReflectUtils2
import app.log.SdkVersions

class OSCompatBaseProxy : IOSCompatBase {
    /**
     * Read at construction, so SdkCompatO2OSApplication.attachContext must already have run;
     * otherwise this throws UninitializedPropertyAccessException.
     */
    val context: Context = SdkCompatO2OSApplication.appContext

    override fun getSafePermission(): String {
        val safePermission = if (!OSVersionCompat.getInstance().isAtLeastTarget()) {
            ""
        } else {
            "oplus.permission.OPLUS_COMPONENT_SAFE"
        }
        return safePermission
    }

    override fun isWifiApAction(action: String): Boolean {
        Logger.d(TAG, "isWifiAPFilter action:$action")
        // Only the tether state broadcast needs a live check. The remote connect action is always
        // true. Every other action gives false, including the remote disconnect action that
        // addFilterActions registers.
        when (action) {
            "codeaurora.net.conn.TETHER_CONNECT_STATE_CHANGED" -> {
                val wm = context.applicationContext.getSystemService(
                    Context.WIFI_SERVICE,
                ) as WifiManager
                // Pie is tested first because a Pie device also passes the NougatMr1 check; for
                // example, API 30 uses getTetherSoftApSta. A null or non-List reflective result
                // returns false at once.
                val devices = if (SdkVersions.isAtLeastPie()) {
                    ReflectUtils2.invokeMethod(
                        wm,
                        WifiManager::class.java,
                        "getTetherSoftApSta",
                        arrayOf<Class<*>>(Integer.TYPE),
                        arrayOf<Any>(2),
                    ) as? List<*> ?: return false
                } else if (SdkVersions.isAtLeastNougatMr1()) {
                    ReflectUtils2.invokeMethodWithNoParams(
                        wm,
                        "android.net.wifi.WifiManager",
                        "getConnectedStations",
                    ) as? List<*> ?: return false
                } else {
                    ReflectUtils2.invokeMethodWithNoParams(
                        context.getSystemService(
                            Context.CONNECTIVITY_SERVICE,
                            ),
                        "android.net.ConnectivityManager",
                        "getTetherConnectedSta",
                    ) as? List<*> ?: return false
                }
                // True when at least one station is listed; an empty list gives false.
                val result = devices.isNotEmpty()
                // Repeats the SDK test only to name in the log the method that produced the list.
                if (SdkVersions.isAtLeastPie()) {
                    Logger.d(TAG, "getTetherSoftApSta devices.size:${devices.size}")
                } else if (SdkVersions.isAtLeastNougatMr1()) {
                    Logger.d(TAG, "getConnectedStations devices.size:${devices.size}")
                } else {
                    Logger.d(TAG, "getTetherConnectedSta devices.size:${devices.size}")
                }
                return result
            }
            "com.ixlalor.backuprestore.remoteservice.device.connect" -> {
                return true
            }
            else -> {
                return false
            }
        }
    }

    override fun addFilterActions(filter: IntentFilter) {
        filter.addAction("codeaurora.net.conn.TETHER_CONNECT_STATE_CHANGED")
        filter.addAction("com.ixlalor.backuprestore.remoteservice.device.connect")
        filter.addAction("com.ixlalor.backuprestore.remoteservice.device.disconnect")
        // On R and later, when tablet layout is not allowed, registering the filter also starts
        // the remote status service as a side effect.
        if (SdkVersions.isAtLeastR() && !DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            sendStatusListen()
        }
    }

    override fun grantAppOps(context: Context) {
        val packageName: String = context.packageName
        val uid = Process.myUid()
        // app op codes, each set to mode 0 (allowed)
        AppOpsManagerCompat.getInstance().setModeIfSupported(24, uid, packageName, 0)
        AppOpsManagerCompat.getInstance().setModeIfSupported(23, uid, packageName, 0)
        AppOpsManagerCompat.getInstance().setModeIfSupported(92, uid, packageName, 0)
        AppOpsManagerCompat.getInstance().setModeIfSupported(43, uid, packageName, 0)
    }

    override fun isTypeSupported(type: String, isAsNewDevice: Boolean): Boolean {
        // type is the numeric code of a backup module
        when (type.toInt()) {
            4 -> {
                return SdkVersions.isAtLeastPie() && !DeviceUtilCompat.getInstance().isTabletLayoutAllowed()
            }
            8 -> {
                return !DeviceUtilCompat.getInstance().isRemotePackageAvailable()
            }
            // These codes depend only on the restore mode; for example, "352" gives true when
            // restoring as a new device and false otherwise.
            352,
            384,
            -> {
                return isAsNewDevice
            }
            818005,
            818006,
            818010,
            -> {
                return false
            }
            else -> {
                return true
            }
        }
    }

    private fun sendStatusListen() {
        // setPackage makes the intent explicit, so it resolves only within the remote service
        // package.
        val intent =
            Intent("com.ixlalor.backuprestore.ap.status.listen")
                .setPackage("com.ixlalor.backuprestore.remoteservice")
        context.startService(intent)
    }

    private fun isOneplusLauncherEnabled(): Boolean {
        var exists = false
        val pm = context.packageManager
        try {
            // MATCH_DISABLED_COMPONENTS returns the info even for a disabled launcher, so a
            // disabled but frozen one still counts. An absent package throws, and exists stays
            // false.
            val packageInfo = pm.getApplicationInfo("net.oneplus.launcher", PackageManager.MATCH_DISABLED_COMPONENTS)
            exists = packageInfo.enabled || PackageManagerCompat.getInstance().isAppFrozen(packageInfo)
        } catch (e: Exception) {
            Logger.w(TAG, "oneplusLauncherEnable, exception: $e")
        }
        return exists
    }

    val supportOldLauncher: Boolean by lazy {
        // From S on this is always false. Below S, the package check runs on first read and its
        // result is reused.
        if (SdkVersions.isAtLeastS()) {
            false
        } else {
            isOneplusLauncherEnabled()
        }
    }

    override fun isOldLauncherSupported(): Boolean {
        return this.supportOldLauncher
    }
    /**
     * Evaluated once on first read, unlike getSafePermission, which asks OSVersionCompat on every
     * call.
     */
    val supportRestoreProfile: Boolean by lazy {
        OSVersionCompat.getInstance().isAtLeastTarget()
    }

    override fun isRestoreProfileSupported(): Boolean {
        return supportRestoreProfile
    }

    companion object {
        private const val TAG = "OSCompatBaseProxy"
    }
}

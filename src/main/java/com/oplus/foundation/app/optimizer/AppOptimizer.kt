/*
 * Holds the per-package optimize info and the active AppOptimizePolicy for an optimization pass.
 * It also answers environment questions: whether the platform wrapper exposes performDexOptMode,
 * where an app's oat directory is, and which vdex version this device produces. To get the vdex
 * version, it copies this app's own oat files into a cache folder, reads the first .vdex file
 * found there, and caches the result in shared preferences for a day. reset clears the map and the
 * policy, and selectNewerPolicy picks whichever of two policies has the later rusTime.
 */
package com.oplus.foundation.app.optimizer

import android.content.Context
import android.os.Build
import android.os.ParcelFileDescriptor
import androidx.annotation.RequiresApi
import app.backup.util.StorageSizeUtils
import app.log.FileUtils2
import app.log.Logger
import com.oplus.backuprestore.common.utils.DateUtil
import com.oplus.backuprestore.common.utils.SharedPrefManager
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.melsaren.msg.AppOptimizePolicy
import com.oplus.vdexsupport.VdexFileUtils
import java.io.File
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

open class AppOptimizer {
    companion object {
        private const val TAG = "AppOptimizer"
    }

    /**
     * A ConcurrentHashMap, so several threads can add and read entries without outside locking;
     * reset empties it.
     */
    var optimizeInfoMap = ConcurrentHashMap<String, AppOptimizeInfo>()

    /**
     * Every assignment is logged, including the null that reset sets.
     */
    var appOptimizePolicy: AppOptimizePolicy? = null
        set(value) {
            field = value
            Logger.i(TAG, "set appOptimizePolicy $field")
        }

    /**
     * Probed once, on first use, by reflection. The result is true only if the wrapper class
     * exists and declares performDexOptMode with exactly this parameter list. Any Throwable,
     * including a missing class, gives false. The default lazy mode runs the probe at most once
     * even across threads.
     */
    private val nativeSupportOptimizeApp = lazy {
        val result = try {
            val packageManagerWrapperClazz: Class<*> =
                Class.forName("com.oplus.wrapper.content.pm.PackageManager")
            packageManagerWrapperClazz.getDeclaredMethod(
                "performDexOptMode", String::class.java, Boolean::class.java, String::class.java,
                Boolean::class.java, Boolean::class.java, String::class.java
            )
            true
        } catch (e: Throwable) {
            Logger.i(TAG, "try get method exception $e ")
            false
        }
        Logger.i(TAG, "nativeSupportOptimizeApp $result")
        result
    }

    /**
     * Takes the directory of the APK and appends oat/arm64: a publicSourceDir of
     * /data/app/x/base.apk gives /data/app/x/oat/arm64. It returns an empty string when the app is
     * not found or the path contains no slash.
     */
    fun getOatDirPath(packageName: String): String {
        val appInfo = PackageManagerCompat.getInstance().getApplicationInfo2(packageName)
        if (appInfo == null) {
            Logger.i(TAG, "getAppVexPath appinfo is null")
            return ""
        }
        val appPath = appInfo.publicSourceDir
        val dirIndex = appPath.lastIndexOf("/")
        if (dirIndex == -1) {
            Logger.w(TAG, "getAppVexPath error , check input :$appPath")
            return ""
        }

        val appDir = appPath.substring(0, dirIndex)
        return "$appDir/oat/arm64"
    }

    /**
     * Returns the saved vdex version unless a regeneration is forced, no save time exists, or the
     * save is more than 24 hours old. Failed generations return an empty string without saving
     * anything, so the next call tries again.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun getVexVersion(context: Context, forceGenerate: Boolean = false): String {
        var vdexVersion: String = SharedPrefManager.getLocalConfigSP().getLastSaveVdexVer()
        val lastSaveVdexTime: String = SharedPrefManager.getLocalConfigSP().getLastSaveVdexTime()
        var needGenerate = forceGenerate
        val lastSaveVdexCalendar: Calendar? = DateUtil.parseToCalendar(lastSaveVdexTime)
        // generate vdex version the first time, and refresh it once a day.
        if (lastSaveVdexCalendar == null) {
            needGenerate = true
        } else {
            val diff: Long = Calendar.getInstance().timeInMillis - lastSaveVdexCalendar.timeInMillis
            // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an Int and is widened to Long when
            // compared with diff.
            needGenerate = needGenerate || diff > 24 * 3600 * 1000
        }
        Logger.i(
            TAG,
            "getVexVersion needGenerate:$needGenerate forceGenerate:$forceGenerate lastSaveVdexTime:$lastSaveVdexTime lastSaveVdexVer:$vdexVersion "
        )
        if (!needGenerate) {
            Logger.i(TAG, "getVexVersion use last saved value:$vdexVersion")
            return vdexVersion
        }
        val clonePhonePkg = context.packageName
        val clonePhoneOatDirPath = getOatDirPath(clonePhonePkg)
        val sdCardAvailableSize = StorageSizeUtils.getSdCardAvailableSize()

        // Below this available-storage threshold no copy is attempted, and the saved version and
        // time stay as they were.
        if (sdCardAvailableSize < 300000000) {
            // skip generate vdex version.
            Logger.i(
                TAG,
                "getVexVersion storage not enough , return empty vdex version , remain storage size:$sdCardAvailableSize"
            )
            return ""
        }
        val vdexTmpDir = File(context.cacheDir, "vdexTmp")
        // The result of mkdir is ignored, so a folder left by an earlier run is simply reused.
        vdexTmpDir.mkdir()
        val copyVdexResult =
            AppDataServiceCompat.getInstance().copyAppDir(clonePhoneOatDirPath, vdexTmpDir.absolutePath)
        // copy vdex files to tmp dir sandbox
        if (copyVdexResult == 1) {
            // find out first vdex file.
            val firstVdexFile: File? =
                vdexTmpDir.listFiles()?.find { file -> file.path.endsWith(".vdex") }
            // Only the first file whose path ends in .vdex is read; listFiles gives no fixed
            // order, so with several such files the one chosen can vary.
            if (null != firstVdexFile) {
                val vdexParcelFileDescriptor = ParcelFileDescriptor.open(
                    firstVdexFile,
                    ParcelFileDescriptor.MODE_READ_WRITE
                )
                vdexVersion = VdexFileUtils.getVdexVersion(vdexParcelFileDescriptor.fileDescriptor)
                val text = DateUtil.getCurrentTimeString()
                // The version and the current time are saved together, which restarts the 24-hour
                // window checked above.
                SharedPrefManager.getLocalConfigSP().setLastSaveVdexVer(vdexVersion)
                SharedPrefManager.getLocalConfigSP().setLastSaveVdexTime(text)
                Logger.i(
                    TAG,
                    "getVexVersion success, vdexVersion:$vdexVersion date:$text"
                )
                FileUtils2.deleteFileOrFolder(vdexTmpDir)
                return vdexVersion
            }
            Logger.w(TAG, "getVexVersion, copyVdex fail")
        } else {
            Logger.w(
                TAG,
                "getVexVersion, copyVdex fail.(ClonePhone apk may be debug ,please use release version)"
            )
        }
        return ""
    }

    /**
     * Because it is open, subclasses can also clear their own state. The null assignment goes
     * through the appOptimizePolicy setter and is therefore logged.
     */
    open fun reset() {
        Logger.i(TAG, "reset")
        appOptimizePolicy = null
        optimizeInfoMap.clear()
    }

    /**
     * Both null gives null; if only one is non-null, that one is returned. When both exist, the
     * local policy wins if its rusTime is equal or later. For example, local 200 against remote
     * 150 gives local, and 150 against 200 gives remote.
     */
    fun selectNewerPolicy(
        localPolicy: AppOptimizePolicy?,
        remotePolicy: AppOptimizePolicy?,
    ): AppOptimizePolicy? {
        if (localPolicy == null && remotePolicy == null) {
            return null
        }
        if (localPolicy != null || remotePolicy == null) {
            if (localPolicy == null || remotePolicy != null) {
                // A difference of zero keeps the local policy.
                if (localPolicy!!.rusTime - remotePolicy!!.rusTime >= 0) {
                    return localPolicy
                }
            } else {
                return localPolicy
            }
        }
        return remotePolicy
    }

    /**
     * The first call runs the reflection probe, and later calls reuse its cached result.
     */
    fun isNativeSupportOptimizeApp(): Boolean {
        return nativeSupportOptimizeApp.value
    }
}

/*
 * Builds and caches the file-system paths that backup and restore work with: the internal storage
 * root, this app's own Android/data folder, the MelsaRen working folders under a Backup directory,
 * private cache directories, and per-package data, obb and optimize paths. Most values are lazy
 * properties derived from three roots: internalRootPath, multiUserInternalRootPath and
 * currentAppAndroidDataRootPath. Each is computed on first read and then reused for the life of
 * the process. The first read of internalMelsaRenRootPath or internalPublicMelsaRenRootPath also
 * creates a no-media file in that folder. External paths are never cached and are queried again on
 * every call.
 */
package com.oplus.backuprestore.utils

import android.annotation.SuppressLint
import android.content.Context
import app.backup.util.FileOperator
import app.log.Logger
import com.oplus.backuprestore.compat.OSBaseApplication
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import java.io.File

/**
 * The suppression covers the Context this singleton keeps in its context property.
 */
@SuppressLint("StaticFieldLeak")
object PathConstants {

    private const val TAG = "PathConstants"

    /**
     * Resolved on first use, so the OSBaseApplication instance must exist before any Context-based
     * path is read.
     */
    private val context by lazy {
        OSBaseApplication.getInstance()
    }

    /**
     * A null from getUsbStateName() is turned into an empty string, so this value and the
     * multi-user Android/data and obb paths built from it are never null.
     */
    private val multiUserInternalRootPath: String by lazy {
        (UsbEnvironmentCompat.getInstance().getUsbStateName() ?: "").apply {
            Logger.d(TAG, "mMultiUserInternalRootPath =$this")
        }
    }

    private val internalRootPath: String by lazy {
        // When isOplusOsAtLeast() is true, the USB mount point is used, falling back to
        // "/storage/emulated/0". Otherwise the non-removable storage from SDCardUtils is used, and
        // the call throws if there is none. Kotlin's lazy does not keep a failed result, so a
        // throw repeats on every later read. It also reaches every path built on this root, such
        // as the public Backup, obb and Android/data paths.
        if (DeviceUtilCompat.getInstance().isOplusOsAtLeast()) {
            UsbEnvironmentCompat.getInstance().getUsbMountPoint()?.absolutePath ?: "/storage/emulated/0"
        } else {
            //for third
            SDCardUtils.instance.getNonRemovableStorageFile()?.absolutePath
                ?: throw Exception("get internalSDPath occur exception for third device")
        }.apply {
            Logger.d(TAG, "mInternalRootPath =$this")
        }
    }

   private val internalAndroidObbRootPath: String by lazy {
       "$internalRootPath/Android/obb".apply {
            Logger.d(TAG, "mInternalAndroidObbRootPath =$this")
        }
    }

    private val internalAndroidDataRootPath: String by lazy {
        "$internalRootPath/Android/data".apply {
            Logger.d(TAG, "mInternalAndroidDataRootPath =$this")
        }
    }

    private val multiUserInternalAndroidDataRootPath: String by lazy {
        "$multiUserInternalRootPath/Android/data".apply {
            Logger.d(TAG, "mMultiUserInternalAndroidDataRootPath =$this")
        }
    }

    private val multiUserInternalAndroidObbRootPath: String by lazy {
        "$multiUserInternalRootPath/Android/obb".apply {
            Logger.d(TAG, "mMultiUserInternalAndroidObbRootPath =$this")
        }
    }

    private val currentAppAndroidDataRootPath: String by lazy {
        // Takes the parent of the external files directory. For example,
        // ".../Android/data/<package>/files" becomes ".../Android/data/<package>". It is null when
        // that directory or its parent cannot be resolved.
        var appDataRootPath = context.getExternalFilesDir("")?.parentFile?.absolutePath
        Logger.d(TAG, "mCurrentAppAndroidDataRootPath =$appDataRootPath")
        // The fallback builds the same shape from a fixed root and the package name, so the
        // Backup, MelsaRen and note paths always have a base.
        if (appDataRootPath == null) {
            appDataRootPath = "/storage/emulated/0/Android/data/${context.applicationInfo.packageName}"
            Logger.w(
                TAG,
                "mCurrentAppAndroidDataRootPath err, externalFilesDir:${context.getExternalFilesDir("")}"
            )
        }
        appDataRootPath
    }

    /**
     * This is the app-private Backup folder. The internal MelsaRen root, App, optimize and PcTool
     * paths all chain from it.
     */
    private val internalBackupPath: String by lazy {
        "$currentAppAndroidDataRootPath${File.separator}Backup".apply {
            Logger.d(TAG, "mInternalBackupPath =$this")
        }
    }

    /**
     * This is the public Backup folder at the storage root, parallel to the app-private one. The
     * public MelsaRen, App and PcTool paths build on it.
     */
    private val internalPublicBackupPath: String by lazy {
        "$internalRootPath${File.separator}Backup".apply {
            Logger.d(TAG, "mPublicBackupPath =$this")
        }
    }

    /**
     * getDir creates the private directory if needed. This path and the clone variant below share
     * that directory and differ only in the last segment.
     */
    private val dataDataMelsaRenAppCachePath: String by lazy {
        "${context.getDir("cache", Context.MODE_PRIVATE).absolutePath}${File.separator}app_data".apply {
            Logger.d(TAG, "mDataDataMelsaRenAppCachePath =$this")
        }
    }

    private val multiUserDataDataMelsaRenAppCachePath: String by lazy {
        "${context.getDir("cache", Context.MODE_PRIVATE).absolutePath}${File.separator}clone_app_data".apply {
            Logger.d(TAG, "mMultiUserDataStoredMelsaRenCachePath =$this")
        }
    }

    /**
     * These two temp folders sit under the app data root rather than under Backup, and no no-media
     * file is created for them here.
     */
    private val melsaRenAppFilePathTmpDirPath: String by lazy {
        "$currentAppAndroidDataRootPath${File.separator}MelsaRen${File.separator}SuperAppSdcardFileCache"
    }

    private val melsaRenFilePathTmpDirPath: String by lazy {
        "$currentAppAndroidDataRootPath${File.separator}MelsaRen${File.separator}FilePathTmp"
    }

    private val publicMelsaRenAppPath: String by lazy {
        "$internalPublicBackupPath${File.separator}MelsaRen${File.separator}App".apply {
            Logger.d(TAG, "mPublicMelsaRenAppPath =$this")
        }
    }

    private val internalMelsaRenAppPath: String by lazy {
        "$internalBackupPath${File.separator}MelsaRen${File.separator}App".apply {
            Logger.d(TAG, "mInternalMelsaRenAppPath =$this")
        }
    }

    /**
     * This path is nested inside the same App folder that internalMelsaRenAppPath returns.
     * getDexMetadataPath and getOptimizePackagePath build on it.
     */
    private val internalMelsaRenOptimizePath:String by lazy {
        "$internalBackupPath${File.separator}MelsaRen${File.separator}App${File.separator}optimize".apply {
            Logger.d(TAG, "mInternalMelsaRenOptimizePath =$this")
        }
    }

    /**
     * It refers to a property declared further down, which works because lazy runs only at first
     * read. For example, an App path ".../MelsaRen/App" yields
     * ".../MelsaRen/App/999/Android/data".
     */
    private val multiUserInternalMelsaRenAndroidDataRootPath: String by lazy {
        "$multiUserInternalMelsaRenAppPath/Android/data".apply {
            Logger.d(TAG, "mMultiUserInternalMelsaRenAndroidDataRootPath =$this")
        }
    }

    /**
     * Reading this forces internalMelsaRenRootPath, so the first read of the cache or tar-cache
     * path also creates the MelsaRen no-media file.
     */
    private val internalMelsaRenCachePath: String by lazy {
        "$internalMelsaRenRootPath${File.separator}Cache".apply {
            Logger.d(TAG, "mInternalMelsaRenCachePath =$this")
        }
    }

    private val internalMelsaRenTarFileCachePath: String by lazy {
        "$internalMelsaRenCachePath${File.separator}tarfile".apply {
            Logger.d(TAG, "mInternalMelsaRenTarFileCachePath =$this")
        }
    }

    /**
     * This resolves through the cache path, which in turn forces internalMelsaRenRootPath and so
     * creates its no-media file. For example, a cache path ending in "MelsaRen/Cache" yields
     * "MelsaRen/Cache/999".
     */
    private val multiUserInternalMelsaRenCachePath: String by lazy {
        "${getInternalMelsaRenCachePathValue()}${File.separator}999".apply {
            Logger.d(TAG, "mMultiUserInternalMelsaRenCachePath =$this")
        }
    }

    /**
     * This goes through the root getter, so the first read has the same no-media side effect.
     */
    private val internalMelsaRenTarFilePath: String by lazy {
        "${getInternalMelsaRenRootPathValue()}${File.separator}TarFile".apply {
            Logger.d(TAG, "mInternalStoredTarPath =$this")
        }
    }

    /**
     * It is built from internalMelsaRenAppPath, which comes straight from internalBackupPath, so
     * reading it does not create the MelsaRen no-media file.
     */
    private val multiUserInternalMelsaRenAppPath: String by lazy {
        "$internalMelsaRenAppPath${File.separator}999".apply {
            Logger.d(TAG, "mMultiUserInternalMelsaRenAppPath =$this")
        }
    }

    private val internalMelsaRenAndroidDataRootPath: String by lazy {
        "$internalMelsaRenAppPath/Android/data".apply {
            Logger.d(TAG, "mInternalMelsaRenAndroidDataRootPath =$this")
        }
    }

    private val internalMelsaRenObbRootPath: String by lazy {
        "$internalMelsaRenAppPath/Android/obb".apply {
            Logger.d(TAG, "mInternalMelsaRenObbRootPath =$this")
        }
    }

    private val internalMelsaRenRootPath: String by lazy {
        "$internalBackupPath${File.separator}MelsaRen".apply {
            Logger.d(TAG, "mInternalMelsaRenRootPath =$this")
            // This runs only when the value is first computed. If the folder or file is removed
            // later, this object does not recreate it.
            FileOperator.createNoMediaFile(this)
        }
    }

    private val internalPublicMelsaRenRootPath: String by lazy {
        "$internalPublicBackupPath${File.separator}MelsaRen".apply {
            Logger.d(TAG, "mInternalPublicMelsaRenRootPath =$this")
            FileOperator.createNoMediaFile(this)
        }
    }

    /**
     * Both PcTool folders sit beside MelsaRen under their Backup folder, not inside it, so they
     * get no no-media file from here.
     */
    private val internalPublicMelsaRenPCToolRootPath: String by lazy {
        "${internalPublicBackupPath}${File.separator}PcTool".apply {
            Logger.d(TAG, "mInternalPublicMelsaRenPCToolRootPath =$this")
        }
    }

    private val internalMelsaRenPCToolRootPath: String by lazy {
        "${internalBackupPath}${File.separator}PcTool".apply {
            Logger.d(TAG, "mInternalMelsaRenPCToolRootPath =$this")
        }
    }

    private val internalMelsaRenPCToolAppPath: String by lazy {
        "${internalMelsaRenPCToolRootPath}${File.separator}App".apply {
            Logger.d(TAG, "mInternalMelsaRenPCToolRootPath =$this")
        }
    }

    /**
     * This has a custom getter, not lazy, so the string is rebuilt on each read from the cached
     * base. It mixes File.separator with literal slashes.
     */
    private val noteBackupCachePath: String
        get() = "$currentAppAndroidDataRootPath${File.separator}cache/backup/temp/note_backup"

    private val noteBackupTempPath: String
        get() = "$currentAppAndroidDataRootPath${File.separator}backup/temp/note_backup"

    /**
     * getDir creates the private directory if needed, and the path is then cached.
     */
    private val thirdConfigPath by lazy {
        context.getDir("thirdConfig", Context.MODE_PRIVATE).absolutePath.apply {
            Logger.d(TAG, "mThirdConfigPath =$this")
        }
    }

    fun getExternalRootPath(): String? {
        // There are three sources, chosen by the device check and OTG support. Any of them may
        // give null, and nothing is cached, so each call queries again.
        return if (DeviceUtilCompat.getInstance().isOplusOsAtLeast()) {
            if (SDCardUtils.instance.isOtgSupported()) {
                val otgPathList: List<String>? = UsbEnvironmentCompat.getInstance().getUsbMountPaths()
                val sdPath = UsbEnvironmentCompat.getInstance().getUsbFunctionName()
                // getUsbFunctionName() is preferred. Only when it is null is the first mount path
                // taken, and a null or empty list gives null.
                val path = sdPath ?: otgPathList?.takeIf { it.isNotEmpty() }?.first()
                Logger.d(TAG, "mExternalSDPath, otgPathList =$otgPathList,sdPath =$sdPath,path =$path")
                path
            } else {
                // Without OTG support, the storage directory is used, or null if it is missing.
                UsbEnvironmentCompat.getInstance().getUsbStorageDirectory()?.absolutePath.apply {
                    Logger.d(TAG, "mExternalSDPath  =$this for oplus device")
                }
            }
        } else {
            //for third
            SDCardUtils.instance.getNonUsbRemovableStorageFile()?.absolutePath.apply {
                Logger.d(TAG, "mExternalSDPath =$this for third device")
            }
        }.apply {
            Logger.d(TAG, "mExternalRootPath =$this")
        }
    }

    fun getExternalBackupPath(): String? {
        val path = getExternalRootPath()
        // A Backup path is returned only when the root is non-null and either OTG is connected or
        // isUsbConnected() is false. For example, with a root of "/mnt/x", OTG disconnected and
        // USB connected, the result is null. With OTG connected, it is "/mnt/x/Backup".
        val isExternalSdRemoved = !UsbEnvironmentCompat.getInstance().isUsbConnected()
        val isOtgConnected = SDCardUtils.instance.isOtgConnected()
        Logger.d(TAG, "externalBackupPath isExternalSdRemoved =$isExternalSdRemoved  isOtgConnected =$isOtgConnected")
        return if (path == null || (!isOtgConnected &&  !isExternalSdRemoved)) null else {
            path + File.separator + "Backup"
        }.apply {
            // The log line calls getExternalRootPath() again, which repeats every storage query.
            Logger.d(TAG, "externalBackupPath =$this  mExternalRootPath = ${getExternalRootPath()}")
        }
    }

    @JvmStatic
    fun getAppDataPathForUser(packageName: String, userId: Int): String {
        // The prefix comes from MultiUserUtils, and the result is that prefix plus
        // "/Android/data/" plus the package name. getAppDataDirPath passes userId 0.
        return "${MultiUserUtils.getMultiUserDirPath(userId)}/Android/data${File.separator}$packageName"
    }

    @JvmStatic
    fun getAppObbPath(packageName: String): String {
        return getAppObbPathForUser(packageName)
    }

    @JvmStatic
    fun getAppObbPathForUser(packageName: String, userId: Int = 0): String {
        return "${MultiUserUtils.getMultiUserDirPath(userId)}/Android/obb${File.separator}$packageName"
    }

    @JvmStatic
    fun getDataDataPath(packageName: String): String {
        return getDataDataPathForRoot(null, packageName)
    }

    @JvmStatic
    fun getDataDataPathForRoot(rootPath: String? = null, packageName: String): String {
        // A null, empty or whitespace-only root gives "/data/data/com.a" for package "com.a". A
        // root of "/r" gives "/r/data/data/com.a".
        val filePath = if (rootPath.isNullOrBlank()) "" else { rootPath }
        return "$filePath/data/data${File.separator}$packageName"
    }

    @JvmStatic
    fun getProfileReferencePath(packageName: String): String {
        return "/data/misc/profiles/ref${File.separator}$packageName"
    }

    @JvmStatic
    fun getDexMetadataPath(packageName: String): String {
        // For package "com.a" the result is "<optimize>/com.a/com.a.dm", inside the folder that
        // getOptimizePackagePath returns.
        return "${getInternalMelsaRenOptimizePathValue()}/$packageName/$packageName.dm"
    }

    @JvmStatic
    fun getOptimizePackagePath(packageName: String): String {
        return "${getInternalMelsaRenOptimizePathValue()}/$packageName"
    }

    /**
     * These getters return the lazy values. The first call of each triggers the computation and
     * logging, and can throw if internalRootPath fails.
     */
    fun getInternalAndroidObbRootPathValue(): String {
        return internalAndroidObbRootPath
    }

    fun getInternalBackupPathValue(): String {
        return internalBackupPath
    }

    fun getInternalMelsaRenAndroidDataRootPathValue(): String {
        return internalMelsaRenAndroidDataRootPath
    }

    fun getInternalMelsaRenAppPathValue(): String {
        return internalMelsaRenAppPath
    }

    fun getInternalMelsaRenCachePathValue(): String {
        return internalMelsaRenCachePath
    }

    fun getInternalMelsaRenOptimizePathValue(): String {
        return internalMelsaRenOptimizePath
    }

    fun getInternalMelsaRenPCToolAppPathValue(): String {
        return internalMelsaRenPCToolAppPath
    }

    /**
     * The first call creates the no-media file in the MelsaRen root.
     */
    fun getInternalMelsaRenRootPathValue(): String {
        return internalMelsaRenRootPath
    }

    fun getInternalMelsaRenTarFileCachePathValue(): String {
        return internalMelsaRenTarFileCachePath
    }

    fun getInternalMelsaRenTarFilePathValue(): String {
        return internalMelsaRenTarFilePath
    }

    fun getInternalPublicBackupPathValue(): String {
        return internalPublicBackupPath
    }

    fun getInternalPublicMelsaRenRootPathValue(): String {
        return internalPublicMelsaRenRootPath
    }

    fun getInternalRootPathValue(): String {
        return internalRootPath
    }

    fun getMelsaRenFilePathTmpDirPathValue(): String {
        return melsaRenFilePathTmpDirPath
    }

    fun getMultiUserDataDataMelsaRenAppCachePathValue(): String {
        return multiUserDataDataMelsaRenAppCachePath
    }

    fun getMultiUserInternalMelsaRenAppPathValue(): String {
        return multiUserInternalMelsaRenAppPath
    }

    fun getMultiUserInternalMelsaRenCachePathValue(): String {
        return multiUserInternalMelsaRenCachePath
    }

    fun getMultiUserInternalRootPathValue(): String {
        return multiUserInternalRootPath
    }

    fun getNoteBackupCachePathValue(): String {
        return noteBackupCachePath
    }

    fun getNoteBackupTempPathValue(): String {
        return noteBackupTempPath
    }

    fun getMelsaRenAppFilePathTmpDirPathValue(): String {
        return melsaRenAppFilePathTmpDirPath
    }

    fun getDataDataPackagePath(): String {
        // The prefix is the fixed "/data/data", not taken from the Context's data directory.
        return "/data/data${File.separator}${context.applicationInfo.packageName}"
    }

    fun getCurrentAppAndroidDataRootPathValue(): String {
        return currentAppAndroidDataRootPath
    }

    fun getPublicMelsaRenAppPathValue(): String {
        return publicMelsaRenAppPath
    }

    fun getDataDataMelsaRenAppCachePathValue(): String {
        return dataDataMelsaRenAppCachePath
    }

    fun getExternalRootPathValue(): String? {
        return getExternalRootPath()
    }

    /** Where the clone (multi-user) apps' data is backed up before it is sent. */
    fun getCloneAppBackupPathValue(): String {
        // This returns the same string as getMultiUserDataDataMelsaRenAppCachePathValue().
        return multiUserDataDataMelsaRenAppCachePath
    }

    /** The root the received files land under. */
    fun getTransferRootPath(): String {
        // This is identical to the MelsaRen root, so the first call also creates its no-media
        // file.
        return getInternalMelsaRenRootPathValue()
    }

    /** Where received tar files wait (same layout as under the transfer root) until unpacked. */
    fun getDelayRootPath(): String {
        // For example, a root of ".../MelsaRen" gives ".../MelsaRen/Delay". The folder itself is
        // not created here.
        return "${getInternalMelsaRenRootPathValue()}${File.separator}Delay"
    }

    // ---- the forms the callers use ----

    val INTERNAL_ROOT_PATH: String
        get() = getInternalRootPathValue()

    val INTERNAL_BACKUP_PATH_VALUE: String
        get() = getInternalBackupPathValue()

    /**
     * This getter re-runs getExternalBackupPath() on every read, so two reads can differ if
     * storage is attached or removed in between.
     */
    val EXTERNAL_BACKUP_PATH: String?
        get() = getExternalBackupPath()

    /** Android/data folder of a package on the owner's storage. */
    @JvmStatic
    fun getAppDataDirPath(packageName: String): String = getAppDataPathForUser(packageName, 0)

    /** The /data/data copy of a package inside a backup root. */
    @JvmStatic
    fun getAppDataBackupPath(rootPath: String?, packageName: String): String = getDataDataPathForRoot(rootPath, packageName)

    @JvmStatic
    fun getObbPath(packageName: String): String = getAppObbPath(packageName)

    @JvmStatic
    @JvmName("noteBackupCachePath")
    fun getNoteBackupCachePath(): String = getNoteBackupCachePathValue()

    @JvmStatic
    @JvmName("noteBackupTempPath")
    fun getNoteBackupTempPath(): String = getNoteBackupTempPathValue()
}

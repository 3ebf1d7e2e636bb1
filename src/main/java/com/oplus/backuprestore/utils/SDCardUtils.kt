/*
 * Rewrites and classifies file paths for backup and restore, and picks the storage volume to back
 * up into. Lazily compiled regex patterns sort paths into app-data, shared-storage and per-user
 * storage forms. The path helpers move a path between a per-user root and another root, add or
 * strip a user directory prefix, and drop an "/Android/data/<package>" prefix.
 * getAvailableStorageInfos lists the volumes that exist and are writable; the SD card check, the
 * removable and non-removable volume lookups and getBackupStoragePath all read that list, and
 * getBackupStoragePath may create directories on disk. The one-line methods at the end pass user 0
 * or the default roots to the general methods.
 */
package com.oplus.backuprestore.utils

import android.content.pm.PackageManager
import app.backup.util.StoragePreferences
import app.backup.util.StorageSizeUtils
import app.log.Logger
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.compat.OSBaseApplication
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompat
import com.oplus.backuprestore.compat.os.UserHandleCompat
import com.oplus.backuprestore.compat.os.storage.StorageManagerCompat
import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern
import storage.StorageInfo

/**
 * sd卡相关工具类
 *
 */
object SDCardUtils {

    /** Callers reach the object as SDCardUtils.instance too (Java: a static field). */
    @JvmField
    val instance: SDCardUtils = this

    /**
     * Group 2 is the first path segment after the user number, as getStorageDirName reads it;
     * "/storage/emulated/0/DCIM/a.jpg" gives "DCIM". A slash must follow that segment, so
     * "/storage/emulated/0/DCIM" does not match.
     */
    private val mInternalSDCardPathPattern = lazy {
        Pattern.compile("/storage/(ace-|emulated/)?\\d+/([^/]*)/.*")
    }

    /**
     * Used with matches(), so the whole path must begin with /storage/emulated/ or /sdcard/; any
     * /storage/ path outside emulated is rejected here.
     */
    private val mSdcardPattern = lazy {
        Pattern.compile("(^/storage/emulated/.*)|(^/sdcard/.*)")
    }

    /**
     * Matches such a path only where some later segment begins with a dot, which marks a hidden
     * file or folder.
     */
    private val mSdcardHideFilePattern = lazy {
        Pattern.compile("(^/storage/emulated/.*/\\..*/*.*)|(^/sdcard/.*/\\..*/*.*)")
    }

    /**
     * Covers /data/user/<digits>/... and /data/data/...; the slash after the user number or after
     * "data" is required.
     */
    private val mAppDataFilePattern = lazy {
        Pattern.compile("(^/data/user/\\d+/.*)|(^/data/data/.*)")
    }

    // 使用 @JvmStatic 和 @JvmOverloads 注解,供java侧使用
    /**
     * 对文件名拼上appendSuffix
     *
     * @param filePath 文件路径
     * @param oldRootPath 当前路径的父路径，如/data/user/0/<包名>..或/storage/emulated/0
     * @param newRootPath 需要修改的路径父路径，如/storage/emulated/0/BRFile或者/data/user/0/<包名>...也可以是/storage/emulated/x等其他用户
     * @return 带后缀文件名路径，不在oldRootPath下时返回原路径
     */
    @JvmStatic
    @JvmOverloads
    fun replaceRootAndAddSuffix(
        filePath: String?, oldRootPath: String = PathConstants.getMultiUserInternalRootPathValue(),
        newRootPath: String = PathConstants.getInternalRootPathValue()
    ): String? {
        // The path is used only when it begins with oldRootPath; otherwise the elvis at the end
        // returns filePath unchanged, and a null filePath stays null.
        var underRootPath = filePath
        if (filePath == null || oldRootPath.isEmpty() || !filePath.startsWith(oldRootPath)) {
            underRootPath = null
        }
        // The first '.' in the file name (after the last separator) is used, so a dot in a
        // directory name is skipped. Example: "/storage/emulated/0/a.jpg" becomes
        // "/storage/emulated/0/BRFile/a_from999.jpg" when the new root is ".../BRFile"; a name
        // with no dot gets the suffix at the end.
        return underRootPath?.replace(
            oldRootPath, newRootPath
        )?.let { StringBuilder(it) }?.let { builder ->
            builder.insert(
                builder.indexOf('.', builder.lastIndexOf(File.separator) + 1).let {
                    // With no dot in the file name, the suffix is appended to the end of the path.
                    if (it < 0) {
                        // Example: the file name "notes" has no dot, so ".../notes" becomes
                        // ".../notes_from999".
                        builder.length
                    } else it
                }, "_from999"
            ).toString()
        } ?: filePath
    }

    /**
     * 将包内的目录字段转为包外(去掉/Android/data/<包名>)
     *
     * @param pairedPkgName 包外的包名
     * @param targetPath 目标路径
     *
     * @return 转后的路径
     */
    @JvmStatic
    fun stripAppDataPath(pairedPkgName: String?, targetPath: String?): String? {

        // A blank package name or path skips all stripping, and targetPath is returned as it came
        // in.
        val underPath = if (pairedPkgName.isNullOrBlank() || targetPath.isNullOrBlank()) {
            null
        } else {
            targetPath
        }

        return if (underPath != null) {
            val appandroidobbdir = File.separator
            // The app's own package prefix is checked before the paired one;
            // "/Android/data/<pkg>/files/x" becomes "/files/x". Only paths that begin with the
            // prefix are changed, so a full "/storage/emulated/0/Android/data/..." path is
            // returned unchanged.
            val curpgkOutDataString =
                "/Android/data" + appandroidobbdir + OSBaseApplication.appContext.packageName
            val pairdpgkDataString =
                "/Android/data" + appandroidobbdir + pairedPkgName
            if (underPath.startsWith(curpgkOutDataString)) {
                underPath.replace(curpgkOutDataString, "")
            } else if (underPath.startsWith(pairdpgkDataString)) {
                underPath.replace(pairdpgkDataString, "")
            } else targetPath
        } else targetPath
    }

    /**
     * 判断外部存储是否可用
     *
     * @return true 存在可用的外置SD卡, false 不存在可用的外置SD卡
     */
    @JvmStatic
    fun isExternalSdCardAvailable(): Boolean {
        // Only volumes that exist, are directories and are writable get this far.
        val list = getAvailableStorageInfos()
        if (!list.isNullOrEmpty()) {
            //当sd卡存在切可用时则返回true
            for (item in list) {
                // A volume counts only if it is removable, not emulated, mounted and has a path;
                // the first such volume ends the search.
                if (item.removable && !item.emulated && item.path.isNotEmpty() && item.isMounted) {
                    Logger.v(
                        "SDCardUtils",
                        "checkExternalSDCardAvailable result =true"
                    )
                    return true
                }
            }
        }
        Logger.v(
            "SDCardUtils",
            "checkExternalSDCardAvailable result =false"
        )
        return false
    }

    /**
     * 作为对应用内部储存目录的兼容
     * @param fileRelativePath 检查对象的绝对路径，如果是多用户数据会再根据userId判断是否作为source需要转换
     * @param userID 用户Id，允许是OWNER也允许是OWNER之外的其他SECONDARYUSER
     * @return 处理后的绝对路径
     */
    @JvmStatic
    @JvmOverloads
    fun buildUserFilePath(fileRelativePath: String?, userID: Int = 0): String? {
        // Empty paths and paths already under the app root or the user's directory come back
        // unchanged, so a user prefix is never added twice.
        if (fileRelativePath.isNullOrEmpty() ||
            isUnderAppRootPath(fileRelativePath) ||
            isInUserDir(fileRelativePath, userID)
        ) {
            return fileRelativePath
        }
        // If the user directory were "/storage/emulated/0" and the input "/DCIM/a.jpg", joining
        // gives "/storage/emulated/0//DCIM/a.jpg", which the next line turns into a single
        // separator.
        val fileAbsolutePath = MultiUserUtils.getMultiUserDirPath(userID) + File.separator + fileRelativePath
        return fileAbsolutePath.replace(File.separator + File.separator, File.separator) // 替换多余分隔符
    }

    /**
     * 检查Obb目录下的包名文件夹中是否存在obb文件
     *
     * @param packageName 包名
     * @param parentDir obb根目录
     * @return 存在obb文件时返回包名文件夹路径，否则返回null
     */
    @JvmStatic
    @JvmOverloads
    fun getObbDirIfExists(
        packageName: String, parentDir: String =
            PathConstants.getInternalAndroidObbRootPathValue()
    ): String? {
        // The whole folder tree is searched, so an .obb file in a subfolder also makes this return
        // the package folder.
        val packageObbRootDir =
            parentDir + File.separator + packageName

        // 检查包名文件夹中是否存在obb文件
        if (containsObbFile(File(packageObbRootDir))) {
            return packageObbRootDir
        }
        return null
    }

    @JvmStatic
    fun getStorageDirName(path: String?): String? {
        if (path == null || path.isBlank()) {
            return null
        }
        var storageName: String? = null
        // Returns null for blank paths and for paths the internal pattern does not fully match.
        val matcher: Matcher = getInternalSdcardPathPattern().matcher(path)
        if (matcher.matches()) {
            storageName = matcher.group(2)
        }
        return storageName
    }

    /**
     * 1.优先获取内部存储目录下的backup
     * 2.若用户开启了外部存储，且外部存储剩余空间满足备份空间要求，则使用外部存储目录下的backup
     */
    @JvmStatic
    fun getBackupStoragePath(): String? {
        // Internal storage is the default; it is replaced only when a usable SD card exists and
        // the user has turned alternate storage on.
        var storagePath: String? = PathConstants.getInternalBackupPathValue()
        Logger.d(
            "SDCardUtils",
            "getStorageBackUpPath internalFile =$storagePath"
        )

        if (isExternalSdCardAvailable() && StoragePreferences.isAlternateStorage()) {
            val externalRootPath = PathConstants.getExternalRootPathValue()
            // A missing external root leaves the path null, so the method returns null instead of
            // falling back to internal storage.
            if (externalRootPath == null) {
                storagePath = null
            } else if (StorageSizeUtils.isStorageSizeEnough(externalRootPath)) {
                storagePath = externalRootPath + File.separator + "Backup"
            }
        }

        Logger.d("SDCardUtils", "getStorageBackUpPath storagePath:$storagePath")
        var backupResultPath: String? = null
        val csDocBackupFile = storagePath?.let { File(it) } ?: return null
        // The parent is kept for mkdirs only when it is not already a directory; if mkdirs fails,
        // for example because a plain file sits at that path, the result is null.
        val parentFile = csDocBackupFile.parentFile?.takeUnless { it.exists() && it.isDirectory }
        if (null != parentFile && !parentFile.mkdirs()) {
            Logger.e(
                "SDCardUtils",
                "getStorageBackUpPath parentFile.mkdir() error!"
            )
            return null
        }
        // An existing directory is returned only if writable; a missing one is returned only if
        // mkdir creates it; in every other case the result stays null.
        if (csDocBackupFile.exists() && csDocBackupFile.isDirectory) {
            if (csDocBackupFile.canWrite()) {
                backupResultPath = storagePath
                Logger.v(
                    "SDCardUtils",
                    "getStorageBackUpPath file exist, can write."
                )
            } else {
                Logger.v(
                    "SDCardUtils",
                    "getStorageBackUpPath file exist, can't write."
                )
            }
        } else if (csDocBackupFile.mkdir()) {
            backupResultPath = storagePath
        }
        return backupResultPath
    }

    @JvmStatic
    fun isAppDataFilePath(path: String?): Boolean {
        // The whole path must match, so "/data/data" with no trailing part is false.
        return if (path == null || path.isBlank()) {
            false
        } else getAppDataFilePattern().matcher(path).matches()
    }

    @JvmStatic
    fun isSdcardPath(path: String?): Boolean {
        if (path == null || path.isBlank()) {
            return false
        }
        return getSdcardPattern().matcher(path).matches()
    }

    @JvmStatic
    fun isStoragePath(path: String?): Boolean {
        if (path == null || path.isBlank()) {
            return false
        }
        // Any /storage/ path qualifies too, so a removable volume or another user's storage also
        // counts.
        return isSdcardPath(path) || path.startsWith("/storage/")
    }

    /**
     * 去掉多用户目录前缀
     *
     * @param fileAbsolutePath 绝对路径
     * @param userID 用户Id
     * @return 多用户文件相对目录
     */
    @JvmStatic
    @JvmOverloads
    fun stripUserPrefix(fileAbsolutePath: String?, userID: Int = 0): String? {
        // Every "<user dir>/" in the path is removed; a path not under that directory comes back
        // unchanged and null stays null.
        return fileAbsolutePath?.replace("${MultiUserUtils.getMultiUserDirPath(userID)}${File.separator}", "")
    }

    @JvmStatic
    fun isUnderAppRootPath(filePath: String?): Boolean {
        // This is a plain prefix test, so a sibling folder whose name begins with the root name
        // also counts.
        return filePath != null && filePath.startsWith(
            PathConstants.getInternalRootPathValue()
        )
    }

    /**
     * 是否在userId用户文件目录下
     */
    fun isInUserDir(filePath: String?, userID: Int): Boolean {
        if (filePath == null) {
            return false
        }
        val userDirPath = MultiUserUtils.getMultiUserDirPath(userID)
        // The emptiness check matters because startsWith("") is true for every path.
        return userDirPath.isNotEmpty() && filePath.startsWith(userDirPath)
    }

    fun containsObbFile(file: File?): Boolean {
        // The walk stops at the first match, and the test is only on the name ending, so a folder
        // named "x.obb" also counts; a null file gives false.
        file?.walk()?.let {
            for (i in it) {
                if (i.absolutePath.endsWith(".obb")) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 获取Storage列表中第一个不是usb的Removable
     */
    fun getNonUsbRemovableStorageFile(): File? {
        var backupStoragePath: File? = null
        // The first volume in list order wins; only a "/mnt/usbotg" prefix marks USB, and null is
        // returned when nothing matches.
        getAvailableStorageInfos().find {
            // 只过滤掉usb
            it.removable && !it.path.startsWith("/mnt/usbotg")
        }?.let {
            backupStoragePath = File(it.path)
        }
        return backupStoragePath
    }

    fun getNonRemovableStorageFile(): File? {
        var backupStoragePath: File? = null
        // The first non-removable volume, which is usually internal storage.
        getAvailableStorageInfos().find {
            !it.removable
        }?.let {
            backupStoragePath = File(it.path)
        }
        return backupStoragePath
    }

    fun isOtgConnected(): Boolean {
        // Both are needed: the device must report the USB host feature and at least one USB mount
        // path must exist.
        val isOtgConnected = isOtgSupported() && UsbEnvironmentCompat.getInstance().getUsbMountPaths().isNullOrEmpty().not()
        Logger.d("SDCardUtils", "isOtgConnected = $isOtgConnected")
        return isOtgConnected
    }

    fun isOtgSupported(): Boolean {
        return OSBaseApplication.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST).also {
            Logger.d("SDCardUtils", "isOtgSupported = $it")
        }
    }

    /**
     *  只有可写的存储才能保存备份文件。
     */
    fun getAvailableStorageInfos(): List<StorageInfo> {
        try {
            // Volumes are asked for the current user with flag 0, then only existing, writable
            // directories are kept; the log after this prints the full list before filtering.
            val info = StorageManagerCompat.getInstance().getVolumes(UserHandleCompat.getInstance().getMyUserId(), 0)
            val subInfo = info.filter {
                File(it.path).run {
                    val canWrite = this.canWrite()
                    Logger.v("SDCardUtils", "listAvailableStorageInfo  file: $this ,canWrite() = $canWrite")
                    this.exists() && this.isDirectory && canWrite
                }
            }
            Logger.v("SDCardUtils", "listAvailableStorageInfo  info = $info")
            return subInfo
        } catch (e: LocalUnSupportedApiVersionException) {
            Logger.v("SDCardUtils", "listAvailableStorageInfo exception:$e")
        }
        return emptyList()
    }

    /**
     * The first call compiles the pattern and later calls reuse it; Kotlin's default lazy is
     * synchronized, so racing threads still see one instance.
     */
    fun getAppDataFilePattern(): Pattern = mAppDataFilePattern.value

    fun getInternalSdcardPathPattern(): Pattern = mInternalSDCardPathPattern.value

    fun getSdcardPattern(): Pattern = mSdcardPattern.value

    // ---- the forms the callers use ----

    /** A clone-user (999) path moved to the owner's storage with the "_from999" suffix. */
    @JvmStatic
    fun addSuffixToPath(filePath: String?): String? = replaceRootAndAddSuffix(filePath)

    /** A path relative to the owner's storage made absolute. */
    @JvmStatic
    fun getOwnerUserPath(fileRelativePath: String?): String? = buildUserFilePath(fileRelativePath, 0)

    /** A path relative to /sdcard made absolute on this phone's shared storage. */
    @JvmStatic
    fun resolveSdcardPath(fileRelativePath: String?): String? = buildUserFilePath(fileRelativePath, 0)

    /**
     * Removes the owner's (user 0) directory prefix.
     */
    @JvmStatic
    fun stripOwnerUserPrefix(fileAbsolutePath: String?): String? = stripUserPrefix(fileAbsolutePath, 0)

    /**
     * Looks in the default internal obb root only.
     */
    @JvmStatic
    fun getPackageObbDir(packageName: String): String? = getObbDirIfExists(packageName)

    /**
     * Same test as isAppDataFilePath.
     */
    @JvmStatic
    fun isAppDataPath(path: String?): Boolean = isAppDataFilePath(path)

    /**
     * This shares isAppDataPath's test, so it also covers only /data/user and /data/data paths.
     */
    @JvmStatic
    fun isAndroidDataPath(path: String?): Boolean = isAppDataFilePath(path)

    /**
     * True only for a removable, non-emulated, mounted, writable volume, as
     * isExternalSdCardAvailable checks.
     */
    @JvmStatic
    fun isSdcardMounted(): Boolean = isExternalSdCardAvailable()
}

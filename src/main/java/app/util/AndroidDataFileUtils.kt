/*
 * Measures how much space a package's excluded folders take under its per-user data path, and sets
 * file permissions when FUSE is supported. getBlackListFolderSize resolves the base path, then
 * sizes entries from TransferFilterList's no-need regexes. It does this for only two packages; any
 * other package returns 0. For both packages each regex's pattern text is used as a relative path
 * rather than matched against files, and getPathSize turns every missing path into 0.
 */
package app.util

import app.clone.filter.TransferFilterList
import app.file.FileSizeUtils
import app.log.Logger
import com.oplus.backuprestore.common.utils.FileUtilsCompat
import com.oplus.backuprestore.compat.feature.FeatureCompat
import com.oplus.backuprestore.utils.MultiUserUtils
import com.oplus.melsaren.file.pathconvert.PathMigrateCompat
import java.io.File
import java.util.regex.Pattern

/**
 * AndroidDataFileUtils
 */
object AndroidDataFileUtils {

    private const val EXTRA_TAG: String = "AndroidDataFileUtils"

    /**
     * 获取Android/data下的黑名单文件夹的大小
     */
    @JvmStatic
    fun getBlackListFolderSize(pkg: String, userId: Int): Long {
        var size: Long = 0

        // An unresolved or empty multi-user path gives a size of 0 without touching the
        // filesystem.
        val path: String = MultiUserUtils.getMultiUserDataPath(pkg, userId) ?: return 0

        if (path.isEmpty()) {
            return 0
        }

        when (pkg) {
            "com.tencent.mm" -> {
                // matches() needs the whole absolute path to fit, so only direct children of
                // micromsg whose names start with 32 to 128 word characters are collected.
                val pattern = Pattern.compile("$path/micromsg/(\\w{32,128}).*")
                val micromsgFile = File(path, "micromsg")
                val files = micromsgFile.listFiles()

                val fileNameList = ArrayList<String>()
                // A missing or empty micromsg folder leaves size at 0, even if other no-need
                // patterns exist.
                if (files != null && files.isNotEmpty()) {
                    for (file in files) {
                        val filePath = file.absolutePath
                        val matcher = pattern.matcher(filePath)
                        if (matcher.matches()) {
                            fileNameList.add(filePath)
                        }
                    }
                    val noNeedRegexList = TransferFilterList.getNoNeedRegexes(pkg)
                    if (noNeedRegexList != null) {
                        for (regex in noNeedRegexList) {
                            val regexPath = regex.pattern()
                            // A pattern with a "\w+" wildcard is applied under every collected
                            // folder. Example: pattern "micromsg/\w+/sns" keeps "/sns", the text
                            // after the three wildcard characters, and sums each matched folder's
                            // "sns" child.
                            if (regexPath.contains("\\w+")) {
                                val subDirSize: Long = fileNameList.sumOf { child ->
                                    getPathSize(child, regexPath.substring(regexPath.indexOf("\\w+") + 3))
                                }
                                size += subDirSize
                            } else {
                                // A pattern without the wildcard is joined directly under the base
                                // path.
                                size += getPathSize(path, regexPath)
                            }
                        }
                    }
                }
            }
            "com.tencent.mobileqq" -> {
                val noNeedRegexList = TransferFilterList.getNoNeedRegexes(pkg)

                // No micromsg scan here; each pattern is sized straight under the base path.
                noNeedRegexList?.forEach { regex ->
                    size += getPathSize(path, regex.pattern())
                }
            }
        }
        Logger.d(EXTRA_TAG, "getAndroidDataBlackListFolderSize androidDataBasePath${path}  size:$size")
        return size
    }

    /**
     * setFilePermission
     */
    @JvmStatic
    fun setFilePermission(filePath: String?, uid: Int?) {
        // Does nothing when the path or uid is null or FUSE is not enabled.
        if (filePath == null || !FeatureCompat.instance.supportFuseEnable() || uid == null) {
            return
        }
        val setPermissionResult = FileUtilsCompat.instance.chmod(filePath,
                          1528,
                                  uid, 1078)
        if (PathMigrateCompat.isDebugEnabled()) Logger.d(EXTRA_TAG, "set permission result = $setPermissionResult, path = $filePath")
    }

    // 计算单个路径的大小
    private fun getPathSize(parentPath: String, subPath: String): Long {
        val file = File(parentPath, subPath)
        if (!file.exists()) {
            return 0
        }
        return FileSizeUtils.getFileSize(file.absolutePath)
    }
}

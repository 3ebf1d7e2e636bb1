/*
 * Rewrites paths that start with one of two fixed multi-user prefixes. It does this in place on
 * the MigrateFile, and the choice of target depends on the configured multi-user root and on flags
 * read from PathMigrateCompat. When a .nomedia file is found it returns true and leaves the path
 * unchanged; in every other case it returns false. Paths that match no prefix pass through
 * untouched.
 */
package com.oplus.melsaren.file.pathconvert

import com.oplus.backuprestore.utils.PathConstants
import com.oplus.backuprestore.utils.SDCardUtils
import java.io.File
import pathmigrate.MigrateFile
import pathmigrate.MigrateInterceptor

class MultiUserPathMigrateInterceptorImpl(private val mForceRenameIfNeed:Boolean = false) : MigrateInterceptor {

    private val mList by lazy {
        listOf(
            "/storage/emulated/999/",
            "/storage/ace-999/"
        )
    }

    override fun intercept(migrateFile: MigrateFile): Boolean {
        // The first matching prefix wins; null means the path is not multi-user and nothing is
        // changed.
        val startPath: String? = mList.firstOrNull { it ->
            migrateFile.path.startsWith(it)
        }
        startPath?.let {
            var destStartPath = PathConstants.getMultiUserInternalRootPathValue()
            // Despite its name, destStartPath ends up holding the whole rewritten path, not just a
            // prefix.
            if (destStartPath.isEmpty()) {
                //多用户空间根路径为空时，转换/storage/emulated/999/或/storage/ace-999/开头的路径
                val realDestStartPath =
                    startPath.substring(0, startPath.length - 1)//剔除最后一个“/”
                // The trailing slash is dropped before stripping; if stripAppDataPath returns
                // null, the original path is kept.
                destStartPath = SDCardUtils.stripAppDataPath(migrateFile.path, realDestStartPath)
                    ?: migrateFile.path
            } else {
                val pathMigrateCompat = PathMigrateCompat.instance
                if(pathMigrateCompat.isMultiUserPathAvailable){
                    // Example: with root R, "/storage/ace-999/DCIM/a.jpg" becomes "R/DCIM/a.jpg".
                    destStartPath = migrateFile.path.replace(startPath, "$destStartPath${File.separator}")

                }else if(mForceRenameIfNeed || !pathMigrateCompat.isSupportCloneAppPlugin){
                    // The .nomedia path is placed next to the file, inside its parent directory.
                    migrateFile.noMediaPath = "${File(migrateFile.path).parent}${File.separator}.nomedia"
                    if(migrateFile.isNoMediaFileExists){
                        // Exits early and leaves the path unrewritten.
                        return true
                    }
                    val realDestStartPath =
                        startPath.substring(0, startPath.length - 1)//剔除最后一个“/”
                    destStartPath = SDCardUtils.stripAppDataPath(migrateFile.path, realDestStartPath)
                        ?: migrateFile.path
                }else{
                    // In this branch the prefix is replaced with the multi-user cache path rather
                    // than the root path.
                    destStartPath =
                        migrateFile.path.replace(
                            startPath,
                            "${PathConstants.getMultiUserInternalMelsaRenCachePathValue()}${File.separator}"
                        )
                }
            }
            // Written back only when a prefix matched.
            migrateFile.path = destStartPath
        }
        return false
    }
}

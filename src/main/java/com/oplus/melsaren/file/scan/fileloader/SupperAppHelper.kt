/*
 * Finds which installed super app owns a file path by matching the path's prefix against that
 * app's folders under the owner's storage root. Both lookup maps are built lazily on first access
 * and then reused, so packages installed later are not picked up.
 */
package com.oplus.melsaren.file.scan.fileloader

import app.clone.filter.DebugFlags
import app.log.Logger
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.melsaren.file.FileConstants
import java.io.File
import java.util.HashMap
import java.util.Locale

object SupperAppHelper {
    private const val TAG = "SupperAppHelper"

    /**
     * Only owners 999 and 0 have a root, and every other owner gets null. Each root ends with a
     * separator so folder names can be appended directly.
     */
    private val mUserPairedRootPaths by lazy {
        mapOf(
            999 to PathConstants.getMultiUserInternalRootPathValue() + File.separator,
            0 to PathConstants.getInternalRootPathValue() + File.separator
        )
    }

    private val mSuperAppInstallFolderMap by lazy {
        //  对应包有自己的特有文件目录, 并且已经apk 需要特殊处理
        val superAppInstallFolderMap = HashMap<String, String>()
        DebugFlags.getSuperAppMap(FileConstants.globalContext)
            ?.keys
            ?.forEach { pkg ->
                if (PackageManagerCompat.getInstance().isAnyInstalled(pkg)) {
                    DebugFlags.getSuperAppFolders(FileConstants.globalContext, pkg)
                        ?.forEach {
                            superAppInstallFolderMap[it] = pkg
                            Logger.d(TAG, "initSuperAppInstalledInfo mSuperAppInstallFolderMap put ($it, $pkg)")
                        }
                }
            }
        superAppInstallFolderMap
    }

    fun getUserPairedRootPaths() = mUserPairedRootPaths

    fun getSuperAppInstallFolderMap() = mSuperAppInstallFolderMap

    fun findSuperAppPackage(path: String, owner: Int): String? {
        // 优先匹配路径下是否存在超级应用
        val userPairedRootPath = getUserPairedRootPaths()[owner]
        if (null != userPairedRootPath) {
            // Only the path is lowercased. For owner 0, a folder key "abc" matches "<internal
            // root>/ABC/x.jpg" after lowercasing. When several keys match, the first one in
            // HashMap iteration order wins.
            val lowerCasePath = path.lowercase(Locale.ENGLISH)
            for (entry in getSuperAppInstallFolderMap().entries) {
                val superKey = userPairedRootPath + entry.key
                val superValue = entry.value
                if (lowerCasePath.startsWith(superKey)) {
                    return superValue
                }
            }
        }
        return null
    }
}

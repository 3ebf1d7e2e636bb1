/*
 * Wraps an IPathConvertCompat built by reflection, forwards convertPath to it, and adds two
 * helpers that swap the package-name directory segment inside a path string. Both helpers read the
 * app context's package name lazily on first use, so the application context must be ready before
 * the first call. One shared instance is built on the first read of instance.
 */
package com.oplus.backuprestore.compat.pathconvert

import app.platform.PackageNames
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.OSBaseApplication
import java.io.File

/**
 * Job: 这是一个[IPathConvertCompat]的实现类.
 */
class PathConvertCompat(val proxy: IPathConvertCompat) : IPathConvertCompat by proxy {

    // 当前包名
    private val currPkgName: String by lazy {
        OSBaseApplication.getAppContext().packageName
    }

    // 将包含原来的路径替换为可以兼容的路径字符串.
    private val replacedCompatiblePkgNamePath: String by lazy {
        File.separator + currPkgName + File.separator
    }

    // 需要替换的兼容包名路径.
    private val needReplacedCompatiblePkgNamePath: String by lazy {
        File.separator + PackageNames.getMainPackage() + File.separator
    }

    /**
     * Job: 将目标路径上的包名替换掉，用使用者提供的包名来替换.
     * @param - targetPath 目的路径.
     * @param - targetPkgName 最终替换的包名，为null或空时， 仍然使用原来的包名.
     * @return 如果 targetPath 与 targetPkgName 都不为空，目标路径上已经替换了包名， 否则直接返回 targetPath.
     */
    fun replacePkgName(targetPath: String?, targetPkgName: String?): String? {
        // Null or empty input on either side returns targetPath as it is, so null stays null.
        return if (targetPath.isNullOrEmpty() || targetPkgName.isNullOrEmpty()) {
            targetPath
        } else {
            // Only a whole "/name/" segment is swapped, at every occurrence: with package a.b,
            // "/x/a.b/f" and c.d give "/x/c.d/f", while "/x/a.bc/f" is left unchanged.
            targetPath.replace(
                File.separator + currPkgName + File.separator,
                File.separator + targetPkgName + File.separator
            )
        }
    }

    /**
     * Job: 转换成兼容路径, 主要是包含[PackageNames.getMainPackage]这个字符串的时候,
     *      可以将它替换为兼容的路径当前兼容的包名路径.
     * @param - oldPath 不为null.
     * @return oldPath 的兼容路径.
     */
    fun toCompatiblePath(oldPath: String): String {
        // Uses the two lazy fields; when the main package equals the current one, the path comes
        // back unchanged.
        return oldPath.replace(
            needReplacedCompatiblePkgNamePath,
            replacedCompatiblePkgNamePath
        )
    }

    companion object {
        @JvmStatic
        val instance: PathConvertCompat
            get() = InstanceHolder.INSTANCE

        // 无锁安全的单例模式实现.
        private object InstanceHolder {
            /**
             * The as cast throws if the created object is not an IPathConvertCompat.
             */
            private val PROXY: IPathConvertCompat =
                ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.pathconvert.PathConvertCompatProxy") as IPathConvertCompat
            val INSTANCE: PathConvertCompat = PathConvertCompat(PROXY)
        }
    }
}

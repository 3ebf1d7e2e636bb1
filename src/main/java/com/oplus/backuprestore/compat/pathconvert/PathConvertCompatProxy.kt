/*
 * Default IPathConvertCompat whose convertPath returns its input untouched, so the facade's
 * delegated convertPath changes nothing.
 */
package com.oplus.backuprestore.compat.pathconvert

import com.oplus.backuprestore.compat.OSCompatH2O2Application
import java.io.File

/**
 * Job:默认实现的 [IPathConvertCompat] 类
 */
class PathConvertCompatProxy : IPathConvertCompat {
    // 将包含原来的路径替换为可以兼容的路径字符串.
    private val replacedCompatiblePkgNamePath: String by lazy {
        File.separator + OSCompatH2O2Application.getAppContext().packageName + File.separator
    }

    // 需要替换的兼容包名路径.
    private val needReplacedCompatiblePkgNamePath: String by lazy {
        File.separator + "com.coloros.backuprestore" + File.separator
    }

    /**
     * Returns the same string for any input, including an empty one.
     */
    override fun convertPath(oldPath: String): String {
        return oldPath
    }
}

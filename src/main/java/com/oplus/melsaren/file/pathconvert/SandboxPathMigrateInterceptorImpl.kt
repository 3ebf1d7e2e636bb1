package com.oplus.melsaren.file.pathconvert

import com.oplus.backuprestore.utils.PathConstants
import pathmigrate.MigrateFile
import pathmigrate.MigrateInterceptor
import pathmigrate.markAppOwned
import java.io.File

/**
 * Files in an app's sandbox on the shared storage (Android/data/<pkg>, Android/obb/<pkg>) are
 * given to that app. A file staged for a delayed untar only records its package: it is moved
 * into the sandbox later.
 */
class SandboxPathMigrateInterceptorImpl(private val isDelayUnTar: Boolean = false) : MigrateInterceptor {

    override fun intercept(migrateFile: MigrateFile): Boolean {
        val root = PathConstants.getInternalRootPathValue()
        for (sandbox in SANDBOX_DIRS) {
            val prefix = root + File.separator + sandbox + File.separator
            if (migrateFile.path.startsWith(prefix)) {
                val packageName = migrateFile.path.substring(prefix.length).substringBefore(File.separator)
                if (packageName.isNotEmpty()) {
                    if (isDelayUnTar) {
                        migrateFile.packageName = packageName
                    } else {
                        markAppOwned(migrateFile, packageName)
                    }
                }
                break
            }
        }
        return false
    }

    companion object {
        private val SANDBOX_DIRS = listOf("Android/data", "Android/obb")
    }
}

/*
 * Parses an APK once at construction with the framework PackageParser and serves the application
 * info, version code, package name and base path from the result. A parse failure is logged at
 * debug level and leaves parsedPackage null, so the getters return null and the version code -1.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.TargetApi
import android.content.pm.ApplicationInfo
import android.content.pm.PackageParser
import android.os.Build
import app.log.Logger
import java.io.File

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
open class PackageParserCompatVL(apkFilePath: String) : IPackageParserCompat {

    companion object {
        private const val TAG: String = "PackageParserCompatVL"
    }

    private var parsedPackage: PackageParser.Package? = null

    init {
        parsedPackage = parsePackage(apkFilePath)
    }

    @Suppress("TooGenericExceptionCaught")
    fun parsePackage(apkPath: String): PackageParser.Package? {
        val parser = PackageParser()
        val apkFile = File(apkPath)
        var parsedPackage: PackageParser.Package? = null
        try {
            parsedPackage = parser.parsePackage(apkFile, 0)
        } catch (e: Exception) {
            Logger.debug(TAG, "init packageParser exception. path:$apkPath, e:$e")
        }
        return parsedPackage
    }

    override fun getAppInfo(): ApplicationInfo? {
        return parsedPackage?.applicationInfo
    }

    override fun getVersionCode(): Int {
        return parsedPackage?.mVersionCode ?: -1
    }

    override fun getPackageName(): String? {
        return parsedPackage?.packageName
    }

    override fun getSourcePath(): String? {
        // Returns the path of the parsed base APK.
        return parsedPackage?.baseCodePath
    }

}

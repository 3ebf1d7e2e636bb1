/*
 * Installs and uninstalls APK packages through one process-wide instance. That instance sends the
 * low-level single-file install, split install and uninstall calls to a delegate created by
 * reflection from a class name. Callers usually enter through installPackage, which skips the work
 * when the installed version is not lower and otherwise passes the path list to installApk.
 * installApk sends one path to a single-file install, and several paths through a shared-library
 * pass followed by a split install. Outcomes reach the caller as a Boolean and, where given,
 * through an InstallObserver. installPackage and installApkSequentially hold the instance's
 * monitor, so calls to them never overlap, but a direct installApk call takes no lock.
 */
package com.oplus.backuprestore.compat.apkinstall

import android.os.SystemClock

import app.log.Logger

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.SdkBaseApplication
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat

import java.io.File

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Passes the three interface methods to the delegate unchanged and adds the multi-path and
 * version-checking logic on top.
 */
class ApkInstallerCompat(private val proxy: IApkInstallerCompat) :
    IApkInstallerCompat {

    companion object {
        /**
         * The getter is renamed for Java because its default name would clash with the static
         * getInstance method in the companion; both return the same holder instance.
         */
        @get:JvmName("instanceValue")
        val instance: ApkInstallerCompat get() = getInstance()
        private const val TAG = "ApkInstallerCompat"

        @JvmStatic
        fun getInstance(): ApkInstallerCompat {
            // The holder object is initialized on first access, so the reflective delegate
            // creation runs lazily and once per class loader.
            return SingletonHolder.instance
        }
    }

    /**
     * Callback interface for installation results.
     */
    interface InstallObserver {
        fun onPackageInstallSuccess(installResult: InstallResult)
        /**
         * Also called with a null name and -1 when installApk or installApkSequentially receives a
         * null or empty path list.
         */
        fun onPackageInstallFail(pkgName: String?, returnCode: Int)
    }

    /**
         * Support single and split apk installation.
         * Shared library apks are installed one by one before the remaining apks.
         */
        fun installApk(allPkgFilePaths: List<String>?, pkgName: String?, observer: InstallObserver?, installerPkgName: String?, flags: Int, installMode: Int): Boolean {
            if (allPkgFilePaths.isNullOrEmpty()) {
                Logger.w(TAG,"installApkSync, path is empty")
                observer?.onPackageInstallFail(null, -1)
                return false
            }

            // A single path goes straight to the single-file install with flags and installMode;
            // only lists of two or more are split into shared-library and normal files.
            if (allPkgFilePaths.size == 1) {
                return installSingleApkFile(
                    File(allPkgFilePaths[0]),
                    pkgName,
                    observer,
                    installerPkgName,
                    flags,
                    installMode
                )
            } else {
                // Filter out shared library APKs
                val sharedLibApkFiles = ArrayList<String>()
                // Example: for base.apk, x_share_library_1.apk and split.apk, the shared list
                // holds the middle file and the normal list holds the other two, in their original
                // order.
                allPkgFilePaths.forEach { filePath ->
                    if (filePath.contains("_share_library_")) {
                        sharedLibApkFiles.add(filePath)
                    }
                }
                if (sharedLibApkFiles.isNotEmpty()) {
                    Logger.d(TAG,"installApk, find shared lib apk. apks:$sharedLibApkFiles")
                    // Shared-library files are installed with no observer and with abortWhenFail
                    // false, so every one is tried. The Boolean result is not used; only the split
                    // install decides what installApk returns.
                    installApkSequentially(sharedLibApkFiles, pkgName, null, installerPkgName, flags, false)
                }

                // Filter out normal APKs
                val normalApkFiles = ArrayList<String>()
                allPkgFilePaths.forEach { filePath ->
                    if (!filePath.contains("_share_library_")) {
                        normalApkFiles.add(filePath)
                    }
                }
                // Install split apk
                return installSplitApks(normalApkFiles.map { File(it) }.toList(), pkgName, observer, installerPkgName, installMode)
            }
    }

        /**
         * Install apk sequentially one by one synchronously with lock.
         * @param apkFilePaths List of apk file paths
         * @param observer    Callback for installation results
         */
        @Synchronized
        fun installApkSequentially(
            apkFilePaths: List<String>?,
            pkgName: String?,
            observer: InstallObserver?,
            installerPkgName: String?,
            flags: Int,
            abortWhenFail: Boolean
        ): Boolean {
            if (apkFilePaths.isNullOrEmpty()) {
                Logger.w(TAG,"installApkSequentially, path is empty")
                observer?.onPackageInstallFail(null, -1)
                return false
            }

            // With abortWhenFail false, a failure is only logged and the loop goes on, so true
            // comes back even when every file failed.
            for (apkFilePath in apkFilePaths) {
                if (!installSingleApkFile(File(apkFilePath), pkgName, observer, installerPkgName, flags)) {
                    Logger.error(TAG,"installApkSequentially, install apk fail! :$apkFilePath")
                    if (abortWhenFail) {
                        return false
                    }
                }
            }

            return true
        }

        /**
         * Install apk synchronously with exclusive locks to prevent concurrency.
         *
         * @param baseApkPath           Path of the base apk, checked for emptiness and logged
         * @param baseAndSplitApkFilePath  List of APK file paths to install;
         *                                     Multiple files may include split APKs.
         * @param apkFilePkgName        package name
         * @param apkFileVersion        Version number of the package to install;
         *                                     If it is not higher than the installed version, installing will be skipped.
         * @param observer              Callback for installation results
         * @return Whether the installation proceeds smoothly.
         */
        @Synchronized
        @JvmOverloads
        fun installPackage(
            baseApkPath: String?,
            baseAndSplitApkFilePath: List<String>,
            apkFilePkgName: String,
            apkFileVersion: Long,
            observer: InstallObserver?,
            installerPkgName: String? = context.packageName,
            flags: Int = -1,
            installMode: Int = 0
        ): Boolean {
            // baseApkPath is only checked and logged; the install itself uses
            // baseAndSplitApkFilePath. This early return does not call the observer.
            if (baseApkPath.isNullOrEmpty() || baseAndSplitApkFilePath.isEmpty() || apkFilePkgName.isNullOrEmpty()) {
                Logger.error(TAG,"installApkSync, empty path. pkg:$apkFilePkgName")
                return false;
            }

            Logger.info(
                TAG, "start install apk sync---- " +
                        "split size:" + baseAndSplitApkFilePath.size + " " + baseAndSplitApkFilePath +
                        "  installMode " + installMode
            )
            try {
                var pkgSize = 0L
                val startTime = SystemClock.elapsedRealtime()
                // A missing package gives -1, so any non-negative apkFileVersion installs. For
                // example, installed 30 with file 30 skips, and file 31 installs.
                val installedVersion =
                    PackageManagerCompat.getInstance().getPackageInfo(apkFilePkgName)?.versionCode ?: -1

                baseAndSplitApkFilePath.forEach { apkPath ->
                    val apkFile = File(apkPath)
                    // The summed file length is reported only in the skip branch.
                    pkgSize += apkFile.length()
                }
                return if (apkFileVersion > installedVersion) {
                    val result = installApk(
                        baseAndSplitApkFilePath,
                        apkFilePkgName,
                        observer,
                        installerPkgName,
                        flags,
                        installMode = installMode
                    )
                    Logger.d(
                        TAG, "installApkSync result:" + result +
                                ", pkg:" + apkFilePkgName + " installMode:" + installMode
                    )
                    result
                } else {
                    Logger.error(
                        TAG,
                        "installed app version higher than apk file version, do not need install. pkg:$apkFilePkgName"
                    )
                    // The skip is reported as success with resultType 1, the summed size, the
                    // milliseconds since startTime and installMode -1.
                    observer?.onPackageInstallSuccess(
                        InstallResult(apkFilePkgName, 1,
                            pkgSize, SystemClock.elapsedRealtime() - startTime,-1))
                    true
                }
            } catch (e: Exception) {
                // An exception from the version lookup, the size sum or the install returns false
                // without notifying the observer.
                Logger.error(TAG, "installApkSync:$baseApkPath, exception: $e")
                return false
            }
        }

    override fun uninstallPackage(pkgName: String): Boolean {
        return proxy.uninstallPackage(pkgName)
    }

    override fun installSingleApkFile(
        apkFile: File,
        pkgName: String?,
        observer: InstallObserver?,
        installerPkgName: String?,
        flags: Int,
        installMode: Int
    ): Boolean {
        return proxy.installSingleApkFile(
            apkFile,
            pkgName,
            observer,
            installerPkgName,
            flags,
            installMode
        )
    }

    override fun installSplitApks(
        splitApkFileList: List<File>,
        pkgName: String?,
        observer: InstallObserver?,
        installerPkgName: String?,
        installMode: Int
    ): Boolean {
        return proxy.installSplitApks(splitApkFileList, pkgName, observer, installerPkgName, installMode)
    }

    /**
     * timeCost and installMode are mutable; pkgName, resultType and size are fixed when the result
     * is created.
     */
    data class InstallResult(
        @JvmField val pkgName: String?, @JvmField val resultType: Int,
        @JvmField val size: Long, @JvmField var timeCost: Long,
        @JvmField var installMode: Int
    )

    /**
     * Read when the instance is built; its package name is the default installerPkgName for
     * installPackage.
     */
    private val context = SdkBaseApplication.getContext()

    private object SingletonHolder {
        /**
         * The cast throws ClassCastException if the object created from this name does not
         * implement IApkInstallerCompat, which would surface on the first getInstance call.
         */
        val proxy: IApkInstallerCompat = ReflectClassNameInstance.Creator.newInstanceByName(
            "com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompatProxy"
        ) as IApkInstallerCompat
        val instance = ApkInstallerCompat(proxy)
    }
}

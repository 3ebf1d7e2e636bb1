/*
 * Turns the platform's asynchronous install and uninstall callbacks into blocking calls that
 * return a Boolean and report to an optional InstallObserver. A single APK goes to
 * PackageManager.installPackage by reflection, and the calling thread waits on installLock until
 * PackageInstallObserver records the result. Split APKs are written into a PackageInstaller
 * session, either through SessionWriteManagerCompat or by a plain stream copy, and then committed
 * with a broadcast PendingIntent. LocalIntentReceiver catches that broadcast and releases the
 * waiting thread. Uninstall follows the single-install pattern, using DeleteObserver and
 * uninstallLock.
 */
package com.oplus.backuprestore.compat.apkinstall

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.IPackageDeleteObserver
import android.content.pm.IPackageInstallObserver
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import app.log.Logger
import app.log.ReflectUtils2
import app.log.SdkVersions
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompat
import java.io.File
import java.io.FileInputStream

/**
 * ApkInstaller 兼容类，通过反射调用 PackageManager 或 PackageInstaller 会话安装、卸载应用
 */
open class ApkInstallerCompatVL(context: Context) : IApkInstallerCompat {
    /**
     * Kept so that LocalIntentReceiver and the commit PendingIntent use the same context this
     * installer was built with.
     */
    val context = context
    private val packageManager: PackageManager = context.packageManager

    /**
     * All PackageInstallObserver instances of this installer share this monitor, so one notifyAll
     * wakes every waiting install, and each one rechecks only its own observer's flag.
     */
    val installLock = Any()
    val uninstallLock = Any()

    override fun installSingleApkFile(
        apkFile: File, pkgName: String?, observer: ApkInstallerCompat.InstallObserver?,
        installerPkgName: String?, flags: Int, installMode: Int
    ): Boolean {
        val installObserver = PackageInstallObserver()
        val startTime = SystemClock.elapsedRealtime()
        var installFlags = flags
        // A flags value of -1 means no flags were given and becomes the fixed value 2; any other
        // value, including 0, is passed through unchanged.
        if (installFlags == -1) {
            installFlags = 2
        }
        // The call returns before the install finishes, and the outcome arrives later through
        // installObserver.packageInstalled.
        ReflectUtils2.invokeMethodWithParams(
            packageManager,
            PackageManager::class.java.name,
            "installPackage",
            arrayOf<Class<*>>(
                Uri::class.java,
                IPackageInstallObserver::class.java,
                Int::class.java,
                String::class.java
            ),
            arrayOf<Any?>(Uri.fromFile(apkFile), installObserver, installFlags, installerPkgName)
        )

        // The loop tests the flag instead of waiting once, so a callback that ran before the wait
        // skips it, and an interrupt only logs and waits again; the method never returns before
        // the callback.
        synchronized(installLock) {
            while (!installObserver.installed) {
                try {
                    Logger.i(TAG, "wait for install")
                    (installLock as java.lang.Object).wait()
                } catch (e: InterruptedException) {
                    Logger.w(TAG, "installApk, exception:$e")
                }
            }
        }
        // A code of 1 counts as success, and the name reported is the one the callback passed; for
        // example, a start at 1000 ms and a callback at 3500 ms give a duration of 2500 ms.
        return if (installObserver.returnCode == 1) {
            observer?.onPackageInstallSuccess(
                ApkInstallerCompat.InstallResult(
                    installObserver.message, 0, apkFile.length(),
                    SystemClock.elapsedRealtime() - startTime, installMode
                )
            )
            true
        } else {
            observer?.onPackageInstallFail(installObserver.message, installObserver.returnCode)
            false
        }
    }

    override fun installSplitApks(
        splitApkFileList: List<File>, pkgName: String?,
        observer: ApkInstallerCompat.InstallObserver?, installerPkgName: String?, installMode: Int
    ): Boolean {
        // Starts as failure, so any exception before the receiver answers ends in the failure
        // branch below.
        var status = PackageInstaller.STATUS_FAILURE
        val startTime = SystemClock.elapsedRealtime()
        var totalSize = 0L
        // The reported size is the sum of all files; a 10 MB base plus a 2 MB split gives 12 MB.
        for (file in splitApkFileList) {
            totalSize += file.length()
        }

        var result = false

        try {
            // Registration happens here, before the commit, so the status broadcast cannot arrive
            // while no receiver is listening.
            val receiver = LocalIntentReceiver(context)
            val packageInstaller = packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            val sessionId = packageInstaller.createSession(params)
            val sessionWriteManager = SessionWriteManagerCompat.getInstance();
            try {
                // While the list has files, each session entry is named after its own file.
                val isSplit = (splitApkFileList.isNotEmpty())
                // use closes the session after commit; every file must be fully written before
                // commit is called.
                packageInstaller.openSession(sessionId).use { session ->
                    for (file in splitApkFileList) {
                        // Supported paths are handed over as a read-only descriptor; other paths
                        // are copied through openWrite.
                        if (sessionWriteManager.isPathSupported(file.path)) {
                            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                                val name = if (isSplit) {
                                    file.name
                                } else {
                                    "PackageInstaller"
                                }
                                sessionWriteManager.writeToSession(session, name, 0L, file.length(), fd)
                            }
                        } else {
                            // Each chunk is written with the count actually read, so a 70 KB file
                            // goes in as 32, 32 and 6 KB, and the loop stops when read returns -1.
                            session.openWrite(file.name, 0, file.length()).use { out ->
                                FileInputStream(file).use { inputStream ->
                                    val buffer = ByteArray(32 * 1024)
                                    var read: Int
                                    while (inputStream.read(buffer).also { read = it } != -1) {
                                        out.write(buffer, 0, read)
                                    }
                                }
                            }
                        }
                    }
                    // This action must match the IntentFilter in LocalIntentReceiver, and
                    // setPackage keeps delivery inside this app.
                    val intent = Intent("oppo.intent.action.PACKAGE_INSTALL_COMMIT")
                    intent.setPackage(context.packageName)
                    // Using sessionId as the request code gives each session its own
                    // PendingIntent; FLAG_MUTABLE lets the installer add EXTRA_STATUS to the
                    // intent.
                    val pendingIntent = PendingIntent.getBroadcast(
                        context, sessionId, intent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    if (pendingIntent == null) {
                        Logger.w(TAG, "installSplitApkFile, can't get pendingIntent")
                        observer?.onPackageInstallFail(null, PackageInstaller.STATUS_FAILURE)
                        // Leaves the whole method at once, reporting STATUS_FAILURE without
                        // committing.
                        return false
                    }
                    session.commit(pendingIntent.intentSender)
                }

                // This local result is the broadcast Intent and shadows the Boolean declared
                // above.
                val result = receiver.waitForResult()
                // A broadcast without EXTRA_STATUS counts as failure.
                status = result.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                Logger.d(
                    TAG,
                    "install end status:$status" +
                            ", msg:${result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}"
                )
            } catch (e: Exception) {
                Logger.w(TAG, "installSplitApkFile exception:$e")
                // Any error while writing, committing or waiting abandons the session and leaves
                // status at failure.
                packageInstaller.abandonSession(sessionId)
            }
        } catch (e: Exception) {
            // Catches failures in receiver registration or session creation, which happen before
            // there is a session to abandon.
            Logger.w(TAG, "install end error. e:$e")
        }

        // Unlike the single-file path, success reports the caller's pkgName, the summed size and
        // the elapsed time.
        if (status == PackageInstaller.STATUS_SUCCESS) {
            // 安装成功，进行后续处理
            observer?.onPackageInstallSuccess(
                ApkInstallerCompat.InstallResult(
                    pkgName, 0, totalSize,
                    SystemClock.elapsedRealtime() - startTime, installMode
                )
            )
            result = true
        } else {
            observer?.onPackageInstallFail(null, status)
            result = false
        }

        return result
    }

    override fun uninstallPackage(pkgName: String): Boolean {
        val observer = DeleteObserver()

        try {
            // Deletes with flags 0 and waits on uninstallLock for DeleteObserver, in the same way
            // as the single install.
            ReflectUtils2.invokeMethodWithParams(
                packageManager,
                PackageManager::class.java.name,
                "deletePackage",
                arrayOf<Class<*>>(String::class.java, IPackageDeleteObserver::class.java, Int::class.java),
                arrayOf<Any?>(pkgName, observer, 0)
            )

            synchronized(uninstallLock) {
                while (!observer.isDone) {
                    try {
                        Logger.i(TAG, "wait for uninstall")
                        (uninstallLock as java.lang.Object).wait()
                    } catch (e: InterruptedException) {
                        Logger.e(TAG, "uninstallPackage wait, exception:$e")
                    }
                }
            }
        } catch (e: Exception) {
            // If the call throws before the callback runs, returnCode stays -1 and the method
            // returns false.
            Logger.e(TAG, "uninstallPackage e:$e")
        }
        return observer.returnCode == 1
    }

    /**
     * Its fields are written under installLock, and the waiting thread reads them under the same
     * lock.
     */
    inner class PackageInstallObserver : IPackageInstallObserver.Stub() {
        var installed: Boolean = false
        /**
         * Stays -1 until packageInstalled runs.
         */
        var returnCode: Int = -1
        var message: String? = null

        /**
         * Arrives on a binder thread; the packageName argument is kept in message and later
         * reported as the install name.
         */
        override fun packageInstalled(packageName: String?, i: Int) {
            synchronized(installLock) {
                installed = true
                returnCode = i
                message = packageName
                (installLock as java.lang.Object).notifyAll()
            }
            Logger.i(TAG, "packageInstalled, status:$i")
        }
    }

    inner class DeleteObserver : IPackageDeleteObserver.Stub() {
        var isDone: Boolean = false
        var returnCode: Int = -1

        override fun packageDeleted(packageName: String?, returnCode: Int) {
            synchronized(uninstallLock) {
                isDone = true
                // The parameter has the same name as the property, so this. is needed to store it.
                this.returnCode = returnCode
                (uninstallLock as java.lang.Object).notifyAll()
            }
        }
    }

    /**
     * A one-shot receiver: it registers in init, and waitForResult unregisters it once a result
     * arrives, so each session needs a new instance.
     */
    inner class LocalIntentReceiver(ctx: Context) {
        val lock = Any()
        var context: Context = ctx
        var result: Intent? = null

        private val installStatusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                synchronized(lock) {
                    result = intent
                    (lock as java.lang.Object).notifyAll()
                }
            }
        }

        init {
            // From API 34, registerReceiver needs an explicit export flag; senders must hold the
            // named permission on both branches.
            if (SdkVersions.isAtLeastUpsideDownCake()) {
                // 新版本注册时需显式传入导出标志
                context.registerReceiver(
                    this.installStatusReceiver,
                    IntentFilter("oppo.intent.action.PACKAGE_INSTALL_COMMIT"),
                    "oppo.permission.OPPO_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(
                    this.installStatusReceiver,
                    IntentFilter("oppo.intent.action.PACKAGE_INSTALL_COMMIT"),
                    "oppo.permission.OPPO_COMPONENT_SAFE", null
                )
            }
        }

        /**
         * Interrupts are ignored, so this blocks until the broadcast arrives; the loop condition
         * ensures result is non-null at return.
         */
        fun waitForResult(): Intent {
            synchronized(lock) {
                while (result == null) {
                    try {
                        (lock as java.lang.Object).wait()
                    } catch (e: InterruptedException) {
                        // Ignore
                    }
                }
                context.unregisterReceiver(installStatusReceiver)
                return result!!
            }
        }
    }

    companion object {
        private const val TAG = "ApkInstallerCompatVL"
    }
}

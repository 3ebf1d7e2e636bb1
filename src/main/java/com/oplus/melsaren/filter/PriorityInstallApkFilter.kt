/*
 * Installs selected apps' APKs on the receiving phone while a transfer is still running, as one
 * filter in a plugin FilterChain. onMessageReceived sends each flagged FileMessage to split-part
 * assembly keyed by package, and each other file to a path check. The priority package list comes
 * from command 1055 or from initPriorityPackageList. Both file routes end in installApk, which
 * queues installs on a single-thread dispatcher, and the installer callbacks drop each finished
 * package from the shared priority list; once that list is empty the filter removes itself from
 * the chain. setAppDataEnabled must run before the list is built, because building the list reads
 * it.
 */
package com.oplus.melsaren.filter

import android.content.Context
import android.text.TextUtils
import app.backup.util.BackupFileUtils
import app.clone.filter.DebugFlags
import app.filter.AbstractSender
import app.filter.BaseFilter
import app.filter.FilterChain
import app.log.Logger
import app.optimize.NewPhoneAppOptimizer
import app.remaintime.RemainTimeManager
import app.backup.util2.VersionUtils
import app.transfer.protocol.AppInfoCache
import app.util.AppDisableManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompat
import com.oplus.backuprestore.compat.brplugin.ApplicationBRPluginFilterCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageParserCompat
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompat
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.file.transfer.FileInfo
import com.oplus.melsaren.msg.CommandMessage
import com.oplus.melsaren.msg.FileMessage
import com.oplus.melsaren.utils.StatisticsUtils
import plugin.process.AbsPluginProcessor
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * 处理文件过程中，优先安装AppData应用
 */
class PriorityInstallApkFilter(private val pluginProcessor: AbsPluginProcessor) : BaseFilter() {

    companion object {
        private const val TAG = "PriorityInstallApkFilter"
    }

    /**
     * Read while the priority list is built; when false, only special packages get in.
     */
    private var appDataEnabled: Boolean = false
        get() = field

    private var isLowVersion: Boolean = false
    private var isLowVersionTarget: Boolean = false
    private var isSameVersion: Boolean = false

    /**
     * Reads the version flags once at construction; when either the local or the paired flag is
     * enabled, installApkFileIfNecessary does nothing. isSameVersion is passed to every
     * isBlackPackageForRestore check.
     */
    init {
        VersionUtils.getLocalVersion()?.let {
            isLowVersion = it.isEnabled()
        }
        VersionUtils.getPairedVersion()?.let {
            isLowVersionTarget = it.isEnabled()
        }
        isSameVersion = VersionUtils.getPairedVersion().isEnabled() == VersionUtils.getLocalVersion().isEnabled()
    }

    // pkg -> installAbsolutePath
    private val pkgApkPaths = HashMap<String, MutableList<String>>()
    /**
     * Packages allowed to install early; entries are removed as each install ends, and an empty
     * list takes the filter out of the chain.
     */
    private val priorityPackageList = mutableListOf<String>()

    /**
     * One thread, so coroutines from installApk run one after another in launch order and never
     * two installs at once.
     */
    val installDispatcher = newSingleThreadContext("installApkSingleThread")

    /**
     * Creates and stores an empty list on first use, so later parts of the same package append to
     * the same list.
     */
    private fun getPkgApkList(pkg: String): MutableList<String> {
        return pkgApkPaths[pkg] ?: mutableListOf<String>().also {
            pkgApkPaths[pkg] = it
        }
    }

    /**
     * 初始化需要优先安装的应用列表
     */
    fun initPriorityPackageList(params: List<String>) {
        // An empty argument keeps the current list, but the removal check below still runs.
        if (params.isNotEmpty()) {
            priorityPackageList.clear()
            // A package is kept if it is special, or if app data is on and the local device
            // supports it for that package.
            params.forEach { pkg ->
                if (DebugFlags.isSpecialPackage(pkg)
                    || (appDataEnabled && DebugFlags.isSupportedPackage(BackupRestoreApplication.getGlobalContext(), pkg))
                ) {
                    priorityPackageList.add(pkg)
                }
            }
            Logger.d(
                TAG,
                "initDefaultApplicationDataPackageList , priority install AppData package:$priorityPackageList"
            )
        }
        removeFilterIfEmpty()
    }


    /**
     * 如果包含在优先安装的包列表中的安装包，优先安装
     */
    private fun installApkFileIfNecessary(context: Context, info: FileInfo) {
        // Skipped entirely when either side's version flag is set.
        if (isLowVersion || isLowVersionTarget) {
            return
        }
        val internal = PathConstants.getInternalMelsaRenAppPathValue()
        var filePath = info.targetPath
        val realPath = info.realFileSavePath
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(internal)){
            return
        }

        val sessionDir = SessionWriteManagerCompat.getInstance().getSessionDir()
        val sessionPath = sessionDir?.path
        // Accepts the file only under the internal app dir or the session dir, trying targetPath
        // first and then realFileSavePath; e.g. a targetPath outside both with a realFileSavePath
        // under internal switches filePath to realFileSavePath, and a file under neither returns.
        if (filePath.endsWith(".apk")) {
            // 校验安装包在手机克隆的私有目录，排除非手机克隆安装包
            if (!filePath.startsWith(internal)) {
                if (realPath.startsWith(internal)) {
                    filePath = realPath
                }else{
                    // Without a session dir there is no second place to accept, so the file is
                    // ignored.
                    if (sessionPath.isNullOrBlank()) {
                        return
                    }else{
                        if (filePath.startsWith(sessionPath)) {
                        }else if (realPath.startsWith(sessionPath)) {
                            filePath = realPath
                        } else {
                            return
                        }
                    }
                }
            }
            // Split parts are only logged here; they are not installed from this path.
            if (filePath.contains("_split_")) {
                Logger.d(TAG, "installApkFileIfNecessary, is split apk. $filePath")
            } else if (filePath.contains("_share_library_")) {
                Logger.d(TAG, "installApkFileIfNecessary, is shared lib. $filePath")
                val pathList = mutableListOf<String>()
                pathList.add(filePath)
                installApk(context, pathList)
            } else {
                // The base name is taken as the package name and must be in the priority list.
                val pkg = BackupFileUtils.getBaseName(filePath)
                if (!TextUtils.isEmpty(pkg) && priorityPackageList.contains(pkg)) {
                    if (DebugFlags.isBlackPackageForRestore(pkg, fromNewPhone = false, isSameVersion, filePath)) {
                        return
                    }
                    Logger.d(TAG, "installApkFileIfNecessary. receive apk file:$pkg, install it! path:$filePath")
                    val pathList = mutableListOf<String>()
                    pathList.add(filePath)
                    // A non-blank dm path is added after the APK so that both go to the installer;
                    // installMode also comes from the optimizer.
                    val optimizeInfo = NewPhoneAppOptimizer.getOptimizeInfo(pkg)
                    val dmFilePath = optimizeInfo.dmPath
                    if (!dmFilePath.isNullOrBlank()) {
                        pathList.add(dmFilePath)
                    }
                    installApk(context, pathList, optimizeInfo.installMode)
                }
            }
        }
    }

    private fun receivePriorityApkFileMessage(context: Context, info: FileInfo) {
        // Files without extra info or without a packageName are dropped.
        val extra = info.extraInfo ?: return
        val pkg = extra["packageName"]

        if (pkg.isNullOrEmpty()) {
            Logger.e(TAG, "receive priority install pkg file, but pkgName is empty! pkg = $pkg")
            return
        }

        val pkgApkPaths = getPkgApkList(pkg)
        Logger.d(TAG, "receivePriorityApkFileMessage, fileInfo:$info")

        // A missing or non-true is_split_apk is treated as a single APK.
        val isSplitApk = extra["is_split_apk"]?.toBoolean() ?: false
        var isReceivedFullApk: Boolean
        if (isSplitApk) {
            try {
                val splitIndex = extra["split_index"]
                val splitCount = extra["split_count"]
                if (!TextUtils.isEmpty(splitIndex) && !TextUtils.isEmpty(splitCount)) {
                    isReceivedFullApk = false
                    val count: Int = splitCount!!.toInt()
                    val index = splitIndex!!.toInt()
                    // The part with the last index goes to position 0, which installApk reads as
                    // the base path; e.g. with count 3, parts 0 and 1 append and part 2 is
                    // inserted in front, giving [p2, p0, p1].
                    if (index == (count - 1)) {
                        pkgApkPaths.add(0, info.realFileSavePath)
                    } else {
                        pkgApkPaths.add(info.realFileSavePath)
                    }

                    // Install starts only when the collected count equals split_count and the
                    // package is not blocked.
                    if (pkgApkPaths.size == count) {
                        isReceivedFullApk = !DebugFlags.isBlackPackageForRestore(
                            pkg,
                            fromNewPhone = false,
                            isSameVersion,
                            info.realFileSavePath
                        )
                    }

                    Logger.d(
                        TAG,
                        "receivePriorityInstallPackageFile, index = $index, count = $count, pkg = $pkg," +
                                " path size:${pkgApkPaths.size}, basePath:${pkgApkPaths[0]}"
                    )
                } else {
                    isReceivedFullApk = false
                }
            } catch (e: Exception) {
                // A non-numeric split_index or split_count throws in toInt before the add, so that
                // part is not recorded.
                isReceivedFullApk = false
            }
        } else {
            // A single APK is complete as soon as it arrives, unless it is blocked; its path is
            // recorded either way.
            isReceivedFullApk = !DebugFlags.isBlackPackageForRestore(
                pkg,
                fromNewPhone = false,
                isSameVersion,
                info.realFileSavePath
            )
            pkgApkPaths.add(info.realFileSavePath)
        }

        if (isReceivedFullApk) {
            // 收到完整安装包请求安装
            Logger.i(TAG, "receivePriorityInstallPackageFile $pkg  ${info.realFileSavePath}")
            // 获取DM文件
            val optimizeInfo = NewPhoneAppOptimizer.getOptimizeInfo(pkg)
            val dmPath = optimizeInfo.dmPath
            if (!dmPath.isNullOrBlank()) {
                pkgApkPaths.add(dmPath)
            }
            // The whole per-package list is handed over, with any dm path last.
            installApk(context, pkgApkPaths, optimizeInfo.installMode)
        }
    }


    private fun receiveTransferApplicationDataPackageList(params: Array<out String>) {
        try {
            if (params.isNotEmpty()) {
                priorityPackageList.clear()
                // params[0] holds a JSON array of package names; the list has already been cleared
                // before parsing.
                val collectionType = object : TypeToken<ArrayList<String>>() {}.type
                val packageList =
                    Gson().fromJson<List<String>>(params[0], collectionType)
                packageList.forEach { pkg ->
                    if (DebugFlags.isSpecialPackage(pkg) || appDataEnabled) {
                        priorityPackageList.add(pkg)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.w(TAG, "receiveTransferApplicationDataPackageList exception, e:$e")
            // A parse failure leaves the list empty, which removes the filter below.
            priorityPackageList.clear()
        }
        Logger.d(TAG, "receive priority install AppData package:$priorityPackageList")
        removeFilterIfEmpty()
    }

    private fun removeFilterIfEmpty() {
        if (priorityPackageList.isEmpty()) {
            // Removal is by getFilterName, so no later message reaches this filter; with no chain
            // nothing happens.
            val chain = pluginProcessor.getFilterChain() ?: return
            Logger.w(TAG, "remove PriorityInstallApkFilter")
            chain.remove(getFilterName())
        }
    }

    fun clearState() {
        pkgApkPaths.clear()
        priorityPackageList.clear()
    }


    @Throws(Exception::class)
    override fun onMessageReceived(
        fd: FilterChain.FilterDispatcher?,
        message: AbstractSender?,
        context: Context
    ) {
        // The base filter handles the message first.
        super.onMessageReceived(fd, message, context)
        if (message is FileMessage) {
            val info = message.getFileInfo()
            // 0x800 equals 2048, so this tests whether that single bit of flag is set; a set bit
            // routes the file to part assembly keyed by packageName.
            if ((info.flag and 0x800) == 2048) {
                // 优先安装包文件
                receivePriorityApkFileMessage(context, info)
            } else {
                installApkFileIfNecessary(context, info)
            }
        } else if (message is CommandMessage) {
            val params = message.args
            // Only command 1055 is handled here; its first argument is the package list JSON.
            if (message.command == 1055) {
                receiveTransferApplicationDataPackageList(params)
            }
        }
    }

    fun setAppDataEnabled(enabled: Boolean) {
        this.appDataEnabled = enabled
    }

    /** The names the new phone's command 7 handler uses. */
    fun setSelectedPackages(packages: List<String>) = initPriorityPackageList(packages)

    fun setAppDataSupported(supported: Boolean) = setAppDataEnabled(supported)

    /** FileServer's names: both phones support app data (feature flag 8192). */
    fun setSupport8192(supported: Boolean) = setAppDataEnabled(supported)

    /** Ready for a new transfer: forgets the previous one's priority packages and APK parts. */
    fun initFilter() {
        // The map is cleared under its own monitor; the priority list is then cleared outside it.
        synchronized(pkgApkPaths) {
            pkgApkPaths.clear()
        }
        priorityPackageList.clear()
    }

    override fun getFilterName(): String {
        return TAG
    }

    /**
     * 在单线程中安装apk
     */
    private fun installApk(
        context: Context,
        pathList: List<String>,
        installMode: Int = 0
    ) {
        // All work runs on installDispatcher, so the caller returns at once and installs queue up
        // in call order.
        GlobalScope.launch(installDispatcher) {
            if (pathList.isEmpty()) {
                Logger.e(TAG, "installApk, empty path")
                return@launch
            }
            // The first path is the base APK; the package name and version code are read from that
            // file, not taken from the caller.
            val baseApkPath = pathList[0]
            val baseApkFile = File(baseApkPath)
            if (!baseApkFile.exists()) {
                Logger.e(TAG, "installApk file not exist, baseApkPath:$baseApkPath")
                return@launch
            }

            try {
                val parser = PackageParserCompat(baseApkPath)
                val pkg = parser.getPackageName()
                val versionCode = parser.getVersionCode()
                // Three checks can skip the install; each returns without reaching
                // removeFilterIfEmpty.
                if (DebugFlags.isBlackPackageForRestore(pkg, fromNewPhone = false, isSameVersion, baseApkPath)) {
                    Logger.e(TAG, "installApk,isBlackPackageForRestore , skip:$pkg")
                    return@launch
                }
                if (DebugFlags.isBlackPackage(context, pkg, versionCode.toLong())) {
                    Logger.e(TAG, "installApk, black package $pkg")
                    return@launch
                }
                if (ApplicationBRPluginFilterCompat.getInstance().shouldSkipApp(pkg)) {
                    Logger.e(TAG, "installApk, ConflictSignaturePackage: $pkg")
                    return@launch
                }
                ApkInstallerCompat.getInstance().installPackage(baseApkPath, pathList, pkg!!, versionCode.toLong(), object :
                    ApkInstallerCompat.InstallObserver {
                    // A failed install drops the package from the priority list and reports it as
                    // unfinished with zero size and time.
                    override fun onPackageInstallFail(packageName: String?, errorCode: Int) {
                        priorityPackageList.remove(pkg)
                        RemainTimeManager.setApplicationInstallFinish(packageName, 0, 0L, false)
                        StatisticsUtils.setAppInstallStatus(packageName, 0, 3)
                        NewPhoneAppOptimizer.setInstallFailApp(packageName)
                    }

                    override fun onPackageInstallSuccess(installResult: ApkInstallerCompat.InstallResult) {
                        Logger.i(TAG, "onPackageInstallSuccess $installResult")
                        // Only resultType 0 caches app info and records a new install; any other
                        // value just reports the install as not finished.
                        if (installResult.resultType == 0) {
                            val packageManagerCompat = PackageManagerCompat.getInstance()
                            val info = packageManagerCompat.getApplicationInfo(
                                pkg, 0
                            )
                            if (info == null) {
                                Logger.e(TAG, "get app info fail")
                            } else {
                                AppInfoCache.getInstance().put(pkg, info)
                                // Only priority packages may be disabled, and only when
                                // AppDisableManager.recordDisablePkg returns true.
                                if (!priorityPackageList.contains(info.packageName)) {
                                    // 不在优先安装列表中则不处理
                                } else {
                                    if (AppDisableManager.recordDisablePkg(pkg)) {
                                        packageManagerCompat.setApplicationEnabled(pkg, false)
                                    }
                                }
                            }
                            RemainTimeManager.setApplicationInstallFinish(
                                installResult.pkgName, installResult.size, installResult.timeCost, true
                            )
                            NewPhoneAppOptimizer.setNewInstallApp(installResult)
                        } else {
                            RemainTimeManager.setApplicationInstallFinish(
                                installResult.pkgName, installResult.size, installResult.timeCost, false
                            )
                        }
                        StatisticsUtils.setAppInstallResult(installResult)
                        // The package leaves the priority list whatever resultType was.
                        priorityPackageList.remove(pkg)
                    }
                }, installMode = installMode)
            } catch (e: Exception) {
                Logger.e(TAG, "install apk exception:$e")
            }
            // Reached after installPackage returns or throws, so the filter can leave the chain
            // once the list empties.
            removeFilterIfEmpty()
        }
    }

}

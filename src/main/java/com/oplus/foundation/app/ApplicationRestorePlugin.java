/*
 * Restores backed-up or transferred apps one at a time: it installs each APK, then restores its
 * private data, Android/data folder, obb files, an extra external folder and a compiled profile,
 * handles the clone-user copy, and reports progress. The host calls onCreate, then onPrepare
 * (which reads the APK path list and chooses local, PC or received mode), then onRestore, whose
 * loop drives restoreApplication, restoreCloneApplication and updateProgress, and finally
 * onDestroy, which reports the totals and deletes per-package temp folders. In received mode
 * onHandleEvent runs alongside the loop: it queues each announced package and wakes the loop
 * through mRestoreLock. onPause, onContinue and onCancel steer the loop through the mIsPause and
 * mIsCancel flags and the two lock objects. mIndex, mCompleteCount and mMaxCount are shared by the
 * loop, updateProgress and onDestroy.
 */
package com.oplus.foundation.app;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.backup.BackupHandlers;
import app.backup.BackupPaths;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper;
import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.v2.event.Event;
import com.oplus.backup.sdk.v2.event.MessageReceivedEvent;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException;
import com.oplus.backuprestore.common.utils.SecureUtils;
import com.oplus.backuprestore.compat.OSCompatBase;
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompat;
import com.oplus.backuprestore.compat.app.ActivityManagerCompat;
import com.oplus.backuprestore.compat.appservice.AppServiceCompat;
import com.oplus.backuprestore.compat.broadcast.BroadcastCompat;
import com.oplus.backuprestore.compat.brplugin.ApplicationBRPluginFilterCompat;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.compat.brplugin.ShortcutsAppCompat;
import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.backuprestore.compat.content.ContextCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.content.pm.PackageParserCompat;
import com.oplus.backuprestore.compat.content.res.AssetManagerCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.BaseFileWrapper;
import com.oplus.backuprestore.compat.feature.FeatureCompat;
import com.oplus.backuprestore.compat.os.OSVersionCompat;
import com.oplus.backuprestore.compat.os.UserHandleCompat;
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompat;
import com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompat;
import com.oplus.backuprestore.utils.MultiUserUtils;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.utils.Version;
import com.oplus.melsaren.db.MelsaRenDatabase;
import com.oplus.melsaren.feature.AllAndroidDataFeature;
import com.oplus.melsaren.feature.FeatureConfig;
import com.oplus.melsaren.feature.FeatureModel;
import com.oplus.melsaren.feature.OptimizeAppFeature;
import com.oplus.melsaren.model.SkipAppInfo;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.utils.StatisticsUtils;
import com.oplus.melsaren.workmanager.UpdateAppPathWorker;

import app.backup.util2.SoftDataCache;
import app.backup.util2.VersionUtils;

import app.database.RestoreAppInfo;
import app.database.UpdatePath;

import filter.AppRestoreFilter;

import app.backup.util.BackupFileUtils;
import app.backup.util.StatisticsHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;

import app.log.FileUtils2;
import app.log.Logger;
import app.log.ReflectUtils2;
import app.log.SdkVersions;

import app.optimize.NewPhoneAppOptimizer;

import backup.plugin.BackupPluginRegistry;

import plugin.process.AbsPluginProcessor;

import app.transfer.protocol.AppInfoCache;
import app.clone.filter.DebugFlags;

import app.remaintime.RemainTimeManager;

import app.restore.ApplicationBRUtils;

import melsaren.send.BaseSendProcessor;
import melsaren.send.PluginProcessFactory;

import untar.DelayUnTarManager;
import untar.UnTarFileTaskManager;

import app.util.AppDisableManager;
import app.util.CloneCacheUtils;
import app.util.MelsaRenReceiveBreakRestoreUtils;
import app.util.SessionWriteUtils;
import util.ThermalUtils;

public class ApplicationRestorePlugin extends RestorePlugin {
    /**
     * Key that onHandleEvent saves as Boolean.TRUE in SoftDataCache the first time a command 11
     * message has "true" at argument index 4.
     */
    public static final String HAS_THIRD_BACKUP_APP_DATA = "has_third_backup_app_data";

    /**
     * Key that onHandleEvent saves in SoftDataCache, holding whether argument index 5 of that same
     * message equals "true".
     */
    public static final String THIRD_BACKUP_CLONE_APP_DATA_SUPPORT = "has_third_backup_clone_app_data_support";

    /**
     * Sentinel for mMaxCount meaning the APK list has not been read yet; onPrepare and onPreview
     * read the bundle only while mMaxCount still equals it, and reset puts it back.
     */
    private static final int INVALID = -1;
    private static final String TAG = "ApplicationRestorePlugin";

    private Context mContext;
    /**
     * Monitor for waitIfPause; onContinue and onCancel call notifyAll on it so a paused restore
     * thread wakes and rechecks the flags.
     */
    private final Object mPauseLock = new Object();
    /**
     * Monitor for waitIfNoPackageReceive; handleOnReceivedPackage notifies it after queueing a
     * package, and onCancel notifies it so a waiting loop can exit.
     */
    private final Object mRestoreLock = new Object();
    /**
     * Set by onPause, onContinue and onCancel on callback threads and read by the restore thread
     * in waitIfPause.
     */
    private boolean mIsPause;
    /**
     * Checked at the top of each loop pass, inside both wait loops and twice in
     * restoreApplication, so a cancel stops work between steps rather than in the middle of one.
     */
    private boolean mIsCancel;
    /**
     * Paths taken from the "app_packages" array. Local mode reads them by mIndex; received mode
     * searches them by file-name suffix for each queued package.
     */
    private ArrayList<String> mApkFilePathList;
    /**
     * Display names parallel to mApkFilePathList; onPrepare sets this to null when the counts
     * differ, so an index lookup never pairs a name with the wrong APK.
     */
    private ArrayList<String> mAppNameList;
    /**
     * Number of apps handled so far; only updateProgress advances it, and the onRestore loop ends
     * when it reaches mMaxCount.
     */
    private int mIndex;
    /**
     * Count of apps finished with success or skip; onDestroy reports full success only when it
     * equals mMaxCount.
     */
    private int mCompleteCount;
    private int mMaxCount = INVALID;
    private AbsPluginProcessor mPluginProcessor;
    /**
     * Packages whose data restoreAppData has handled; onDestroy deletes this app's temp folder for
     * each of them.
     */
    private ArrayList<String> mDeletePkg;
    /**
     * Filled by restoreApk after each successful install and uploaded by onDestroy in non-local
     * modes.
     */
    private ArrayList<MarketAppInfo> mMarketAppInfos;
    /**
     * Package names already queued by handleOnReceivedPackage, used to drop repeated announcements
     * of the same package.
     */
    private ArrayList<String> mReceiveAppList;
    /**
     * Filled by the event thread and polled by the restore thread, which is why concurrent deques
     * are used; a package name and its label are added as a pair.
     */
    private ConcurrentLinkedDeque<String> mReceivePackageList = new ConcurrentLinkedDeque<>();
    private ConcurrentLinkedDeque<String> mReceiveLabelList = new ConcurrentLinkedDeque<>();
    /**
     * Root that restoreAppData moves Android/data folders from; onPrepare sets it only for the
     * MelsaRen and PCBackupRestore sources, so in local mode it keeps whatever value an earlier
     * prepare left, null if none.
     */
    private String mRestorePath;

    /**
     * Threshold compared with the TemperatureMonitorCompat reading; at or above it, restoreApk
     * sleeps for TEMPERATURE_WAIT_TIME after the install call.
     */
    private static final float TEMPERATURE_WAIT = 41f;
    private static final long TEMPERATURE_WAIT_TIME = 10 * 1000L;

    /**
     * Result codes returned by restoreApplication; updateProgress counts SUCCESS and SKIP as
     * completed, and any other value as not completed.
     */
    private static final int RESTORE_RESULT_SUCCESS = 1;
    private static final int RESTORE_RESULT_SKIP = 2;
    private static final int RESTORE_RESULT_FAIL = 3;
    private static final int RESTORE_RESULT_CANCEL = 4;

    private static final String TRUE = "true";

    private static final long SECOND_VALUE = 1000;

    /**
     * Value passed by reflection to ActivityOptions.setLaunchWindowingMode in the preload path
     * used below Android R.
     */
    private static final int WINDOWING_MODE_PRELOAD = 7;

    /**
     * Delay in milliseconds before the pre-R preload launches the app.
     */
    private static final long TIME_WAIT_PRELOAD_APP = 1000;

    /**
     * Read once in onCreate from FeatureCompat; when false, preloadApp only logs.
     */
    private boolean mSupportPreload;

    /**
     * Becomes true at most once, from a command 11 message; after that onHandleEvent stops reading
     * the extra arguments.
     */
    private boolean mIsThirdBackup = false;
    /**
     * True when the engine source is neither MelsaRen nor PCBackupRestore. It changes where APK
     * paths and labels come from, disables the package wait, skips data restore in
     * restoreApplication, and keeps received APK files.
     */
    private boolean mIsLocalBR;

    /**
     * Set in onCreate from VersionUtils.bothHaveFlag64 on the local and remote versions; when
     * true, isSupportToTransferAppData limits data restore to the processor's transfer list.
     */
    private boolean mBothSupportCustomAppData;

    /**
     * A command 11 argument array must have at least this many entries before indices
     * NEXT_CMD_ARG_THIRD_INDEX and NEXT_CMD_ARG_THIRD_CLONE_INDEX are read.
     */
    private static final int NEXT_CMD_ARG_LENGTH = 6;

    private static final int NEXT_CMD_ARG_THIRD_INDEX = 4;

    private static final int NEXT_CMD_ARG_THIRD_CLONE_INDEX = 5;

    /**
     * True when exactly one of the local and remote versions is an oversea build; it is passed to
     * DebugFlags.isBlackPackageForRestore.
     */
    private boolean mIsBetweenLocalOverseaVersion;

    /**
     * Packages listed by command 1065, keyed by package name; restoreApplication skips installing
     * them when they are already present. onCreate creates or clears the map.
     */
    private HashMap<String, SkipAppInfo> mNeedSkipInstallApps = null;

    /**
     * Received mode: polls the next announced package, appends ".apk" and returns the first list
     * path that ends with that name, passed through SessionWriteUtils.migrateApkSavePath. For
     * example "com.a.b" matches ".../com.a.b.apk". If nothing matches it returns "", and onRestore
     * then moves on without advancing mIndex. Local mode simply returns the path at mIndex.
     */
    private String getRestoreApkPath() {
        if (!mIsLocalBR) {
            String pkgName = mReceivePackageList.poll() + ".apk";
            for (String apkPath : mApkFilePathList) {
                if (apkPath.endsWith(pkgName)) {
                    return SessionWriteUtils.migrateApkSavePath(apkPath);
                }
            }
            return "";
        }
        return mApkFilePathList.get(mIndex);
    }

    /**
     * Received mode takes the label queued together with the package; local mode reads the
     * parallel name list, or returns null when onPrepare dropped that list because its size
     * differed.
     */
    private String getRestoreAppLabelName() {
        if (!mIsLocalBR) {
            return mReceiveLabelList.poll();
        }
        return mAppNameList != null ? mAppNameList.get(mIndex) : null;
    }

    /**
     * Only when FUSE is enabled: reads the paths whose permission change failed, as recorded by
     * the permission-fail callbacks, for this package and user, and reports at most the first five
     * to statistics with the package name masked as "****". With 8 records 5 are sent; with none,
     * nothing is sent.
     */
    private void checkUploadFailPermissionPath(String pkg, int userId) {
        if (!FeatureCompat.getInstance().supportFuseEnable()) {
            return;
        }

        List<UpdatePath> updatePathList = MelsaRenDatabase.Companion.queryUpdatePathsByPackage(pkg, userId);
        // Cap on reported paths; Math.min below lowers it to the record count when there are fewer
        // records.
        int uploadCount = 5;
        if (updatePathList.size() > 0) {
            uploadCount = Math.min(uploadCount, updatePathList.size());
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < uploadCount; i++) {
                paths.add(updatePathList.get(i).getFilePath().replace(pkg, "****"));
            }
            StatisticsUtils.setAppAndroidDataFailSetPermPaths(pkg, userId, paths);
        }
    }

    /**
     * Empties the app's existing data before new data is copied in. The clone case clears user 999
     * directly. The main case either deletes the entries of the app's data directory one by one,
     * when AppRestoreFilter asks for that, or clears user 0 data. Exceptions are logged and
     * swallowed so the restore continues.
     */
    private void clearApplicationUserData(String pkgName, boolean isClone) {
        Logger.info(TAG, "clearApplicationUserData begin: " + pkgName
                + ", isCloneApp: " + isClone
                + ",bothSupportCloneAllAndroidData "
                + FeatureConfig.hasFeature(AllAndroidDataFeature.INSTANCE));

        try {
            if (isClone) {
                ActivityManagerCompat.getInstance().clearAppUserData(pkgName, 999);
            } else {
                boolean onlyClearAppDataData = AppRestoreFilter.isOnlyClearAppData(pkgName);
                Logger.debug(TAG, "clearApplicationUserData  onlyClearAppDataData :"
                        + onlyClearAppDataData + ", " + pkgName);
                if (onlyClearAppDataData) {

                    // Starts at 0, so an empty or null listing counts as success; the loop stops
                    // at the first delete that returns -1 and leaves the rest in place.
                    int result = 0;
                    String androidDataPath = PathConstants.getAppDataDirPath(pkgName);
                    List<BaseFileWrapper> baseFileWrappers = AppDataServiceCompat.getInstance().getAppDataFileList(androidDataPath);

                    Logger.verbose(TAG, "clearApplicationUserData clearPath:" + Logger.getSafePath(androidDataPath));

                    if (baseFileWrappers != null && baseFileWrappers.size() > 0) {
                        for (BaseFileWrapper fileWrapper : baseFileWrappers) {
                            result = AppDataServiceCompat.getInstance().deleteFileOrFolder(fileWrapper.getPath());
                            if (result == -1) {
                                Logger.verbose(TAG, "clearApplicationUserData delete folder failed "
                                        + Logger.getSafePath(fileWrapper.getPath()) + ", " + result);
                                break;
                            }
                        }
                    }

                    if (result == -1) {
                        Logger.warn(TAG, "clearApplicationUserData , deleteFile failed ");
                    }
                } else {
                    ActivityManagerCompat.getInstance().clearAppUserData(pkgName, 0);
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "clearApplicationUserData exception. "
                    + "clone = " + isClone + ", e = " + e);
        }
        Logger.verbose(TAG, "clearApplicationUserData complete");
    }

    /**
     * Deletes this app's own data directory entry named after the restored package; onDestroy
     * calls it for each package in mDeletePkg.
     */
    private void deleteTempFile(String pkgName) {
        FileUtils2.deleteFileOrFolderBasic(new File(PathConstants.getAppDataDirPath(
                mContext.getPackageName()) + File.separator + pkgName));
    }

    /**
     * Restores one app and returns a RESTORE_RESULT code. First it screens the app out through
     * blacklists, cancel, a missing file, parse failure or version filters, each recording SKIP or
     * CANCEL in statistics. Then it decides whether to install the APK and whether to restore
     * data, installs, fixes the enabled state, and in non-local modes restores private data, the
     * extra folder, obb and profile. It schedules deferred untar work and finally deletes the
     * package's cache folder under cloneCacheFolderPath. Local mode returns right after the
     * install step.
     */
    private int restoreApplication(String apkFilePath, String cloneCacheFolderPath) {
        Logger.debug(TAG, "restoreApplication apkFilePath =" + apkFilePath + ",mIsLocalBR =" + mIsLocalBR);
        // The package name is taken from the file name here and is used for statistics and paths
        // even when the installed package turns out to have another name.
        String pkgNameFromApkFilePath = BackupFileUtils.getBaseName(apkFilePath);
        File apkFile = new File(apkFilePath);
        // The restore blacklist is checked only when the APK file is present; a missing file is
        // handled by the check further down.
        if (apkFile.exists() && DebugFlags.isBlackPackageForRestore(pkgNameFromApkFilePath, mIsLocalBR,
                mIsBetweenLocalOverseaVersion, apkFilePath)) {
            Logger.debug(TAG, "restoreApplication isBlackPackageForRestore skip ：" + pkgNameFromApkFilePath);
            StatisticsUtils.setAppInstallStatus(pkgNameFromApkFilePath, 0, RESTORE_RESULT_SKIP);
            return RESTORE_RESULT_SKIP;
        }

        if (mIsCancel) {
            Logger.warn(TAG, "restoreApplication, mIsCancel");
            StatisticsUtils.setAppInstallStatus(pkgNameFromApkFilePath, 0, RESTORE_RESULT_CANCEL);
            return RESTORE_RESULT_CANCEL;
        }

        ApplicationInfo pkgInfo;
        String pkgNameFromPkgParser;
        long apkVersionCode = 0;
        String apkVersionName = "";
        boolean needRestoreApk = true;
        boolean needRestoreAppData = true;

        // Only non-local restores can skip installing: the package must be in the command 1065
        // list and already installed. The short-circuit keeps the map lookup out of local mode.
        boolean canSkipInstall = !mIsLocalBR && mNeedSkipInstallApps.containsKey(pkgNameFromApkFilePath)
                && PackageManagerCompat.getInstance().isPackageInstalled(pkgNameFromApkFilePath);

        // A missing APK is fatal unless the package is the note package handled by
        // restoreOnePlusNote, or installation is being skipped anyway.
        if (!apkFile.exists() && !NoteAppCompat.getInstance().isOnePlusNotePackage(pkgNameFromApkFilePath)
                && !canSkipInstall) {
            Logger.severe(TAG, "restoreApplication the apk file not exists ,apk path =" + apkFilePath);
            StatisticsUtils.setAppInstallStatus(pkgNameFromApkFilePath, 0, RESTORE_RESULT_SKIP);
            return RESTORE_RESULT_SKIP;
        }

        // Filled by the install observer on resultType 0; later it allows obb restore for a fresh
        // install even when app data is not transferred.
        List<String> installedPackages = new ArrayList<>();

        // With install skipped, the APK may be absent, so the version comes from the skip-list
        // entry instead of parsing; a null entry leaves code 0 and an empty name.
        if (canSkipInstall) {
            SkipAppInfo mSkipAppInfo = this.mNeedSkipInstallApps.get(pkgNameFromApkFilePath);
            if (mSkipAppInfo != null) {
                apkVersionName = mSkipAppInfo.getVersionName();
                apkVersionCode = mSkipAppInfo.getVersionCode();
            }
        } else {
            // Parses the APK for its version code, package name and ApplicationInfo; the version
            // name comes separately from PackageManager, and is empty if the archive cannot be
            // read.
            PackageParserCompat packageParserCompat = new PackageParserCompat(apkFilePath);
            apkVersionCode = packageParserCompat.getVersionCode();
            PackageInfo archiveInfo = mContext.getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
            apkVersionName = archiveInfo != null ? archiveInfo.versionName : "";
            pkgNameFromPkgParser = packageParserCompat.getPackageName();
            pkgInfo = packageParserCompat.getAppInfo();
            Version localVersion = VersionUtils.getPairedVersion();

            if (DebugFlags.isOSBlackPackage(mContext, pkgNameFromApkFilePath, apkVersionCode,
                    OSVersionCompat.getInstance().getApiLevel())) {
                Logger.debug(TAG, "restoreApplication, isOSBlackPackage:" + pkgNameFromApkFilePath);
                StatisticsUtils.setAppInstallStatus(pkgNameFromApkFilePath, 0, RESTORE_RESULT_SKIP);
                return RESTORE_RESULT_SKIP;
            }
            // An empty parsed name means parsing failed; only the note package may continue
            // without it.
            if (TextUtils.isEmpty(pkgNameFromPkgParser) && !NoteAppCompat.getInstance().isOnePlusNotePackage(pkgNameFromApkFilePath)) {
                Logger.severe(TAG, "restoreApplication skip, app parser fail" +
                        " ,parse pkgNameFromApkFilePath from path:" + pkgNameFromApkFilePath
                        + ", parsed pkgNameFromPkgParser from apk file:" + pkgNameFromPkgParser);
                StatisticsUtils.setAppInstallStatus(pkgNameFromApkFilePath, 0, RESTORE_RESULT_SKIP);
                return RESTORE_RESULT_SKIP;
            }

            // In received mode an app the target does not support is skipped, and its label, read
            // from the APK's own resources, is recorded for the unsupported-app list.
            if (!mIsLocalBR && DebugFlags.isBlackPackage(mContext, pkgNameFromPkgParser, apkVersionCode)) {
                // Record AppName
                String label = getApplicationLabel(pkgInfo, mContext, apkFilePath);
                AppInfoCache.getInstance().addUnsupportedAppLabel(label);
                Logger.notice(TAG, "Nonsupport App,no need install return");
                StatisticsUtils.setAppInstallStatus(pkgNameFromApkFilePath, 0, RESTORE_RESULT_SKIP);
                return RESTORE_RESULT_SKIP;
            }

            // The first matching case decides: note packages or plugins and installed shortcut
            // apps are never installed and only get data when their version check passes; the
            // unsupported-note case hands off to restoreOnePlusNote or skips; every other app asks
            // the plugin filter whether install and data restore fit the paired Android SDK.
            if (NoteAppCompat.getInstance().isNotePackageOrPlugin(pkgNameFromApkFilePath)) {
                needRestoreApk = false;
                needRestoreAppData = NoteAppCompat.getInstance().isPairedNoteUpToDate(
                        pkgNameFromApkFilePath, apkVersionCode);
            } else if (ShortcutsAppCompat.getInstance().isShortcutsAppInstalled(pkgNameFromApkFilePath)) {
                needRestoreApk = false;
                needRestoreAppData = ShortcutsAppCompat.getInstance().isShortcutVersionSupported(pkgNameFromApkFilePath, apkVersionCode);
            } else if (NoteAppCompat.getInstance().isOnePlusNotePackage(pkgNameFromApkFilePath)
                    && !NoteAppCompat.getInstance().isNoteSupported()) {
                if (NoteAppCompat.getInstance().canRestoreNoteData()) {
                    return restoreOnePlusNote(pkgNameFromApkFilePath);
                } else {
                    Logger.important(TAG, "not support acme note restore, " +
                            "because android version smaller than R, or o note not installed");
                    StatisticsUtils.setAppInstallStatus(pkgNameFromApkFilePath, 0, RESTORE_RESULT_SKIP);
                    return RESTORE_RESULT_SKIP;
                }
            } else {
                needRestoreApk = ApplicationBRPluginFilterCompat.getInstance()
                        .isAndroidVersionSupported(pkgNameFromApkFilePath, localVersion.getAndroidSdk());
                // The name can only be empty here for the note package, and in that case
                // needRestoreAppData keeps its default of true.
                if (!TextUtils.isEmpty(pkgNameFromPkgParser)) {
                    needRestoreAppData = ApplicationBRPluginFilterCompat.getInstance()
                            .isVersionSupported(pkgNameFromApkFilePath, apkVersionCode, localVersion.getAndroidSdk());
                }
            }
        }

        StatisticsUtils.setAppVersionName(pkgNameFromApkFilePath, 0, apkVersionName);

        //需要skip的，无论如何都不应该执行安装
        if (canSkipInstall) {
            needRestoreApk = false;
        }

        PackageInfo appPkgInfo = null;

        if (pkgNameFromApkFilePath != null) {
            // Queried before any install happens, so needRestoreProfile compares against the
            // version installed before this restore.
            appPkgInfo = PackageManagerCompat.getInstance()
                    .getPackageInfo(pkgNameFromApkFilePath, 0);
        }

        // A profile is wanted when the app was not installed or the installed code is not newer;
        // installed 120 against APK 118 gives false, installed 118 against APK 118 gives true.
        boolean needRestoreProfile = appPkgInfo == null || appPkgInfo.versionCode <= apkVersionCode;

        Logger.debug(TAG, "restoreApplication , pkgNameFromApkFilePath:" + pkgNameFromApkFilePath
                + ",apkVersionCode:" + apkVersionCode + ",apkVersionName:" + apkVersionName
                + ",needRestoreApk:" + needRestoreApk + ",canSkipInstall:" + canSkipInstall
                + ",needRestoreAppData:" + needRestoreAppData + ",mIsLocalBR:" + mIsLocalBR
                + ",needRestoreProfile" + needRestoreProfile
        );

        boolean restoreApkResult = true;

        if (needRestoreApk) {
            // Callbacks from the installer: resultType 0 records the package as newly installed
            // and reports its install time with true, resultType 1 reports it with false, and an
            // outright failure reports FAIL and marks the app as failed for the optimizer.
            final ApkInstallerCompat.InstallObserver observer = new ApkInstallerCompat.InstallObserver() {

                @Override
                public void onPackageInstallSuccess(@NonNull ApkInstallerCompat.InstallResult installResult) {
                    Logger.verbose(TAG, "onPackageInstallSuccess " + installResult);
                    if (installResult.resultType == 0) {
                        installedPackages.add(installResult.pkgName);
                        NewPhoneAppOptimizer.setNewInstallApp(installResult);
                        RemainTimeManager.setApplicationInstallFinish(
                                installResult.pkgName, installResult.size, installResult.timeCost, true);
                    } else if (installResult.resultType == 1) {
                        RemainTimeManager.setApplicationInstallFinish(
                                installResult.pkgName, installResult.size, installResult.timeCost, false);
                    }
                    StatisticsUtils.setAppInstallResult(installResult);
                }


                @Override
                public void onPackageInstallFail(String pkgNameFail, int returnCode) {
                    RemainTimeManager.setApplicationInstallFinish(pkgNameFail, 0, 0, false);
                    StatisticsUtils.setAppInstallStatus(pkgNameFail, 0, RESTORE_RESULT_FAIL);
                    NewPhoneAppOptimizer.setInstallFailApp(pkgNameFail);
                }
            };
            restoreApkResult = restoreApk(apkFilePath, apkVersionCode, apkVersionName, pkgNameFromApkFilePath, observer);
        }

        // Looked up after the install, so a freshly installed app is found; the source depends on
        // whether an install was attempted and on the note-app cases.
        ApplicationInfo appInfo = getApplicationInfo(mContext, pkgNameFromApkFilePath, needRestoreApk);

        String pkgNameFromPkgInfo;
        if (appInfo != null) {
            // The installed name can differ from the file name. The installed name is used for the
            // cache and for enable/disable, while the file name keeps keying paths and statistics.
            if (!appInfo.packageName.equals(pkgNameFromApkFilePath)) {
                Logger.important(TAG, "appInfo pkg name not equals file path pkg name"
                        + ". file pkg name = " + pkgNameFromApkFilePath
                        + ", appInfo pkg name = " + appInfo.packageName);
                pkgNameFromPkgInfo = appInfo.packageName;
            } else {
                pkgNameFromPkgInfo = pkgNameFromApkFilePath;
            }
            AppInfoCache.getInstance().putAppInfo(pkgNameFromPkgInfo, appInfo);
            // When a deferred untar task is still pending, the app is kept disabled as soon as
            // AppDisableManager records it; the task entry is removed either way.
            if (UnTarFileTaskManager.getInstance().hasPendingTask(pkgNameFromApkFilePath)) {
                if (AppDisableManager.INSTANCE.recordDisablePkg(pkgNameFromPkgInfo)) {
                    PackageManagerCompat.getInstance().setApplicationEnabled(pkgNameFromPkgInfo, false);
                }
            }
            UnTarFileTaskManager.getInstance().removeTask(pkgNameFromApkFilePath);
        } else {
            pkgNameFromPkgInfo = pkgNameFromApkFilePath;
            Logger.important(TAG, "app info is null! " + pkgNameFromApkFilePath);
        }

        // Second cancel check, so a cancel during a long install stops before data work starts.
        if (mIsCancel) {
            Logger.warn(TAG, "restoreApplication, mIsCancel!");
            StatisticsUtils.setAppInstallStatus(pkgNameFromApkFilePath, 0, RESTORE_RESULT_CANCEL);
            return RESTORE_RESULT_CANCEL;
        }

        // After a successful install the received APK is no longer needed; files in system paths
        // must be deleted through SessionWriteManagerCompat when it is supported.
        if (restoreApkResult && !mIsLocalBR) {
            if (SessionWriteManagerCompat.getInstance().isSupported()
                    && SessionWriteUtils.isSystemFilePath(apkFile.getPath())) {
                Logger.debug(TAG, "restoreApplication deleteFileOrFolder systemFile:" + apkFile);
                SessionWriteManagerCompat.getInstance().deleteFile(apkFile);
            } else {
                Logger.debug(TAG, "restoreApplication deleteFileOrFolder not systemFile:" + apkFile);
                FileUtils2.deleteFileOrFolderBasic(apkFile);
            }
        }

        int result = restoreApkResult ? RESTORE_RESULT_SUCCESS : RESTORE_RESULT_FAIL;
        // Local mode stops here: it restores no data in this method and only re-enables an app
        // that is still disabled.
        if (mIsLocalBR) {
            if (PackageManagerCompat.getInstance().isAppDisabled(pkgNameFromPkgInfo)) {
                Logger.important(TAG, "restoreApplication, local backuprestore , but the application still in disable state"
                        + ", need enable it again " + pkgNameFromPkgInfo);
                PackageManagerCompat.getInstance().setApplicationEnabled(pkgNameFromPkgInfo, true);
                AppDisableManager.INSTANCE.removeDisablePkg(pkgNameFromPkgInfo);
            }
            return result;
        }

        long startRestoreWithAppDataTime = SystemClock.elapsedRealtime();
        String cloneCachePath = PathConstants.INSTANCE.getInternalMelsaRenAppPathValue();

        // The plugin filter gets the final say on data restore, given the install outcome and the
        // earlier version decision.
        needRestoreAppData = ApplicationBRPluginFilterCompat.getInstance().shouldRestoreAppData(
                pkgNameFromPkgInfo, restoreApkResult, needRestoreAppData);
        Logger.verbose(TAG, "needRestoreAppData = "
                + needRestoreAppData
                + ", installResult = "
                + restoreApkResult);
        boolean needTransferAppData = needRestoreAppData && isSupportToTransferAppData(pkgNameFromApkFilePath);

        // Local mode returned above, so this runs only for received and PC sources; without
        // ApplicationInfo there is no data directory to restore into.
        if (!mIsLocalBR && needTransferAppData) {
            if (appInfo != null) {
                restoreAppData(appInfo, pkgNameFromApkFilePath, cloneCacheFolderPath, false);
                restoreExFolder(cloneCachePath, pkgNameFromApkFilePath);
            }
        }

        // Obb files follow a successful install either when data is being transferred or when the
        // observer saw a fresh install; restoreObb itself returns on a null appInfo.
        if (restoreApkResult && (needTransferAppData || installedPackages.contains(pkgNameFromApkFilePath))) {
            Logger.debug(TAG, "restoreObb, appDataFolder:" + cloneCachePath);
            restoreObb(appInfo, cloneCachePath);
        }
        // Any disable left by restoreAppData or the untar check is undone here so the app is
        // usable.
        if (PackageManagerCompat.getInstance().isAppDisabled(pkgNameFromPkgInfo)) {
            Logger.important(TAG, "restore application end, but the application still "
                    + "in disable state, need enable it again.");
            PackageManagerCompat.getInstance().setApplicationEnabled(pkgNameFromPkgInfo, true);
            AppDisableManager.INSTANCE.removeDisablePkg(pkgNameFromPkgInfo);
            StatisticsUtils.setAppEnableStatus(pkgNameFromApkFilePath, 0, RESTORE_RESULT_SUCCESS);
        }

        // Profiles are restored only for a successful real install from the MelsaRen source on an
        // OS that supports it, and only when the installed version was not newer. For package
        // "com.a", version "2.1" and code 210, primary.prof is renamed to "com.a_2.1_210.prof"
        // before the folder is handed to AppDataServiceCompat.
        if (needRestoreProfile && needRestoreApk && restoreApkResult &&
                "MelsaRen".equals(getBREngineConfig().getSource()) &&
                OSCompatBase.getInstance().isRestoreProfileSupported() && !TextUtils.isEmpty(pkgNameFromApkFilePath)) {
            final String cloneFilePath = cloneCacheFolderPath + File.separator + pkgNameFromApkFilePath;
            final String profilePath = ConstantCompat.getInstance().getRestoreProfilePath();
            final File profileOriFile = new File(cloneFilePath + profilePath + "primary.prof");
            if (profileOriFile.exists() && profileOriFile.length() > 0) {
                final File profileNewName = new File(cloneFilePath + profilePath + pkgNameFromApkFilePath + "_"
                        + apkVersionName + "_" + apkVersionCode + ".prof");
                Logger.debug(TAG, "restore profile :" + profileOriFile + " -> " + profileNewName);
                profileOriFile.renameTo(profileNewName);
                Logger.debug(TAG, "restore profile by appDataService :"
                        + cloneFilePath + profilePath + " -> " + profilePath);
                AppDataServiceCompat.getInstance().restore(cloneFilePath + profilePath, profilePath, true);
            }
        }

        // A delayInit folder holding "Lazy-Tar-" files means archives are left to unpack later, so
        // the background untar job is scheduled.
        final String appDataDelayInitPath = FeatureModel.getAndroidDataPath(
                BackupRestoreApplication.getGlobalContext(), 0, pkgNameFromApkFilePath)
                + "/delayInit/";
        File delayInit = new File(appDataDelayInitPath);
        if (delayInit.exists() && delayInit.isDirectory()) {
            String[] tarFiles = delayInit.list((dir, name) -> name.contains("Lazy-Tar-"));
            if (tarFiles != null && tarFiles.length > 0) {
                DelayUnTarManager.getInstance().scheduleJob(mContext);
                Logger.verbose(TAG, "restoreApplication schedule un-tar job");
            }
        }

        // Measures from the start of the data phase, so obb, profile and untar scheduling are
        // included.
        int costTime = (int) (SystemClock.elapsedRealtime() - startRestoreWithAppDataTime);

        StatisticsUtils.setAppDataRestoreTimeCost(pkgNameFromApkFilePath, 0, costTime);

        // The per-package cache folder is removed once all restore steps have read from it.
        FileUtils2.deleteFileOrFolderBasic(new File(cloneCacheFolderPath + File.separator + pkgNameFromApkFilePath));
        return result;
    }

    /**
     * Replaces the app's obb directory with the backed-up one. The source is resolved by
     * SDCardUtils and may be null, in which case nothing happens. Existing entries in the target
     * are deleted first, then the folder is copied with the app's uid and gid 1079. When FUSE is
     * enabled, permission failures are stored in the database, where checkUploadFailPermissionPath
     * reads them.
     */
    private void restoreObb(ApplicationInfo appInfo, String cloneCacheAppFolderPath) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.packageName)) {
            Logger.important(TAG, "restore obb, appInfo is null. pkg = "
                    + (appInfo == null ? "null" : appInfo.packageName));
            return;
        }
        // restore obb files
        String backupObbPath = cloneCacheAppFolderPath + "/Android/obb";
        backupObbPath = SDCardUtils.getObbDirIfExists(appInfo.packageName, backupObbPath);
        Logger.debug(TAG, "restoreObb, obbFolder:" + backupObbPath);
        if (backupObbPath != null) {
            String restoreObbPath = PathConstants.getObbPath(appInfo.packageName);
            File backupObbFolder = new File(backupObbPath);
            if (backupObbFolder.exists()) {
                if (DebugFlags.enabled) {
                    Logger.debug(TAG, backupObbPath + " restoreObb " + restoreObbPath);
                }

                File restoreObbFolder = new File(restoreObbPath);
                File[] fs = restoreObbFolder.listFiles();
                if (fs != null && fs.length > 0) {
                    for (File f : fs) {
                        FileUtils2.deleteFileOrFolderBasic(f);
                    }
                    Logger.debug(TAG, "restoreObb, delete old obb files");
                }

                final boolean needSetPermission = FeatureCompat.getInstance().supportFuseEnable();
                FileUtils2.copyFolderAndSetPermission(backupObbPath, restoreObbPath, false,
                        appInfo.uid, 1079, needSetPermission, new FileUtils2.PermissionFailCallback() {
                            @Override
                            public void onPermissionFailed(@NonNull String path, int uid, int gid) {
                                MelsaRenDatabase.Companion.insertUpdatePath(
                                        new UpdatePath(path, appInfo.packageName, 0, uid, gid));
                            }
                        });
            }
        }
    }

    /**
     * Copies cache/<pkg>/<folder> to the external storage root under the same folder name, for
     * apps the plugin filter names an extra folder for; a null name or a missing source does
     * nothing.
     */
    private void restoreExFolder(String cloneCachePath, String pkgName) {
        String exFolder = ApplicationBRPluginFilterCompat.getInstance().getExFolderName(pkgName);
        if (exFolder == null) {
            return;
        }
        String sourceFile = cloneCachePath + File.separator + pkgName + File.separator + exFolder;
        String destFile = Environment.getExternalStorageDirectory().getPath() + File.separator + exFolder;
        File file = new File(sourceFile);
        if (file.exists()) {
            if (DebugFlags.enabled) {
                Logger.debug(TAG, sourceFile + " restoreExFolder " + destFile);
            }
            FileUtils2.copyFolderWithNioBasic(sourceFile, destFile);
        }
    }

    /**
     * Installs the base APK together with any shared libraries and split APKs found next to it,
     * plus a dm file when the optimizer provides one. The install mode and dm path come from
     * NewPhoneAppOptimizer only in non-local mode on Android S or later with the optimize feature.
     * Returns the installer's boolean, and on success appends a MarketAppInfo for the upload in
     * onDestroy.
     */
    private boolean restoreApk(String pkgApkPath,
                               long pkgApkVersionCode,
                               String pkgApkVersionName,
                               String pkgNameFromApkFilePath,
                               ApkInstallerCompat.InstallObserver installObserver) {
        long startRestoreApkTime = System.currentTimeMillis();

        File pkgApkFile = new File(pkgApkPath);
        List<String> sharedLibraries = ApplicationBRUtils.findSharedLibraries(pkgApkFile,
                pkgNameFromApkFilePath);
        if (!sharedLibraries.isEmpty()) {
            Logger.debug(TAG, "restoreApk, has shared libs! size = " + sharedLibraries.size()
                    + ", libs = " + sharedLibraries);
        }
        List<String> splitApks = ApplicationBRUtils.findSplitApks(pkgApkFile, pkgNameFromApkFilePath);
        List<String> appArgs = new ArrayList<>();
        appArgs.add(pkgApkPath);
        appArgs.addAll(sharedLibraries);
        appArgs.addAll(splitApks);
        int installFlag = 0;
        if (!mIsLocalBR && SdkVersions.isAtLeastS()
                && FeatureConfig.hasFeature(OptimizeAppFeature.INSTANCE)) {
            NewPhoneAppOptimizer.OptimizeMetaData metaData =
                    NewPhoneAppOptimizer.instance.getOptimizeInfo(pkgNameFromApkFilePath);
            installFlag = metaData.getInstallMode();

            if (!TextUtils.isEmpty(metaData.getDmPath())) {
                appArgs.add(metaData.getDmPath());
            }
        }
        boolean result = ApkInstallerCompat.getInstance().installPackage(pkgApkPath,
                appArgs, pkgNameFromApkFilePath,
                pkgApkVersionCode, installObserver, mContext.getPackageName(),
                -1, installFlag);
        // Runs after every install attempt, success or failure. The remaining-time estimate is
        // widened by the 10 s sleep and reset to 0 afterwards; an interrupt only cuts the sleep
        // short.
        if (waitForThermal()) {
            try {
                //expand 10s
                RemainTimeManager.setExpandSize(TEMPERATURE_WAIT_TIME);
                Thread.sleep(TEMPERATURE_WAIT_TIME);
            } catch (InterruptedException e) {
                Logger.notice(TAG, "restoreApk waitForThermal InterruptedException : "
                        + e.getMessage());
            }
            RemainTimeManager.setExpandSize(0);
            Logger.notice(TAG, "restoreApk waitForThermal end");
        }
        if (result) {
            // Integer division by SECOND_VALUE logs whole seconds, so 2500 ms shows as 2.
            Logger.debug(TAG, "install succeeded " + pkgNameFromApkFilePath + ","
                    + (System.currentTimeMillis() - startRestoreApkTime) / SECOND_VALUE);
            if (mMarketAppInfos != null) {
                MarketAppInfo marketAppInfo = new MarketAppInfo();
                marketAppInfo.setAppVersion(pkgApkVersionName);
                marketAppInfo.setAppVersionCode(pkgApkVersionCode);
                marketAppInfo.setPackageName(pkgNameFromApkFilePath);
                mMarketAppInfos.add(marketAppInfo);
            }
            Logger.notice(TAG, "install success");
        } else {
            Logger.info(TAG, "install fail " + pkgNameFromApkFilePath);
        }
        return result;
    }

    /**
     * Warms up an app the filter marks as preloadable. Android R and later use
     * ActivityManagerCompat.preloadPackage; older versions wait one second and then start the
     * launch activity for the current user with the preload windowing mode set by reflection. Any
     * exception there, such as the hidden method missing, is logged and the preload is skipped.
     */
    private void preloadApp(String packageName) {
        if (mSupportPreload) {
            if (AppRestoreFilter.isPreloadable(packageName)) {
                if (SdkVersions.isAtLeastR()) {
                    ActivityManagerCompat.getInstance().preloadPackage(packageName, 0, 2, "vip_app");
                } else {
                    try {
                        TimeUnit.MILLISECONDS.sleep(TIME_WAIT_PRELOAD_APP);
                        ActivityOptions activityOptions = null;
                        if (SdkVersions.isAtLeastMarshmallow()) {
                            activityOptions = ActivityOptions.makeBasic();
                        } else {
                            activityOptions = (ActivityOptions) ReflectUtils2.
                                    invokeConstructorWithNoParams(ActivityOptions.class.getName());
                        }

                        Class cls = ActivityOptions.class;
                        Method method = cls.getDeclaredMethod("setLaunchWindowingMode", int.class);
                        method.invoke(activityOptions, WINDOWING_MODE_PRELOAD);
                        Intent i = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (i != null) {
                            ContextCompat.getInstance().startActivityAsUser(i, activityOptions.toBundle(),
                                    UserHandleCompat.getInstance().getCurrentUserHandle());
                            Logger.debug(TAG, "preloadApp, packageName = " + packageName);
                        } else {
                            Logger.important(TAG, "preloadApp, app not found " + packageName);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "preloadApp, occur exception, don't do preload:" + e.getMessage());
                    }
                }
            }
        } else {
            Logger.verbose(TAG, "preloadApp, not support");
        }
    }

    /**
     * Reads an app label from an APK's own resources through a fresh AssetManager, which is always
     * closed in finally. The third argument is used as the asset path; the only caller passes the
     * APK file path. Returns null when no AssetManager is available, when labelRes is 0, when the
     * resource is missing or when the API is unsupported.
     */
    private String getApplicationLabel(ApplicationInfo appInfo, Context cloneContext, String pkgNameFromApkFilePath) {
        Resources resources = cloneContext.getResources();
        AssetManager assetManager = AssetManagerCompat.getInstance().getAssetManager();
        if (assetManager == null) {
            Logger.warn(TAG, "getApplicationLabel, assetManager is null");
            return null;
        }
        try {
            AssetManagerCompat.getInstance().addAssetPath(assetManager, pkgNameFromApkFilePath);
            Resources apkResource = new Resources(assetManager, resources.getDisplayMetrics(),
                    resources.getConfiguration());
            CharSequence label = null;
            if (appInfo.labelRes != 0) {
                try {
                    label = apkResource.getText(appInfo.labelRes);
                } catch (Resources.NotFoundException exception) {
                    Logger.warn(TAG, "getApplicationLabel exception :" + exception.getMessage());
                }
            }
            String retLabelStr = null;
            if (label != null) {
                retLabelStr = label.toString();
            }
            Logger.debug(TAG, "getApplicationLabel string =" + retLabelStr);
            return retLabelStr;
        } catch (LocalUnSupportedApiVersionException e) {
            Logger.error(TAG, "getApplicationLabel, e = " + e.getMessage());
            return null;
        } finally {
            assetManager.close();
        }
    }

    /**
     * Reads the "app_packages" array from the nested "params" bundle; a missing array gives an
     * empty list, so mMaxCount becomes 0 and onRestore does nothing.
     */
    private ArrayList<String> getAppFileList(Bundle bundle) {
        Bundle paramsBundle = bundle.getBundle("params");
        String[] apkFilePath = paramsBundle.getStringArray("app_packages");
        ArrayList<String> list = new ArrayList<>();
        if (apkFilePath != null) {
            list.addAll(Arrays.asList(apkFilePath));
        }
        return list;
    }

    /**
     * Reads the "app_name" array from "params" in the same way; onPrepare discards it unless its
     * size matches the path list.
     */
    private ArrayList<String> getAppNameList(Bundle bundle) {
        Bundle paramsBundle = bundle.getBundle("params");
        String[] names = paramsBundle.getStringArray("app_name");
        ArrayList<String> list = new ArrayList<>();
        if (names != null) {
            list.addAll(Arrays.asList(names));
        }
        return list;
    }

    /**
     * Picks where ApplicationInfo comes from: the package manager after a real install, the note
     * helpers for the two note cases (each trying a different lookup first and falling back to the
     * other), or a plain lookup otherwise.
     */
    private ApplicationInfo getApplicationInfo(Context context, String pkgName, boolean needRestoreApk) {
        ApplicationInfo appInfo;
        if (needRestoreApk) {
            appInfo = PackageManagerCompat.getInstance().getApplicationInfo(pkgName, 0);
        } else if (NoteAppCompat.getInstance().isColorNoteApp(pkgName)) {
            appInfo = NoteAppCompat.getInstance().getInstalledNoteAppInfo();
            if (appInfo == null) {
                appInfo = NoteAppCompat.getInstance().getNoteAppInfo();
            }
        } else if (NoteAppCompat.getInstance().isOnePlusNotePackage(pkgName)) {
            appInfo = NoteAppCompat.getInstance().getNoteAppInfo();
            if (appInfo == null) {
                appInfo = NoteAppCompat.getInstance().getInstalledNoteAppInfo();
            }
        } else {
            appInfo = getAppInfo(context, pkgName);
        }
        return appInfo;
    }

    /**
     * Returns null instead of throwing when the package is not installed.
     */
    private ApplicationInfo getAppInfo(Context context, String pkgName) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            return null;
        }
        Logger.info(TAG, "getAppInfo " + appInfo.packageName);
        return appInfo;
    }

    /**
     * Uploads one statistics event with a random id, the client time, the paired device's model,
     * OS and Android version and, when the list is not null, a hash of the JSON of the installed
     * apps. NoSuchMethodError is caught so an older statistics library does not abort onDestroy.
     */
    private void onUploadMarketAppsInfo(Context context, ArrayList<MarketAppInfo> appsList) {
        String randomID = StatisticsHelper.getRandomId();
        Version v = VersionUtils.getPairedVersion();
        HashMap<String, String> logInfo = new HashMap<>();
        logInfo.put("randomID", randomID);
        logInfo.put("clientTime", System.currentTimeMillis() + "");
        logInfo.put("oldModel", v.getModel());
        logInfo.put("oldOsVersion", v.getOsVersion());
        logInfo.put("oldAndroidVersion", v.getAndroidVersion());
        Gson gson = new Gson();
        if (appsList != null) {
            logInfo.put("appList", SecureUtils.hashPkg(gson.toJson(appsList)));
        }
        try {
            StatisticsHelper.uploadData(context, "change_over_upload_market_apps_info",
                    logInfo, false);
        } catch (java.lang.NoSuchMethodError e) {
            Logger.warn(TAG, "onUploadMarketAppsInfo error:" + e);
        }

        Logger.notice(TAG, "onUploadMarketAppsInfo");
    }

    /**
     * Restores the per-run counters and flags; onCreate calls it first and then creates or clears
     * the other collections itself.
     */
    private void reset() {
        mIndex = 0;
        mCompleteCount = 0;
        mMaxCount = INVALID;
        mApkFilePathList = null;
        mDeletePkg = null;
        mIsCancel = false;
        mIsPause = false;
        mIsBetweenLocalOverseaVersion = false;
    }

    /**
     * Entry point that restores clone-user data from the clone backup path.
     */
    public void restoreCloneApplication(ApplicationFileInfoWrapper cloneFileInfo) {
        Logger.debug(TAG, "restoreCloneApplication, restoreInfo:" + cloneFileInfo);
        restoreCloneApplication(cloneFileInfo, PathConstants.INSTANCE.getCloneAppBackupPathValue());
    }

    /**
     * Restores clone-user data only when the package is in the transfer set, then on Android R and
     * later copies the clone SD-card cache. The time cost is recorded for user 999 even when
     * nothing was restored.
     */
    private void restoreCloneApplication(ApplicationFileInfoWrapper cloneFileInfo,
                                         String cloneCacheFolderPath) {
        boolean isSupport = isSupportToTransferAppData(cloneFileInfo.mPackageName);
        long startRestoreWithAppDataTime = SystemClock.elapsedRealtime();

        if (isSupport) {
            ApplicationInfo appInfo = cloneFileInfo.mApplicationInfo;
            // begin restore application data
            Logger.debug(TAG, "restoreCloneApplication " + cloneFileInfo.mBackupPath);
            restoreAppData(appInfo, cloneFileInfo.mPackageName,
                    cloneCacheFolderPath, true);
            if (SdkVersions.isAtLeastR()) {
                tryRestoreCloneAppSDCardCacheFile();
            }
        }

        int costTime = (int) (SystemClock.elapsedRealtime() - startRestoreWithAppDataTime);
        StatisticsUtils.setAppDataRestoreTimeCost(cloneFileInfo.mPackageName, 999, costTime);
        Logger.debug(TAG, "restoreCloneApplication " + cloneFileInfo.mPackageName + " cost:" + costTime + " ms");
    }

    /**
     * Restores an app's private data and its Android/data folder for user 0, or user 999 when
     * isCloneBackup is set. Returns false only when appInfoCache or its package name is missing.
     * If the data folder is empty, both restores are skipped but the package is still re-enabled
     * (main user) and added to mDeletePkg. Otherwise it stops the app, disables it for the main
     * user, clears its data, filters blacklisted files, restores through AppDataServiceCompat and
     * then moves Android/data.
     */
    private boolean restoreAppData(ApplicationInfo appInfoCache, String pkgNameFromApkFilePath,
                                   String cloneCacheFolderPath, boolean isCloneBackup) {
        if (appInfoCache == null || TextUtils.isEmpty(appInfoCache.packageName)) {
            Logger.error(TAG, "restoreAppData, appInfo == null");
            return false;
        }

        // The cache layout is <cacheFolder>/<pkg>, and PathConstants maps it to the folder that
        // holds the app's data.
        String androidDataPath = cloneCacheFolderPath + File.separator + pkgNameFromApkFilePath;
        // restore data to /data directory
        final String appFolderPath =
                PathConstants.getAppDataBackupPath(androidDataPath, pkgNameFromApkFilePath);

        File appDataFolder = new File(appFolderPath);
        long restoreDataStart = SystemClock.elapsedRealtime();

        // need determine whether it is an empty path
        if (FileUtils2.isFolderEmpty(appDataFolder)) {
            //数据文件夹为空，不进行处理
        } else {
            // The app is force-stopped and, for the main user, disabled so it cannot run while its
            // data is replaced; the enable calls at the end of this method and in
            // restoreApplication undo the disable.
            int userId = isCloneBackup ? 999 : 0;
            ActivityManagerCompat.getInstance().forceStopPackage(appInfoCache.packageName, userId, "restore");

            if (userId == 0 && AppDisableManager.INSTANCE.recordDisablePkg(appInfoCache.packageName)) {
                PackageManagerCompat.getInstance().setApplicationEnabled(appInfoCache.packageName, false);
            }
            clearApplicationUserData(appInfoCache.packageName, isCloneBackup);

            // delete black list files
            ApplicationBRUtils.deleteBlackFiles(pkgNameFromApkFilePath, appDataFolder.getPath());
            // Blacklisted files are removed and the filter adjusts the tree before the copy, so
            // they never reach the app's data directory.
            AppRestoreFilter.handleRestoredFiles(appDataFolder.getPath(), pkgNameFromApkFilePath);

            // do restore
            AppDataServiceCompat.getInstance().restore(appDataFolder.getPath(), appInfoCache.dataDir, false);

            // log it
            long restoreDataCost = SystemClock.elapsedRealtime() - restoreDataStart;
            Logger.debug(TAG, "restoreAppData cost time = " + restoreDataCost
                    + ", dataFolder.getPath() =" + appDataFolder
                    + ", appInfo.dataDir" + appInfoCache.dataDir);
            // The remaining-time record for the package is closed with the measured cost; main and
            // clone data use different stage values.
            if (!isCloneBackup) {
                RemainTimeManager.removeRemainTime(pkgNameFromApkFilePath, 0,
                        3, restoreDataCost);
            } else {
                RemainTimeManager.removeRemainTime(pkgNameFromApkFilePath, 999,
                        4, restoreDataCost);
            }

            // In non-local modes the source folder is deleted right away and the restore is stored
            // in the database and statistics.
            if (!mIsLocalBR) {
                FileUtils2.deleteFileOrFolderBasic(appDataFolder);
                MelsaRenDatabase.Companion.insertRestoreAppInfo(new RestoreAppInfo(pkgNameFromApkFilePath,
                        isCloneBackup ? 999 : 0));
                StatisticsUtils.setAppDataDataRestoreStatus(pkgNameFromApkFilePath,
                        isCloneBackup ? 999 : 0, RESTORE_RESULT_SUCCESS);
            }

            // Android/data is moved only when both a target path and mRestorePath exist. With
            // mRestorePath "/r" and package "com.a" the source is "/r/Android/data/com.a" for the
            // main user and "/r/999/Android/data/com.a" for the clone.
            String targetPath = MultiUserUtils.getMultiUserDataPath(appInfoCache.packageName, userId);
            Logger.verbose(TAG, "restoreAppData , androidData path:" + targetPath);
            if (targetPath != null && mRestorePath != null) {
                String sourcePath = null;
                if (!isCloneBackup) {
                    sourcePath = mRestorePath + "/Android/data" + File.separator + pkgNameFromApkFilePath;
                } else {
                    sourcePath = mRestorePath + File.separator + "999"
                            + "/Android/data" + File.separator + pkgNameFromApkFilePath;
                }

                File target = new File(targetPath);
                if (!target.exists()) {
                    target.mkdirs();
                }

                // A non-empty target is only logged; the move or copy below goes ahead anyway.
                if (!FileUtils2.isFolderEmpty(target)) {
                    Logger.warn(TAG, "restoreAppData , target folder is not Empty! ");
                }

                long startTime = SystemClock.elapsedRealtime();
                Logger.debug(TAG, "restoreAppData restore Android/data, move folder:"
                        + sourcePath + " to " + targetPath);
                String finalTargetPath = targetPath;
                boolean needSetPermission = FeatureCompat.getInstance().supportFuseEnable();

                FileUtils2.PermissionFailCallback permissionFailCallback = new FileUtils2.PermissionFailCallback() {
                    @Override
                    public void onPermissionFailed(@NonNull String path, int uid, int gid) {
                        MelsaRenDatabase.Companion.insertUpdatePath(
                                new UpdatePath(path, appInfoCache.packageName, isCloneBackup ? 999 : 0, uid, gid));
                    }
                };

                // Clone data is copied after empty folders in the target are removed, while main
                // data is renamed into place; if either throws, a rename is tried as the fallback.
                try {
                    if (isCloneBackup) {
                        FileUtils2.deleteEmptyFolders(target);
                        Logger.verbose(TAG, "moveFolder");
                        FileUtils2.copyFolderAndSetPermission(sourcePath, finalTargetPath,
                                true, appInfoCache.uid, 1078, needSetPermission, permissionFailCallback);
                    } else {
                        Logger.verbose(TAG, "restoreAppData , rename remainder data "
                                + ", needSetPermission " + needSetPermission);
                        FileUtils2.renameFolderAndSetPermission(sourcePath, finalTargetPath,
                                appInfoCache.uid, 1078, needSetPermission, permissionFailCallback);
                    }
                } catch (Exception e) {
                    Logger.verbose(TAG, "restoreAppData restore Android/data,"
                            + ", exception:" + e.getMessage() + ",try use renameFolder() ");
                    FileUtils2.renameFolderAndSetPermission(sourcePath, finalTargetPath,
                            appInfoCache.uid, 1078, needSetPermission, permissionFailCallback);
                }

                // With FUSE enabled, ownership is reapplied over the whole target tree afterwards;
                // failures go to the database through the same callback.
                if (needSetPermission) {
                    Logger.debug(TAG, "restoreAppData , resetAndroidDataPermission " + target);
                    UpdateAppPathWorker.setFilePermissionRecursively(target, appInfoCache.uid, true, permissionFailCallback);
                    Logger.debug(TAG, "restoreAppData , resetAndroidDataPermission end " + target);
                }

                long moveFolderCost = SystemClock.elapsedRealtime() - startTime;
                if (isCloneBackup) {
                    RemainTimeManager.removeRemainTime(pkgNameFromApkFilePath, 999,
                            5, moveFolderCost);
                }
                StatisticsUtils.setAppAndroidDataRestoreStatus(pkgNameFromApkFilePath,
                        isCloneBackup ? 999 : 0, RESTORE_RESULT_SUCCESS);
                Logger.debug(TAG, "restoreAppData , restore Android/data end "
                        + ", timeCost:" + moveFolderCost + ", "
                        + sourcePath + " -> " + targetPath);
            } else {
                Logger.debug(TAG, "restoreAppData no need restore Android/data for "
                        + pkgNameFromApkFilePath);
            }
        }

        // For the main user the app is enabled unconditionally, whether or not this method
        // disabled it.
        if (!isCloneBackup) {
            PackageManagerCompat.getInstance().setApplicationEnabled(appInfoCache.packageName, true);
            AppDisableManager.INSTANCE.removeDisablePkg(appInfoCache.packageName);
            StatisticsUtils.setAppEnableStatus(appInfoCache.packageName, 0, RESTORE_RESULT_SUCCESS);
        }
        // Queues the package so onDestroy removes its temp folder from this app's data directory.
        mDeletePkg.add(pkgNameFromApkFilePath);
        return true;
    }

    /**
     * Restores the note app data.
     *
     * @param pkgNameFromApkFilePath package name of note app
     * @return restore result
     */
    private int restoreOnePlusNote(String pkgNameFromApkFilePath) {
        // Restores note data into the note app that is installed now. It uses the temp backup
        // path, or the cache path when the temp one is missing, and skips when both are missing,
        // when the data is not in the transfer set, or when no note package is found. The data is
        // copied into this app's cache folder, the note app is force-stopped, the folder is
        // restored into the note app's data directory and the source path is deleted. SUCCESS is
        // returned once those steps ran; the restore call's result is only logged.
        if (!isSupportToTransferAppData(pkgNameFromApkFilePath)) {
            Logger.warn(TAG, "restoreOnePlusNote no need restore note data, "
                    + "just return.");
            return RESTORE_RESULT_SKIP;
        }
        String path = PathConstants.INSTANCE.getNoteBackupTempPathValue();
        // 验证读取路径是否存在
        if (!new File(path).exists()) {
            path = PathConstants.INSTANCE.getNoteBackupCachePathValue();
            Logger.warn(TAG, "restoreOnePlusNote, use cache path");
            if (!new File(path).exists()) {
                Logger.warn(TAG, "restoreOnePlusNote both path not exists, "
                        + "just return.");
                return RESTORE_RESULT_SKIP;
            }
        }

        String noteAppCacheFolderPath = PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue()
                + File.separator + "com.ixlalor.note";
        String pkgNameFromMainApkFilePath = NoteAppCompat.getInstance().getNotePackageName(null);
        if (pkgNameFromMainApkFilePath == null) {
            Logger.warn(TAG, "new note app not installed, can not restore");
            return RESTORE_RESULT_SKIP;
        }
        String androidDataPath = PathConstants.getAppDataDirPath(pkgNameFromMainApkFilePath);

        File file = new File(path);
        File noteAppCache = new File(noteAppCacheFolderPath);
        if (!noteAppCache.exists()) {
            noteAppCache.mkdirs();
        }
        // prepare for restore
        ActivityManagerCompat.getInstance().forceStopPackage(pkgNameFromMainApkFilePath, 0, "restore");

        Logger.verbose(TAG, "restoreOnePlusNote copySDCardFolderToAppData:"
                + file + " -> " + noteAppCacheFolderPath);
        FileUtils2.copyFolderWithIoBasic(path, noteAppCacheFolderPath);

        Logger.verbose(TAG, "restoreOnePlusNote restore:" + noteAppCacheFolderPath + " -> "
                + androidDataPath + ", result:"
                + AppDataServiceCompat.getInstance().restore(noteAppCacheFolderPath, androidDataPath, true));

        FileUtils2.deleteFileOrFolderBasic(file);
        return RESTORE_RESULT_SUCCESS;
    }

    /**
     * Blocks the restore thread while mIsPause is set. A cancel ends the wait at once, and
     * interrupts are ignored so the flags are simply checked again.
     */
    private void waitIfPause() {
        synchronized (mPauseLock) {
            while (true) {
                if (mIsCancel) {
                    return;
                }
                if (!mIsPause) {
                    break;
                }
                try {
                    Logger.notice(TAG, "on pause wait lock here");
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Received mode only: blocks until a package is queued or a cancel arrives. The queue is
     * checked while holding mRestoreLock, and the notifier must take that lock to notify, so a
     * package added just after the check still wakes the wait.
     */
    private void waitIfNoPackageReceive() {
        if (mIsLocalBR) {
            return;
        }
        synchronized (mRestoreLock) {
            while (true) {
                if (mIsCancel) {
                    return;
                }
                if (!mReceivePackageList.isEmpty()) {
                    break;
                }
                try {
                    Logger.notice(TAG, "on receive wait lock here");
                    mRestoreLock.wait();
                } catch (InterruptedException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * When both sides support custom app data, only packages in the processor's transfer list
     * qualify, and a null or empty list rejects every package; otherwise all packages qualify.
     */
    private boolean isSupportToTransferAppData(String pkgNameFromApkFilePath) {
        if (mBothSupportCustomAppData) {
            List<String> needTransferAppDataPackages = mPluginProcessor
                    .getTransferAppList();
            if (needTransferAppDataPackages == null || needTransferAppDataPackages.isEmpty()) {
                Logger.error(TAG, "isSupportToTransferAppData needTransferAppDataPackages is empty");
                return false;
            }
            boolean isSupport = needTransferAppDataPackages.contains(pkgNameFromApkFilePath);
            Logger.debug(TAG, "isSupportToTransferAPPData :"
                    + pkgNameFromApkFilePath
                    + ", " + isSupport);
            return isSupport;
        } else {
            return true;
        }
    }

    /**
     * Reports one finished app: advances mIndex, counts SUCCESS and SKIP as completed, and sends a
     * copy of the restore bundle with the totals and the time cost. The break-restore record is
     * removed unless the run was cancelled, so cancelled apps stay recorded. With a null handler
     * nothing is counted, including mIndex.
     */
    private void updateProgress(IPluginHandler pluginHandler, Bundle bundle, String pkgNameFromApkFilePath,
                                int restoreApkResult, int timeCost) {
        if (pluginHandler != null) {
            mIndex++;

            Bundle data = new Bundle(bundle);

            data.putInt("max_count", mMaxCount);
            data.putString("package_name", pkgNameFromApkFilePath);
            switch (restoreApkResult) {
                case RESTORE_RESULT_SUCCESS:
                    ++mCompleteCount;
                    ProgressHelper.putBRResult(data, 1);
                    break;
                case RESTORE_RESULT_SKIP:
                    ++mCompleteCount;
                    ProgressHelper.putBRResult(data, 1);
                    break;
                default:
                    // Failure and cancel are reported with different result values, chosen by
                    // mIsCancel at report time.
                    ProgressHelper.putBRResult(data, mIsCancel ? 3 : 2);
            }
            data.putInt("completed_count", mCompleteCount);
            data.putInt("time_cost", timeCost);  // ms

            pluginHandler.updateProgress(data);
            if (!mIsCancel) {
                MelsaRenReceiveBreakRestoreUtils.removeRestoreApp(mContext, pkgNameFromApkFilePath);
            }
            Logger.debug(TAG, "updateProgress " + data);
        }
    }

    /**
     * Applies only from Android Q when thermal support is present; otherwise install never waits
     * for temperature.
     */
    private boolean waitForThermal() {
        boolean isSupported = SdkVersions.isAtLeastQ()
                && ThermalUtils.isSupported();
        if (!isSupported) {
            return false;
        }
        float temperature = TemperatureMonitorCompat.getInstance().getTemperature();
        return temperature >= TEMPERATURE_WAIT;
    }

    /**
     * Resets the run state and reads the preload support flag. For sources other than
     * PCBackupRestore it compares local and remote versions for the oversea mismatch and the
     * shared custom-app-data flag. The market, received and skip collections are then created or
     * cleared.
     */
    @Override
    public void onCreate(Context context, IPluginHandler pluginHandler, BREngineConfig config) {
        super.onCreate(context, pluginHandler, config);
        reset();
        mContext = context;

        mSupportPreload = FeatureCompat.getInstance().supportPreload();

        mDeletePkg = new ArrayList<>();
        if (!config.getSource().equals("PCBackupRestore")) {
            BaseSendProcessor processor = PluginProcessFactory.getProcessor(context, 1);
            Version localVersion = processor.getLocalVersion();
            Version remoteVersion = processor.getRemoteVersion();
            // The oversea check needs both versions; if either is missing the flag keeps the false
            // set by reset.
            if (localVersion != null && remoteVersion != null) {
                mIsBetweenLocalOverseaVersion = localVersion.isOversea() != remoteVersion.isOversea();
            }

            mBothSupportCustomAppData = VersionUtils.bothHaveFlag64(localVersion, remoteVersion);
        }

        Logger.verbose(TAG, "onCreate , mSupportPreload:" + mSupportPreload
                + ", bothSupportCloneAllAndroidData:"
                + FeatureConfig.hasFeature(AllAndroidDataFeature.INSTANCE));

        if (mMarketAppInfos == null) {
            mMarketAppInfos = new ArrayList<>();
        } else {
            mMarketAppInfos.clear();
        }
        if (mReceiveAppList == null) {
            mReceiveAppList = new ArrayList<>();
        } else {
            mReceiveAppList.clear();
        }

        if (mNeedSkipInstallApps == null) {
            mNeedSkipInstallApps = new HashMap<>();
        } else {
            mNeedSkipInstallApps.clear();
        }
    }

    /**
     * Reports result 1 only when every item completed, so 9 of 10 gives 2, as does an unprepared
     * run with mMaxCount still -1. It then deletes temp folders for restored packages, releases
     * the app service, broadcasts the end of restore and, outside local mode, uploads the market
     * app list.
     */
    @Override
    public Bundle onDestroy(Bundle result) {
        int brResult = mCompleteCount == mMaxCount ? 1 : 2;
        Logger.verbose(TAG, "onDestroy "
                + ", completeCount: " + mCompleteCount
                + ", maxCount:" + mMaxCount
                + ", brResult:" + brResult + ", isCancel:" + mIsCancel);

        ProgressHelper.putBRResult(result, brResult);
        ProgressHelper.putMaxCount(result, mMaxCount);
        ProgressHelper.putCompletedCount(result, mCompleteCount);
        if (mDeletePkg != null) {
            for (String pkg : mDeletePkg) {
                deleteTempFile(pkg);
            }
        }
        AppServiceCompat.getInstance().release();
        BroadcastCompat.getInstance().sendRestoreAppEndBroadcast();

        if (!mIsLocalBR) {
            onUploadMarketAppsInfo(mContext, mMarketAppInfos);
        }

        if (mReceiveAppList != null) {
            mReceiveAppList.clear();
        }
        return result;
    }

    /**
     * Reads the APK and name lists once per run and returns mMaxCount to the host. The source
     * string then selects the processor and restore root; any unknown source means local mode,
     * whose processor is given the package names derived from the file names.
     */
    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.verbose(TAG, "onPrepare, supportFd = " + AppDataServiceCompat.getInstance().isStarted());
        if (mMaxCount == INVALID) {
            mApkFilePathList = getAppFileList(bundle);
            mMaxCount = mApkFilePathList.size();
            mAppNameList = getAppNameList(bundle);
            // For example 5 paths with 4 names drops the names, and progress then shows an empty
            // label.
            if (mAppNameList.size() != mMaxCount) {
                mAppNameList = null;
            }
        }

        Bundle data = new Bundle();
        data.putInt("max_count", mMaxCount);

        BroadcastCompat.getInstance().onPreRestore();

        BREngineConfig config = getBREngineConfig();
        ArrayList<String> cloneAppInfo = new ArrayList<>();
        for (String path : mApkFilePathList) {
            String pkg = BackupFileUtils.getBaseName(path);
            cloneAppInfo.add(pkg);
        }

        // Recomputed on every prepare from the engine source; restoreApplication, the wait helpers
        // and onDestroy all depend on it.
        mIsLocalBR = false;
        if ("MelsaRen".equals(config.getSource())) {
            mPluginProcessor = PluginProcessFactory.getProcessor(mContext, 1);
            mRestorePath = PathConstants.INSTANCE.getInternalMelsaRenAppPathValue();
        } else if ("PCBackupRestore".equals(config.getSource())) {
            mPluginProcessor = BackupHandlers.getHandler(mContext, 1);
            mRestorePath = BackupPaths.getBackupDir();
        } else {
            mIsLocalBR = true;
            mPluginProcessor = BackupPluginRegistry.getInstance(mContext, 1);
            mPluginProcessor.updateCloneAppInfo(cloneAppInfo);
        }

        Logger.debug(TAG, "onPrepare bundle =" + bundle + ",prepareBundle =" + data);
        return data;
    }

    /**
     * Like onPrepare but reads only the path list and only reports the count.
     */
    @Override
    public Bundle onPreview(Bundle bundle) {
        if (mMaxCount == INVALID) {
            mApkFilePathList = getAppFileList(bundle);
            mMaxCount = mApkFilePathList.size();
        }

        Bundle data = new Bundle();
        data.putInt("max_count", mMaxCount);

        Logger.debug(TAG, "onPreview bundle =" + bundle + ",prepareBundle =" + data);

        return data;
    }

    /**
     * Only sets the flag; the app being restored finishes, and the loop stops at waitIfPause
     * before the next one.
     */
    @Override
    public void onPause(Bundle bundle) {
        mIsPause = true;
    }

    /**
     * The flag is cleared before notifyAll so a woken waiter sees the new value.
     */
    @Override
    public void onContinue(Bundle bundle) {
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.verbose(TAG, "onContinue notifyAll");
        }
    }

    /**
     * Clears pause as well so waitIfPause cannot stay blocked, then wakes both waits; the loop
     * then breaks at its next cancel check.
     */
    @Override
    public void onCancel(Bundle bundle) {
        Logger.verbose(TAG, "onCancel");
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
        synchronized (mRestoreLock) {
            mRestoreLock.notifyAll();
        }
    }

    /**
     * Runs the restore loop until mIndex reaches mMaxCount or a cancel arrives. Each pass waits
     * for the app service, for resume and, in received mode, for a queued package; then it
     * restores the main app, then the clone app, optionally preloads, and reports progress. An
     * unexpected exception outside the per-app try ends the whole loop.
     */
    @Override
    public void onRestore(Bundle bundle) {

        Logger.debug(TAG, "onRestore bundle =" + bundle + ",mIndex =" + mIndex);

        IPluginHandler pluginHandler = getPluginHandler();

        try {
            // mMaxCount > 0 also rules out the INVALID sentinel when onPrepare never ran.
            while (mMaxCount > 0 && mIndex < mMaxCount) {

                if (mIsCancel) {
                    break;
                }
                AppServiceCompat.getInstance().waitForService();

                waitIfPause();
                waitIfNoPackageReceive();

                String apkFilePath = getRestoreApkPath();

                Logger.debug(TAG, "onRestore, mIndex =" + mIndex + ", apkFilePath = " + apkFilePath);
                // An empty path skips without progress or an mIndex change, so the loop comes back
                // to wait for the next package.
                if (TextUtils.isEmpty(apkFilePath)) {
                    continue;
                }

                String pkgNameFromApkFilePath = BackupFileUtils.getBaseName(apkFilePath);

                String labelName = getRestoreAppLabelName();

                long startTime = SystemClock.elapsedRealtime();

                // update progress
                if (mPluginProcessor != null) {
                    Bundle progressBundle = new Bundle();
                    progressBundle.putString("package_name", pkgNameFromApkFilePath);
                    progressBundle.putString("label_name", labelName != null ? labelName : "");
                    progressBundle.putInt("max_count", mMaxCount);
                    progressBundle.putInt("completed_count", mCompleteCount);
                    mPluginProcessor.getFilterChain().notifyProgress(progressBundle, mContext);
                }

                // restore
                int restoreApkResult = RESTORE_RESULT_FAIL;
                // An exception during the restore leaves the result at FAIL, so progress still
                // reports this app and the loop goes on.
                try {
                    restoreApkResult = restoreApplication(apkFilePath,
                            PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue());
                } catch (Exception e) {
                    Logger.important(TAG, "restoreApplication exception,"
                            + " apk = " + apkFilePath
                            + ", e = " + e.getMessage());
                }

                // For one hard-coded package on Android R and later, CloneCacheUtils is called
                // after the main restore, and again with true below when a clone app exists.
                if (SdkVersions.isAtLeastR() && "com.tencent.mm".equals(pkgNameFromApkFilePath)) {
                    CloneCacheUtils.createWxNoMedia(false);
                }
                checkUploadFailPermissionPath(pkgNameFromApkFilePath, 0);

                // restore application clone
                ApplicationFileInfoWrapper cloneAppInfo = null;
                // The clone app is installed for this package unless cancelled; a null wrapper
                // means there is no clone to restore.
                if (!mIsCancel && mPluginProcessor != null) {
                    cloneAppInfo = mPluginProcessor.installCloneApp(pkgNameFromApkFilePath);
                }
                Logger.debug(TAG, "onRestore pkg:" + pkgNameFromApkFilePath
                        + " appName:" + labelName
                        + " restoreMainAppResult:" + restoreApkResult
                        + " , installCloneApp, cloneAppInfo:" + cloneAppInfo);
                if (cloneAppInfo != null && !mIsLocalBR) {
                    restoreCloneApplication(cloneAppInfo);
                    checkUploadFailPermissionPath(pkgNameFromApkFilePath, 999);
                }

                if (SdkVersions.isAtLeastR() && cloneAppInfo != null && "com.tencent.mm".equals(pkgNameFromApkFilePath)) {
                    CloneCacheUtils.createWxNoMedia(true);
                }
                // The no-media job flag is cleared on every pass, whatever the package.
                CloneCacheUtils.setCreateWxNoMediaJobFlag(mContext, false);

                if (RESTORE_RESULT_SUCCESS == restoreApkResult) {
                    preloadApp(pkgNameFromApkFilePath);
                }

                // Covers the whole pass, including clone restore and preload, not just
                // restoreApplication.
                int costTime = (int) (SystemClock.elapsedRealtime() - startTime);

                // update progress
                updateProgress(
                        pluginHandler,
                        bundle,
                        pkgNameFromApkFilePath,
                        restoreApkResult,
                        costTime
                );

            }//end while
        } catch (Exception e) {
            Logger.verbose(TAG, "onRestore exception "
                    + Logger.getStackTraceString(TAG, e.getStackTrace())
                    + " , " + e.getMessage());
        }
    }

    /**
     * Handles two commands. Command 11 announces a received package (argument 1 is the package,
     * argument 2 the label) and may carry third-backup flags at indices 4 and 5. Command 1065
     * carries a JSON list of SkipAppInfo in argument 0, merged into mNeedSkipInstallApps by
     * package name, with later entries replacing earlier ones.
     */
    @Override
    public void onHandleEvent(Event event) {

        if (event instanceof MessageReceivedEvent) {
            MessageReceivedEvent messageReceivedEvent = (MessageReceivedEvent) event;
            CommandMessage message = messageReceivedEvent.getCommandMessage();
            if (message != null) {
                if (message.getCommand() == 11) {
                    String[] apkInfo = message.getArgs();
                    handleOnReceivedPackage(apkInfo[1], apkInfo[2]);

                    // Checked only until a message sets the flag. Six or more arguments with
                    // "true" at index 4 and "false" at index 5 save TRUE and false; shorter arrays
                    // leave the flag unchanged.
                    if (!mIsThirdBackup) {
                        if (apkInfo.length >= NEXT_CMD_ARG_LENGTH) {
                            mIsThirdBackup = apkInfo[NEXT_CMD_ARG_THIRD_INDEX].equals(TRUE);
                            if (mIsThirdBackup) {
                                SoftDataCache.instance.saveData(HAS_THIRD_BACKUP_APP_DATA,
                                        Boolean.TRUE);
                                SoftDataCache.instance.saveData(THIRD_BACKUP_CLONE_APP_DATA_SUPPORT,
                                        apkInfo[NEXT_CMD_ARG_THIRD_CLONE_INDEX].equals(TRUE));
                            }
                        }
                    }
                } else if (message.getCommand() == 1065) {
                    String[] value = message.getArgs();
                    ArrayList<SkipAppInfo> dtoList = new Gson().fromJson(value[0],
                            new TypeToken<ArrayList<SkipAppInfo>>() {
                            }.getType());
                    if (dtoList != null) {
                        for (SkipAppInfo skipAppInfo : dtoList) {
                            mNeedSkipInstallApps.put(skipAppInfo.getPackageName(), skipAppInfo);
                        }
                    }
                    Logger.debug(TAG, "onHandleEvent MSG_SKIP_APK_LIST " + mNeedSkipInstallApps);
                }
            }
        }

    }

    /**
     * Ignores a package already announced. Otherwise it records it for break restore, queues the
     * package and label together and wakes a waiting restore loop.
     */
    private void handleOnReceivedPackage(String packageName, String label) {
        if (mReceiveAppList != null) {
            if (mReceiveAppList.contains(packageName)) {
                Logger.verbose(TAG, "handleOnReceivedPackage, received repeat package, skip");
                return;
            }
            mReceiveAppList.add(packageName);
        }

        MelsaRenReceiveBreakRestoreUtils.addRestoreApp(mContext, packageName, label);

        mReceivePackageList.add(packageName);
        mReceiveLabelList.add(label);
        synchronized (mRestoreLock) {
            mRestoreLock.notifyAll();
        }
        Logger.debug(TAG, "onRestoreCmdReceived, packageName = " + packageName);
    }

    /**
     * Copies the clone SD-card cache folder to the clone user's root only when the cache folder is
     * not empty; the copy result is only logged.
     */
    private void tryRestoreCloneAppSDCardCacheFile() {
        String cloneAppSDCardCacheFilePath = PathConstants.INSTANCE.getMultiUserInternalMelsaRenCachePathValue();
        boolean isEmpty = FileUtils2.isFolderEmpty(new File(cloneAppSDCardCacheFilePath));
        if (!isEmpty) {
            String re = PathConstants.INSTANCE.getMultiUserInternalRootPathValue();
            Logger.verbose(TAG, "tryRestoreCloneAppSDCardCacheFile :"
                    + cloneAppSDCardCacheFilePath + " ->"
                    + re + ", " + " targetPath exist?:" + new File(re).exists());
            boolean result = FileUtils2.copyFolderWithNio(cloneAppSDCardCacheFilePath,
                    re, true, false, true);
            Logger.verbose(TAG, "tryRestoreCloneAppSDCardCacheFile , copyResult:" + result);
        }
    }
}

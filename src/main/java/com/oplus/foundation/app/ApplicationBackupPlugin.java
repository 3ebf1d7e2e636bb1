/*
 * Backs up a chosen list of installed apps for one of three sources read from the engine config:
 * "MelsaRen", "PCBackupRestore", or anything else, which is treated as local backup. The host
 * calls onCreate first, then onPreview to build per-app size bundles. onPrepare turns the package
 * names into ApplicationInfo objects and picks the processor and backup path, and onBackup then
 * loops over that list. In the local path the APK files are copied here; in the other two paths
 * each app's source and destination paths go into an ApplicationFileInfoWrapper that the processor
 * sends. onPause, onContinue and onCancel flip the mPaused and mIsCancel flags, which the loop and
 * the file-copy listener poll. onDestroy reports the completed and maximum counts and closes the
 * config writer.
 */
package com.oplus.foundation.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.clone.filter.DebugFlags;

import app.backup.BackupHandlers;
import app.backup.BackupPaths;
import stream.AppConfOutputStream;
import app.backup.util.StoragePreferences;
import app.backup.util2.VersionUtils;
import app.log.FileUtils2;
import app.log.Logger;
import app.log.SdkVersions;
import app.optimize.OldPhoneOptimizer;
import plugin.pc.PcBackupProcessor;
import app.priority.PriorityAppChecker;
import app.restore.ApplicationBRUtils;
import app.restore.SdcardPathFinder;
import backup.plugin.BackupPluginRegistry;
import handler.SettingsManager;
import melsaren.send.BaseSendProcessor;
import melsaren.send.MelsaRenSendProcessor;
import melsaren.send.PluginProcessFactory;
import melsaren.send.WriteFinishListener;
import plugin.process.AbsPluginProcessor;

import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper;
import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.component.IPluginHandler;
import com.oplus.backup.sdk.v2.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.compat.app.ActivityManagerCompat;
import com.oplus.backuprestore.compat.brplugin.ApplicationBRPluginFilterCompat;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.content.pm.PackageParserCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.backuprestore.utils.MultiUserUtils;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.utils.AcquireHelper;
import com.oplus.foundation.utils.Version;
import com.oplus.melsaren.feature.AllAndroidDataFeature;
import com.oplus.melsaren.feature.FeatureConfig;
import com.oplus.melsaren.feature.FeatureModel;
import com.oplus.melsaren.file.scan.FileScannerManager;
import com.oplus.melsaren.file.scan.entity.ApkInfo;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.MessageFactory;
import com.oplus.melsaren.processor.ABFileDataWriter;
import com.oplus.melsaren.processor.UniversalAppFileInfoWrapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements CancelSignal so that the send processors, which are given this instance, can poll
 * isCancel while they transfer files.
 */
public class ApplicationBackupPlugin extends BackupPlugin implements BaseSendProcessor.CancelSignal {

    private static final String TAG = "ApplicationBackupPlugin";
    /**
     * Key that getApplicationInfo writes into each ApplicationInfo.metaData. It is true for
     * packages that resolved and false for placeholders, and isAppValid reads it back before an
     * app is backed up.
     */
    private static final String KEY_APP_VALID = "app_valid";
    /// App的最大数量的无效值
    private static final int INVALID = -1;
    /// 等待高优任务结束的时间
    private static final long WAIT_PRIORITY_TASK_TIME = 5 * 1000;
    /**
     * Passed inverted as the third argument of every copyFileWithNioListener call. onPrepare sets
     * it from StoragePreferences, then forces it to false for the "MelsaRen" and "PCBackupRestore"
     * sources.
     */
    private boolean mIsSdcard;
    /**
     * Refreshed from AppDataServiceCompat.isStarted in onPreview and again at the start of the
     * MelsaRen and PC backups. When it is true, backupWhenMelsaRen points the wrapper at the live
     * dataDir instead of copying data into the cache first.
     */
    private boolean mIsSupportFD;
    /**
     * Written by onCancel and read by the backup loops, the copy listener and the send processors,
     * so the write has to be visible across threads.
     */
    private volatile boolean mIsCancel;
    // 备份成功的应用数量
    private int mCompleteCount = 0;
    /**
     * Underlying stream of mWriter. Both are created only by initConfigFile in the local-backup
     * branch of onPrepare, and onDestroy closes both.
     */
    private AppConfOutputStream mAppConfStream;
    /**
     * Stays null outside local backup, and writeToConfFile then does nothing.
     */
    private Writer mWriter;
    /**
     * Maps package name to display label. onPreview clears it, the preview methods and
     * getApplicationInfo fill it, and it feeds the filter bundle and the MelsaRen command message.
     * Packages that cannot be resolved are mapped to their own name.
     */
    private final Map<String, String> mAppNamesMap = new HashMap<>();
    /**
     * Preview rows, one Bundle per app. onCreate creates it and reset sets it to null, and both
     * preview paths stop adding rows while it is null.
     */
    private ArrayList<Bundle> mAllAppSize;
    // 备份应用的最大数量
    private int mAppsMaxCount = INVALID;
    /**
     * Built by onPrepare. The backup loops read entries 0 to mAppsMaxCount-1 by index.
     */
    private List<ApplicationInfo> mAllAppInfoList;
    private File mAppConfigFile;
    /**
     * Chosen in onPrepare by source. The MelsaRen and PC loops cast it to MelsaRenSendProcessor or
     * PcBackupProcessor, so onBackup must see the same source that onPrepare saw.
     */
    private AbsPluginProcessor mPluginProcessor;
    private String mBackupPath;
    /**
     * Taken from the "app_data_packages" entry of the prepare params. Null and empty are both
     * treated as no app selected for data transfer.
     */
    private List<String> mTransferAppDataPackages;
    /**
     * Lazily filled from the file scanner's app scan result by getAppInfoMap and kept for later
     * calls.
     */
    private Map<String, ApkInfo> mAppInfoMap;
    private Context mContext;
    /**
     * Assigned in onCreate only when mIsAboveOS30 is false. When it is true, the MelsaRen path
     * builds UniversalAppFileInfoWrapper objects, skips the separate thread for priority apps, and
     * streams app data through BackupWriteQueue.
     */
    private boolean mIsThirdBackupSupport = false;
    /**
     * Once any app enters one of the data-transfer branches of backupWhenMelsaRen, this stays true
     * for the rest of the run. Every later command message therefore carries "true" when
     * third-party backup is supported.
     */
    private boolean mHasBackupAppData = false;

    // 高优应用在单独线程中发送，记录尚未结束的高优任务数
    private final AtomicInteger mPriorityTaskCount = new AtomicInteger(0);
    /**
     * Used only for a timed wait at the end of onBackupInMelsaRen. The pending priority count is
     * rechecked at least every WAIT_PRIORITY_TASK_TIME milliseconds.
     */
    private final Object mWaitPriorityTaskLock = new Object();

    // onPause()后置为暂停，waitIfPause()中等待，onContinue()或onCancel()时notifyAll
    private final Object mPauseLock = new Object();
    // 是否暂停了
    private boolean mPaused;

    /**
     * Given to every APK, split and shared-library copy. Each progress callback may block in
     * waitIfPause, and isCancel lets the copy stop once onCancel has run.
     */
    private final FileUtils2.FileOperationListener mFileListener = new FileUtils2.FileOperationListener(){

        @Override
        public void onProgress() {
            waitIfPause();
        }

        @Override
        public boolean isCancel() {
            return mIsCancel;
        }
    };

    /**
     * Set in onCreate from DeviceUtilCompat. It gates full app-data transfer in backupWhenMelsaRen
     * and note-data backup, and when it is false, onCreate also asks AcquireHelper whether
     * third-party backup is granted.
     */
    private boolean mIsAboveOS30;
    //双方是否同时支持自定义应用数据传输
    private boolean mBothSupportCustomAppData;

    /**
     * Called only from backupWhenMelsaRen without fd support, with srcAppDataPath as the
     * per-package cache folder and dstAppDataPath as the data path nested under it. It returns
     * false only when the data service reports a negative result.
     */
    private boolean backupAppData(ApplicationInfo applicationInfo, String srcAppDataPath, String dstAppDataPath) {
        /// 备份应用的应用数据
        String dataDir = applicationInfo.dataDir;
        File srcAppDataFile = new File(srcAppDataPath);
        File dstAppDataFile = new File(dstAppDataPath);
        if (!dstAppDataFile.exists()) {
            // The destination folder must exist before the data service writes into it.
            FileUtils2.mkdirsWithPermission(dstAppDataFile, true, 511, -1, -1);
        }
        int backup = AppDataServiceCompat.getInstance().backup(dataDir, dstAppDataPath);
        if (backup < 0) {
            return false;
        }
        // If the service produced nothing, the whole per-package cache folder is removed, so no
        // empty folder is left behind to be sent.
        if (FileUtils2.isFolderEmpty(dstAppDataFile)) {
            FileUtils2.deleteFileOrFolderBasic(srcAppDataFile);
            Logger.trace(TAG, "app data is empty");
        }
        return true;
    }

    /**
     * Copies only the base APK from publicSourceDir. On failure the partly written destination is
     * deleted, so no partial APK remains where checkNeedBackupApk would parse it on a later run.
     */
    private boolean backupBaseApk(ApplicationInfo applicationInfo, String sourcePath, String destPath) {
        /// 备份应用的apk文件(除了splitapk)
        boolean backupResult = FileUtils2.copyFileWithNioListener(sourcePath, destPath, !mIsSdcard, false, mFileListener);
        if (!backupResult) {
            boolean deleteQuietly = true;
            File destApk = new File(destPath);
            if (destApk.exists()) {
                deleteQuietly = destApk.delete();
            }
            Logger.failure(TAG, "backupApk fail! pkg = " + applicationInfo.packageName + ", deleted = " + deleteQuietly);
        }
        return backupResult;
    }

    /**
     * Only entries ending in ".apk" are copied. They are named
     * packageName_share_library_<index>.apk, where index counts only the copied files: for [a.jar,
     * b.apk, c.apk] the names end in _0 and _1. The first failed copy deletes its own partial file
     * and returns false, and libraries copied before it stay in place. A null array counts as
     * success.
     */
    private boolean backupInstalledSharedLibrary(String backupPath, String packageName, String[] sharedLibraryFiles) {
        /// 备份应用的共享库
        if (sharedLibraryFiles == null) {
            return true;
        }
        boolean backupResult;
        int i = 0;
        int index = 0;
        int length = sharedLibraryFiles.length;
        while (i < length) {
            String srcPath = sharedLibraryFiles[i];
            // Non-APK library entries are only logged, matching the filtering in
            // getAllSplitApkFileSrc and getAllSplitApkFileDest.
            boolean isApkFile = srcPath.endsWith(".apk");
            if (isApkFile) {
                String destPath = backupPath + File.separator + packageName + "_share_library_" + index + ".apk";
                backupResult = FileUtils2.copyFileWithNioListener(srcPath, destPath, !mIsSdcard, false, mFileListener);
                if (!backupResult) {
                    Logger.warning(TAG, "backupSharedLibraryFail, pkg = " + packageName + ", index = " + index);
                    File destLib = new File(destPath);
                    try {
                        if (destLib.exists() && !destLib.delete()) {
                            Logger.warning(TAG, "backupInstalledSharedLibrary, delete file fail.");
                        }
                    } catch (Exception e) {
                        Logger.warning(TAG, "backupInstalledSharedLibrary, delete file exception. " + e.getMessage());
                    }
                    return false;
                }
                Logger.d(TAG, "backupInstalledSharedLibrary, pkg = " + packageName + ", dest = " + destPath);
                index++;
            } else {
                Logger.d(TAG, "can not backup the shared library. " + srcPath);
            }
            i++;
        }
        return true;
    }

    /**
     * Copies each split to packageName_split_<i>.apk, with i being the position in
     * splitPublicSourceDirs. It stops at the first failure after removing that one partial file. A
     * null or empty array returns true.
     */
    private boolean backupSplitApk(String backupPath, String packageName, String[] splitPublicSourceDirs) {
        /// 备份splitapk
        if (splitPublicSourceDirs == null) {
            return true;
        }
        if (splitPublicSourceDirs.length > 0) {
            Logger.d(TAG, "backupSplitApk, has split apk! pkgName = " + packageName + ", size = " + splitPublicSourceDirs.length);
        }
        int i = 0;
        while (i < splitPublicSourceDirs.length) {
            String srcPath = splitPublicSourceDirs[i];
            String destPath = backupPath + File.separator + packageName + "_split_" + i + ".apk";
            boolean backupResult = FileUtils2.copyFileWithNioListener(srcPath, destPath, !mIsSdcard, false, mFileListener);
            if (!backupResult) {
                Logger.warning(TAG, "backupSplitApkFail, pkg = " + packageName + ", index = " + i);
                File destSplitApk = new File(destPath);
                try {
                    if (destSplitApk.exists() && !destSplitApk.delete()) {
                        Logger.warning(TAG, "backupSplitApk, delete file fail.");
                    }
                } catch (Exception e) {
                    Logger.warning(TAG, "backupSplitApk, delete file exception. " + e.getMessage());
                }
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Local-backup handler. When isApkBRResult is false it only stores the package name and
     * returns true; clone-user wrappers are called that way. Otherwise it copies the base APK,
     * then the shared libraries, then the splits, each step running only if the previous one
     * succeeded. The result is true when every copy worked or when checkNeedBackupApk finds the
     * stored APK up to date.
     */
    private boolean backupWhenBackupRestore(ApplicationFileInfoWrapper outInfo, ApplicationInfo applicationInfo,
                                            String dataCachePath, String backupPathInput, boolean isApkBRResult) {

        /// 返回应用备份APK结果
        boolean isApkCheckResult = true;
        outInfo.mPackageName = applicationInfo.packageName;
        String backupApp = applicationInfo.publicSourceDir;
        String apkDestPath = backupPathInput + File.separator + applicationInfo.packageName + ".apk";
        boolean isBackupApkSuccess = true;
        if (isApkBRResult) {
            /// 返回检测是否需要备份应用的结果
            isApkCheckResult = checkNeedBackupApk(applicationInfo, backupApp, apkDestPath);
            if (isApkCheckResult) {
                File destApk = new File(apkDestPath);
                List<String> delList = new ArrayList<>();
                //先删除可能存在的旧文件
                delList.add(apkDestPath);
                // Old splits and libraries are deleted together with the old APK because numbering
                // restarts at 0. Extra files from an earlier backup with more splits would
                // otherwise remain next to the new ones.
                delList.addAll(ApplicationBRUtils.findSplitApks(destApk, applicationInfo.packageName));
                delList.addAll(ApplicationBRUtils.findSharedLibraries(destApk, applicationInfo.packageName));
                FileUtils2.deleteFiles(delList);
                //备份base apk
                isBackupApkSuccess = backupBaseApk(applicationInfo, backupApp, apkDestPath);
                //备份应用的共享库
                if (isBackupApkSuccess) {
                    isBackupApkSuccess = backupInstalledSharedLibrary(backupPathInput, applicationInfo.packageName, applicationInfo.sharedLibraryFiles);
                }
                //备份应用的splitapk
                if (isBackupApkSuccess) {
                    isBackupApkSuccess = backupSplitApk(backupPathInput, applicationInfo.packageName, applicationInfo.splitPublicSourceDirs);
                }
            }
        }
        Logger.d(TAG, "backupWhenBackupRestore " + applicationInfo.packageName
                + ",isBackupApk:" + isApkBRResult + ",needBackupApk:" + isApkCheckResult
                + ", backupResult:" + isBackupApkSuccess);
        /// 此处返回应用备份APK结果
        return isBackupApkSuccess;
    }

    /**
     * PC handler. It copies nothing: it only fills the wrapper with APK, split, library and obb
     * paths for PcBackupProcessor to send. It always returns true, and with isBackupApk false only
     * the package name is set.
     */
    private boolean backupWhenPcBackupRestore(ApplicationFileInfoWrapper outInfo, ApplicationInfo applicationInfo, String dataCachePath,
                                              String backupPathInput, boolean isBackupApk, boolean isCloneApp) {

        outInfo.mPackageName = applicationInfo.packageName;
        String backupApp = applicationInfo.publicSourceDir;
        String apkDestPath = backupPathInput + File.separator + applicationInfo.packageName + ".apk";
        if (isBackupApk) {
            outInfo.mApkFileSrc = backupApp;
            outInfo.mApkFileDest = apkDestPath;
            // Split and library paths are filled only when the SDK check passes, so on older
            // platforms both arrays stay unset.
            if (SdkVersions.isAtLeastLollipop()) {
                outInfo.mSplitApkFileSrc = getAllSplitApkFileSrc(applicationInfo.packageName, applicationInfo.splitPublicSourceDirs,
                        applicationInfo.sharedLibraryFiles);
                outInfo.mSplitApkFileDest = getAllSplitApkFileDest(backupPathInput, applicationInfo.packageName, applicationInfo.splitPublicSourceDirs,
                        applicationInfo.sharedLibraryFiles);
            }
            outInfo.mObbFolder = SDCardUtils.getPackageObbDir(applicationInfo.packageName);
            Logger.d(TAG, "backupWhenPcBackupRestore outInfo.mObbFolder =" + outInfo.mObbFolder);
        }
        /// 此处返回应用检测结果
        return true;
    }

    /**
     * MelsaRen handler, with the same APK path filling as the PC handler. The data part has two
     * exclusive branches. Full data transfer runs when the package is selected for data and
     * mIsAboveOS30 is set. Otherwise the ABFileDataWriter branch runs when the package is selected
     * and third-party backup is supported. Both branches then append sdcard folders, and the
     * method always returns true.
     */
    private boolean backupWhenMelsaRen(ApplicationFileInfoWrapper outInfo,
                                         ApplicationInfo applicationInfo, String dataCachePath, String backupPathInput,
                                         boolean isBackupApk, boolean isCloneApp) {
        outInfo.mPackageName = applicationInfo.packageName;
        String apkSrcPath = applicationInfo.publicSourceDir;
        String apkDestPath = backupPathInput + File.separator + applicationInfo.packageName + ".apk";
        boolean supportToTransferAppData = isSupportToTransferAppData(applicationInfo.packageName);
        Logger.info(TAG, "isWhiteAppData :" + supportToTransferAppData + ", " + applicationInfo.packageName);
        boolean tranDataFlag = supportToTransferAppData && mIsAboveOS30;
        //第三方应用备份恢复标志
        boolean backupAppDataFlag = supportToTransferAppData && mIsThirdBackupSupport;
        if (isBackupApk) {
            outInfo.mApkFileSrc = apkSrcPath;
            outInfo.mApkFileDest = apkDestPath;
            if (SdkVersions.isAtLeastLollipop()) {
                outInfo.mSplitApkFileSrc = getAllSplitApkFileSrc(applicationInfo.packageName, applicationInfo.splitPublicSourceDirs,
                        applicationInfo.sharedLibraryFiles);
                outInfo.mSplitApkFileDest = getAllSplitApkFileDest(backupPathInput, applicationInfo.packageName, applicationInfo.splitPublicSourceDirs,
                        applicationInfo.sharedLibraryFiles);
            }
            outInfo.mObbFolder = SDCardUtils.getPackageObbDir(applicationInfo.packageName);
            Logger.d(TAG, "backupWhenMelsaRen outInfo.mObbFolder =" + outInfo.mObbFolder);
        }
        if (tranDataFlag) {
            mHasBackupAppData = true;
            // User 999 for clone apps and 0 otherwise. The same id is used for the force stop, the
            // Android/data lookup and the multi-user sdcard directory.
            int userId = isCloneApp ? 999 : 0;
            // The package is stopped in that user before its data is read or copied.
            ActivityManagerCompat.getInstance().forceStopPackage(applicationInfo.packageName, userId, "backup");
            String dstPath = dataCachePath + File.separator + applicationInfo.packageName;
            String dstDataPath = PathConstants.getDataDataPathForRoot(dstPath, applicationInfo.packageName);
            // With fd support, the source and split paths are the live dataDir and mDataReplace
            // receives the nested cache data path. Without it, data is first copied into the
            // per-package cache folder, which becomes the source, and mDataReplace receives the
            // cache root.
            if (mIsSupportFD) {
                outInfo.mDataFileSrc = applicationInfo.dataDir;
                outInfo.mDataFileSplit = applicationInfo.dataDir;
                outInfo.mDataReplace = dstDataPath;
            } else {
                backupAppData(applicationInfo, dstPath, dstDataPath);
                DebugFlags.postBackupAppData(dstDataPath, applicationInfo.packageName);
                outInfo.mDataFileSrc = dstPath;
                outInfo.mDataFileSplit = dstPath;
                outInfo.mDataReplace = dataCachePath;
            }
            //备份应用的androidData目录
            String androidDataSrcPath = FeatureModel.getAndroidDataPath(mContext, userId, applicationInfo.packageName);
            Logger.d(TAG, "backupWhenMelsaRen AndroidData:" + androidDataSrcPath + ", isCloneApp:" + isCloneApp);
            if (androidDataSrcPath != null) {
                outInfo.mAndroidDataFolder = androidDataSrcPath;
                // For package p, the target is mBackupPath/999/Android/data/p for a clone and
                // mBackupPath/Android/data/p otherwise.
                String targetPath = isCloneApp ? (mBackupPath + File.separator + "999/Android/data" + File.separator + applicationInfo.packageName) : (mBackupPath + "/Android/data" + File.separator + applicationInfo.packageName);
                outInfo.mAndroidDataTargetFolder = targetPath;
                Logger.d(TAG, "backupWhenMelsaRen AndroidData src:" + outInfo.mAndroidDataFolder + ", dst:" + outInfo.mAndroidDataTargetFolder);
            } else {
                Logger.trace(TAG, "backupWhenMelsaRen no need to send AndroidData");
            }

            //插件目录加入额外目录
            String pluginInfo = ApplicationBRPluginFilterCompat.getInstance().getPluginInfo(applicationInfo.packageName);
            String rootPath = PathConstants.INSTANCE.getInternalRootPathValue();
            if (!TextUtils.isEmpty(pluginInfo)) {
                // A plugin path not under the internal root is treated as relative to it: "x/y"
                // becomes root + "/x/y".
                if (!pluginInfo.startsWith(rootPath)) {
                    pluginInfo = rootPath + File.separator + pluginInfo;
                }
                if (!TextUtils.isEmpty(pluginInfo)) {
                    String[] exAppPath = outInfo.mExFolder;
                    // The plugin folder is appended to any existing extra folders instead of
                    // replacing them.
                    if (exAppPath == null || exAppPath.length == 0) {
                        outInfo.mExFolder = new String[]{pluginInfo};
                    } else {
                        List<String> exfolders = new ArrayList<>();
                        Collections.addAll(exfolders, outInfo.mExFolder);
                        exfolders.add(pluginInfo);
                        outInfo.mExFolder = exfolders.toArray(new String[exfolders.size()]);
                    }
                }
            }
        } else if (backupAppDataFlag) {
            Logger.info(TAG, "backupWhenMelsaRen third backup");
            //分身应用不走此流程
            if (isCloneApp) {
                Logger.info(TAG, "backupWhenMelsaRen clone return");
                return true;
            }
            mHasBackupAppData = true;
            // This cast assumes onBackupInMelsaRen built a UniversalAppFileInfoWrapper, which it
            // does whenever mIsThirdBackupSupport is true. A plain wrapper here would throw
            // ClassCastException.
            UniversalAppFileInfoWrapper univInfo = (UniversalAppFileInfoWrapper) outInfo;
            // Clone apps have already returned, so user 0 is used. The writer's total size is
            // dataDataSize plus androidDataSize from the scan result, and it stays 0 when the
            // package is missing from the scan map.
            String dstPath = dataCachePath + File.separator + applicationInfo.packageName;
            String dstDataPath = PathConstants.getDataDataPathForRoot(dstPath, applicationInfo.packageName);

            String androidDataSrcPath = FeatureModel.getAndroidDataPath(mContext, 0, applicationInfo.packageName);
            Logger.d(TAG, "onBackupStreamStart AndroidData:" + androidDataSrcPath);
            // A null target tells the writer there is no Android/data folder to stream.
            String targetPath = TextUtils.isEmpty(androidDataSrcPath) ? null
                    : mBackupPath + "/Android/data" + File.separator + applicationInfo.packageName;
            int part = 0;
            long totalSize = 0;
            ApkInfo apkInfo = getAppInfoMap().get(applicationInfo.packageName);
            if (apkInfo != null) {
                totalSize = apkInfo.dataDataSize + apkInfo.androidDataSize;
                Logger.d(TAG, "onBackupStreamStart d=" + apkInfo.dataDataSize + " a=" + apkInfo.androidDataSize);
            }
            univInfo.setAbFileDataWriter(new ABFileDataWriter(applicationInfo, dstDataPath, androidDataSrcPath,
                    targetPath, part, totalSize));
        }
        if (tranDataFlag || backupAppDataFlag) {
            // Runs for either data branch. The found sdcard folders are added after any plugin
            // folder already in mExFolder, and nothing changes when none are found.
            List<String> folders = SdcardPathFinder.findSdcardPaths(DebugFlags.getPackagePaths(mContext, applicationInfo.packageName), MultiUserUtils.getMultiUserDir(isCloneApp ? 999 : 0));
            if (!folders.isEmpty()) {
                List<String> foldersList = new ArrayList<>();
                String[] exPaths = outInfo.mExFolder;
                if (exPaths != null) {
                    foldersList.addAll(Arrays.asList(exPaths));
                }
                foldersList.addAll(folders);
                outInfo.mExFolder = foldersList.toArray(new String[foldersList.size()]);
            }
        }

        return true;
    }

    /**
     * Sends ABFileDataWriter jobs one at a time. startOrQueue starts a writer at once when none is
     * running and queues it otherwise. Each onWriteFinished callback starts the next queued writer
     * in FIFO order. The settings controller opened by onBackupInMelsaRen is closed only after
     * markAllQueued has run and no writer is running or pending.
     */
    public class BackupWriteQueue implements WriteFinishListener{

        public final ConcurrentLinkedDeque<ABFileDataWriter> pendingWriters =
                new ConcurrentLinkedDeque<>();

        /**
         * Non-null while a writer is being sent. Both the callback and submissions read and write
         * it under this object's lock.
         */
        public ABFileDataWriter currentWriter = null;
        // 标记是否所有任务都已经提交，避免提前关闭开关
        public boolean allQueued = false;

        /**
         * Reports progress for the finished writer, using its isRunning value as the result flag,
         * and then advances the queue. On cancel the pending writers are dropped, so poll returns
         * null and the close check runs at once.
         */
        @Override
        public synchronized void onWriteFinished() {
            Logger.info(TAG, "onWriteFinished ");
            if (currentWriter != null) {
                updateProgress(getPluginHandler(), mCompleteCount, currentWriter.getInfo(),
                        currentWriter.isRunning());
            }
            currentWriter = null;

            if (ApplicationBackupPlugin.this.isCancel()) {
                pendingWriters.clear();
            }

            //取下一个 Writer
            ABFileDataWriter next = pendingWriters.poll();
            currentWriter = next;
            if (next != null) {
                Logger.info(TAG, "onWriteFinished send Next AbFile");
                next.setListener(this);
                ((MelsaRenSendProcessor) mPluginProcessor).sendAbFile(next);
            } else {
                // 等最后一个真正完成后再关
                if (allQueued && mIsThirdBackupSupport && isBackupAppData()) {
                    SettingsManager.getInstance().getController(mContext).close();
                }
            }
        }

        /**
         * Starts the writer right away only when none is running. Otherwise it is queued and the
         * running writer's finish callback starts it, so at most one sendAbFile is in progress.
         */
        public final synchronized void startOrQueue(ABFileDataWriter writer) {
            Logger.info(TAG, "backupAbData");
            if (currentWriter == null) {
                currentWriter = writer;
                writer.setListener(this);
                ((MelsaRenSendProcessor) mPluginProcessor).sendAbFile(currentWriter);
            } else {
                pendingWriters.offer(writer);
            }
        }

        /** 外部调用：所有 Writer 都 submit 完成后调用 */
        public synchronized void markAllQueued() {
            // Covers the case where every writer has already finished before the loop ends; then
            // no later callback would close the controller.
            Logger.info(TAG, "markAllQueued");
            allQueued = true;
            if (currentWriter == null && pendingWriters.isEmpty() && mIsThirdBackupSupport && isBackupAppData()) {
                SettingsManager.getInstance().getController(mContext).close();
            }
        }
        public static void submitWriter(BackupWriteQueue queue, ABFileDataWriter writer) {
            queue.startOrQueue(writer);
        }

    }

    /**
     * Returns true when the stored APK is missing, cannot be parsed, or parsing throws. It returns
     * false when the installed package info is null. When both versions are known, it returns true
     * only if the installed versionCode is higher: installed 121 against stored 120 gives true,
     * and 120 against 120 gives false.
     */
    private boolean checkNeedBackupApk(ApplicationInfo applicationInfo, String apkSrcPath, String apkDestPath) {
        /// 检测是否需要备份APK
        boolean isNeedBackupApk = true;
        File destApk = new File(apkDestPath);
        if (destApk.exists()) {
            try {
                PackageInfo packageInfo = PackageManagerCompat.getInstance().getPackageInfo(applicationInfo.packageName, 0);
                if (packageInfo == null) {
                    return false;
                }
                PackageParserCompat packageParserCompat = new PackageParserCompat(apkDestPath);
                ApplicationInfo appInfo = packageParserCompat.getAppInfo();
                if (appInfo != null) {
                    String apkPath = packageParserCompat.getSourcePath();
                    int versionCode = packageParserCompat.getVersionCode();
                    // An empty parsed source path leaves the default of true, so the APK is copied
                    // again.
                    if (!TextUtils.isEmpty(apkPath)) {
                        if (packageInfo.versionCode > versionCode) {
                            isNeedBackupApk = true;
                        } else {
                            isNeedBackupApk = false;
                        }
                    }
                } else {
                    Logger.warning(TAG, "checkNeedBackupApk, appInfo is null! path = " + apkSrcPath);
                }
            } catch (Exception e) {
                Logger.warning(TAG, "checkNeedBackupApk exception. path = " + apkSrcPath + ", e = " + e.getMessage());
                return true;
            }
        }
        return isNeedBackupApk;
    }

    /**
     * Builds destination names in the same order as getAllSplitApkFileSrc, shared-library APKs
     * first and then splits, so entry i of one array matches entry i of the other. For one library
     * APK and two splits it gives _share_library_0, _split_0 and _split_1. It returns null when
     * both inputs are null or yield nothing.
     */
    private String[] getAllSplitApkFileDest(String backupPath, String packageName, String[] splitPublicSourceDirs,
                                            String[] sharedLibraryFiles) {
        List<String> fileList = new ArrayList<>();
        int index = 0;
        if (sharedLibraryFiles != null) {
            for (String it : sharedLibraryFiles) {
                boolean isApkFile = it.endsWith(".apk");
                if (isApkFile) {
                    fileList.add(backupPath + File.separator + packageName
                            + "_share_library_" + index + ".apk");
                    index++;
                }
            }
        }
        int size = splitPublicSourceDirs != null ? splitPublicSourceDirs.length : 0;
        Logger.d(TAG, "getAllSplitApkFileDest, sharedLib = " + fileList.size() + ", split size = " + size);
        if (splitPublicSourceDirs != null) {
            for (int i = 0; i < splitPublicSourceDirs.length; i++) {
                fileList.add(backupPath + File.separator + packageName + "_split_" + i + ".apk");
            }
        }
        return fileList.isEmpty() ? null : fileList.toArray(new String[fileList.size()]);
    }

    /**
     * Collects the shared-library APKs that pass the ".apk" filter, then all splits, in the order
     * getAllSplitApkFileDest expects. It returns null instead of an empty array.
     */
    private String[] getAllSplitApkFileSrc(String packageName, String[] splitPublicSourceDirs,
                                           String[] sharedLibraryFiles) {
        /// 获取shareLib与splitApk的源路径列表
        List<String> result = new ArrayList<>();
        if (sharedLibraryFiles != null) {
            for (String it : sharedLibraryFiles) {
                boolean isApkFile = it.endsWith(".apk");
                if (isApkFile) {
                    result.add(it);
                }
            }
            if (!result.isEmpty()) {
                Logger.d(TAG, "getAllSplitApkFileSrc, has shared library! pkgName = " + packageName + ", size = "
                        + result.size() + ", libs = " + result);
            }
        }
        if (splitPublicSourceDirs != null) {
            if (splitPublicSourceDirs.length > 0) {
                Logger.d(TAG, "getAllSplitApkFileSrc, has split apk! pkgName = " + packageName + ", size = "
                        + splitPublicSourceDirs.length);
            }
            Collections.addAll(result, splitPublicSourceDirs);
        }
        return result.isEmpty() ? null : result.toArray(new String[result.size()]);
    }

    /**
     * The first call fetches the scanner's APK map, and later calls return the same map even if
     * the scanner has rescanned since.
     */
    public Map<String, ApkInfo> getAppInfoMap() {
        if(mAppInfoMap == null){
            mAppInfoMap = FileScannerManager.getInstance().getAppScanResult().getApkInfoMap();
        }
        return mAppInfoMap;
    }
    /**
     * Sets mBothSupportCustomAppData before putAppSizeBundle reads it, then adds one preview row
     * and one label per scanned app. The local variable hides the field of the same name, and
     * cancel ends the loop early.
     */
    private void getAllUserApplicationSize() {
        mBothSupportCustomAppData = VersionUtils.bothHaveFlag64(VersionUtils.getSelfVersion(),VersionUtils.getPairedVersion());
        Map<String, ApkInfo> mAppInfoMap = getAppInfoMap();
        Collection<ApkInfo> apkInfos= mAppInfoMap.values();
        /// 此处获取app信息
        for (ApkInfo apkInfo : apkInfos) {
            if (mIsCancel) {
                return;
            }
            Logger.warning(TAG, "getAllUserApplicationSize, apkInfo = " + apkInfo);
            putAppSizeBundle(apkInfo);
            mAppNamesMap.put(apkInfo.packageName, apkInfo.label);
        }
    }

    /**
     * Preview for local backup. It lists user apps through ApplicationBRUtils and records only the
     * APK size, with labels taken from mAppNamesMap or, failing that, from the PackageManager.
     */
    private void getAllUserApplicationSizeForBR(Context context, String mSrcType) {
        /// 通过BRUtils获取        List<ApplicationInfo>
        List<ApplicationInfo> resultList = ApplicationBRUtils.getUserAppInfoList(context, mSrcType);
        PackageManager packageManager = context.getPackageManager();
        if (resultList != null && resultList.size() > 0) {
            for (ApplicationInfo applicationInfo : resultList) {
                if (mIsCancel) {
                    return;
                }
                // A null list means reset ran after onCreate, so no rows are collected.
                if (mAllAppSize == null) {
                    break;
                }
                Bundle applicationBundle = new Bundle();
                ProgressHelper.putPreviewListItemPackage(applicationBundle, applicationInfo.packageName);
                String label = mAppNamesMap.get(applicationInfo.packageName);
                if (TextUtils.isEmpty(label)) {
                    label = packageManager.getApplicationLabel(applicationInfo).toString();
                    mAppNamesMap.put(applicationInfo.packageName, label);
                }
                ProgressHelper.putPreviewApkSize(applicationBundle, ApplicationBRUtils.getTotalApkSize(applicationInfo));
                ProgressHelper.putPreviewListItemTitle(applicationBundle, label);
                mAllAppSize.add(applicationBundle);
            }
        }
    }

    /**
     * Reads the "params" bundle. As a side effect it replaces mTransferAppDataPackages, which
     * becomes null when "params" has no "app_data_packages". Without "params" it returns an empty
     * list and leaves the field unchanged.
     */
    private ArrayList<String> getAppFileList(Bundle bundle) {
        ArrayList<String> appPackages = new ArrayList<>();
        Bundle params = bundle.getBundle("params");
        if (params != null) {
            String[] appPackage = params.getStringArray("app_packages");
            if (appPackage != null) {
                appPackages.addAll(Arrays.asList(appPackage));
            }
            mTransferAppDataPackages = params.getStringArrayList("app_data_packages");
        }
        return appPackages;
    }

    /**
     * Keeps the input order and duplicates. A package that cannot be found is replaced by a bare
     * ApplicationInfo that holds only the name and is marked invalid, with its own name as label.
     * The result size therefore always equals the input size and becomes mAppsMaxCount.
     */
    private List<ApplicationInfo> getApplicationInfo(ArrayList<String> packageList) {
        List<ApplicationInfo> targetList = new ArrayList<>();
        if (packageList != null && packageList.size() > 0) {
            PackageManager packageManager = mContext.getPackageManager();
            for (String packageName : packageList) {
                ApplicationInfo info = null;
                try {
                    info = packageManager.getApplicationInfo(packageName, 0);
                    // The returned object's metaData is marked in place, and a new Bundle is
                    // attached when none exists.
                    Bundle bundle = info.metaData;
                    if (bundle != null) {
                        bundle.putBoolean(KEY_APP_VALID, true);
                    } else {
                        bundle = new Bundle();
                        bundle.putBoolean(KEY_APP_VALID, true);
                        info.metaData = bundle;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.failure(TAG, "getApplicationInfo, NameNotFoundException =" + packageName);
                }
                //Extern without ApplicationInfo
                if (info == null) {
                    info = new ApplicationInfo();
                    info.packageName = packageName;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(KEY_APP_VALID, false);
                    info.metaData = bundle;
                    mAppNamesMap.put(packageName, packageName);
                }
                targetList.add(info);
                String label = mAppNamesMap.get(packageName);
                if (TextUtils.isEmpty(label)) {
                    label = packageManager.getApplicationLabel(info).toString();
                    mAppNamesMap.put(packageName, label);
                }
            }
        }
        return targetList;
    }

    /**
     * Resolved apps carry true. A missing key also defaults to true, while null info or metaData
     * counts as invalid.
     */
    private boolean isAppValid(ApplicationInfo info) {
        if (info == null || info.metaData == null) {
            return false;
        }
        return info.metaData.getBoolean(KEY_APP_VALID, true);
    }

    /**
     * Local backup loop. Each app first passes through the processor's filter chain with its name
     * and label. The clone-user wrapper is only tagged, because isApkBRResult is false, and its
     * result is not counted.
     */
    private void onBackupInBackupRestore() {
        // 备份过程
        int index = 0;
        // The positive-count check also stops the loop when onPrepare never ran and the count is
        // still INVALID.
        while (mAppsMaxCount > 0 && index < mAppsMaxCount) {
            IPluginHandler handler = getPluginHandler();
            if (mIsCancel) {
                return;
            }
            waitIfPause();
            ApplicationInfo applicationInfo = mAllAppInfoList.get(index);
            Logger.d(TAG, "onBackup, cur ApplicationInfo = " + applicationInfo);

            // 添加过滤器
            String pkg = applicationInfo.packageName;
            Bundle bundle = new Bundle();
            bundle.putString("package_name", pkg);
            bundle.putString("label_name", mAppNamesMap.get(pkg));
            mPluginProcessor.getFilterChain().filter(bundle, mContext);

            // 备份结果，无效备份流程也返回true
            boolean result = true;
            boolean isAppValid = isAppValid(applicationInfo);
            if (isAppValid) {
                ApplicationFileInfoWrapper outInfo = new ApplicationFileInfoWrapper();
                result = backupWhenBackupRestore(outInfo, applicationInfo, PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue(), mBackupPath, true);
                ApplicationFileInfoWrapper multiUserFileInfo = mPluginProcessor.getBackupAppInfo(applicationInfo.packageName);
                if(multiUserFileInfo != null){
                    backupWhenBackupRestore(multiUserFileInfo, multiUserFileInfo.mApplicationInfo,
                            PathConstants.INSTANCE.getMultiUserDataDataMelsaRenAppCachePathValue(), multiUserFileInfo.mBackupPath, false);
                }

            } else {
                Logger.d(TAG, "onBackupInBackupRestore isAppValid : false , packageName:" + pkg);
            }

            // An invalid app still counts as complete here, so a run with only placeholders can
            // still match mAppsMaxCount.
            if (result) {
                mCompleteCount ++;
            }
            index++;
            // On success updateProgress also appends the package name to the config file.
            updateProgress(handler, mCompleteCount, applicationInfo, result);
        }
    }

    /**
     * PC backup loop. It gathers the user-0 wrapper and, when the clone user was created, the
     * clone wrapper, then hands the list to PcBackupProcessor. An invalid app sends an empty list.
     */
    private void onBackupInPcBackupRestore() {
        mIsSupportFD = AppDataServiceCompat.getInstance().isStarted();
        Logger.info(TAG, "onBackupInPcBackupRestore mIsSupportFD =" + mIsSupportFD + "; mAppsMaxCount = " + mAppsMaxCount);
        DebugFlags.prepare(mContext);
        int index = 0;
        while (mAppsMaxCount > 0 && index < mAppsMaxCount) {
            IPluginHandler handler = getPluginHandler();
            if (mIsCancel) {
                return;
            }
            waitIfPause();
            ApplicationInfo applicationInfo = mAllAppInfoList.get(index);
            ArrayList<ApplicationFileInfoWrapper> fileInfoWrapperList = new ArrayList<>();
            boolean result = false;
            boolean isAppValid = isAppValid(applicationInfo);
            if (isAppValid) {
                ApplicationFileInfoWrapper zeroUserInfoWrapper = new ApplicationFileInfoWrapper();
                result = backupWhenPcBackupRestore(zeroUserInfoWrapper, applicationInfo, PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue(),
                        mBackupPath, true, false);
                fileInfoWrapperList.add(zeroUserInfoWrapper);

                //do clone app backup, only if create clone user success.
                if(mPluginProcessor.isCreateMultiUserSuccess()) {
                    ApplicationFileInfoWrapper multiUserInfoWrapper = mPluginProcessor.getBackupAppInfo(applicationInfo.packageName);
                    if(multiUserInfoWrapper != null) {
                        backupWhenPcBackupRestore(multiUserInfoWrapper, multiUserInfoWrapper.mApplicationInfo,
                                PathConstants.INSTANCE.getMultiUserDataDataMelsaRenAppCachePathValue(),
                                multiUserInfoWrapper.mBackupPath, false, true);

                        fileInfoWrapperList.add(multiUserInfoWrapper);
                    }
                }else{
                    Logger.w(TAG,"onBackup, create multi user failed do not transfer clone app");
                }
            } else {
                Logger.d(TAG, "onBackupInPcBackupRestore isAppValid : false , packageName:" + applicationInfo.packageName);
            }
            index++;

            // Only valid apps count, but progress is always reported as a success. With 3 apps and
            // 1 invalid, the count ends at 2 of 3 and onDestroy reports result 2.
            if (result) {
                mCompleteCount++;
            }
            updateProgress(handler, mCompleteCount, applicationInfo, true);
            ((PcBackupProcessor)mPluginProcessor).sendFileInfoWrappers(fileInfoWrapperList);
        }
    }

    /**
     * When both devices support custom app data, only packages in the received list qualify, and a
     * null or empty list qualifies none. Otherwise the DebugFlags whitelist decides.
     */
    private boolean isSupportToTransferAppData(String packageName) {
        boolean isSupport;
        if(mBothSupportCustomAppData) {
            if (mTransferAppDataPackages != null) {
                if(!mTransferAppDataPackages.isEmpty()){
                    isSupport = mTransferAppDataPackages.contains(packageName);
                    Logger.d(TAG, " isSupportToTransferAPPData :" + packageName + ", "+isSupport);
                    return isSupport;
                }
            } else {
                Logger.e(TAG, "transferAppDataList is null");
            }
            return false;
        } else {
            return  DebugFlags.isInAppDataWhiteList(mContext, packageName);
        }
    }

    /**
     * MelsaRen backup loop. For each app it fills wrappers, sends them with a command message, and
     * for third-party data queues the user-0 writer. After the loop it marks the queue complete,
     * sends optimisation info if there is any, and waits for priority sends to end.
     */
    private void onBackupInMelsaRen() {
        mPluginProcessor.sendMessage(MessageFactory.INSTANCE.createArrayCommand(1, new String[]{String.valueOf(16)}));
        mIsSupportFD = AppDataServiceCompat.getInstance().isStarted();
        Logger.info(TAG, "onBackup mIsSupportFD =" + mIsSupportFD + "; mAppsMaxCount = " + mAppsMaxCount + ",supportCloneAllAndroidData:" + FeatureConfig.hasFeature(AllAndroidDataFeature.INSTANCE));
        DebugFlags.prepare(mContext);
        // Opened only when there is app data to move. It is closed by BackupWriteQueue or
        // onCancel.
        if(mIsThirdBackupSupport && isBackupAppData()){
            SettingsManager.getInstance().getController(mContext).open();
        }
        BackupWriteQueue backupWriteQueue = null;
        int index = 0;
        while (mAppsMaxCount > 0 && index < mAppsMaxCount) {
            IPluginHandler handler = getPluginHandler();
            if (mIsCancel) {
                Logger.w(TAG,"onBackupInMelsaRen, is cancel");
                // Uses break rather than return, so the queue completion, optimisation message and
                // priority wait after the loop still run.
                break;
            }
            waitIfPause();
            ApplicationInfo applicationInfo = mAllAppInfoList.get(index);
            Logger.d(TAG, "onBackup, cur ApplicationInfo = " + applicationInfo);
            boolean result = false;
            ArrayList<ApplicationFileInfoWrapper> fileInfoWrapperList = new ArrayList<>();
            boolean isAppValid = isAppValid(applicationInfo);
            if (isAppValid) {
                try{
                    ApplicationFileInfoWrapper zeroUserInfoWrapper;
                    if (mIsThirdBackupSupport) {
                        zeroUserInfoWrapper = new UniversalAppFileInfoWrapper();
                    } else {
                        zeroUserInfoWrapper = new ApplicationFileInfoWrapper();
                    }
                    //便签应用走便签插件流程
                    ArrayList<String> plugins = VersionUtils.getPairedVersion().getSupportPlugins();
                    // Note apps that the paired device can restore through its note plugins skip
                    // the normal path. Their data is filled only when mIsAboveOS30 is set and the
                    // package is selected for data; otherwise they count as done.
                    boolean needNotes = NoteAppCompat.getInstance().canRestoreNotePlugins(applicationInfo.packageName, plugins);
                    if(needNotes){
                        if(mIsAboveOS30 && isSupportToTransferAppData(applicationInfo.packageName)){
                            int versionCode = VersionUtils.getPairedVersion().getAppVersionCode();
                            result = NoteAppCompat.getInstance().fillNoteAppFileInfo(mContext, zeroUserInfoWrapper, versionCode);
                        }else{
                            Logger.info(TAG,"no need backup note data");
                            result = true;
                        }
                    }else{
                        result = backupWhenMelsaRen(zeroUserInfoWrapper, applicationInfo, PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue(),
                                mBackupPath, true, false);
                    }
                    // The wrapper is added even when filling failed, so the package entry is still
                    // sent.
                    fileInfoWrapperList.add(zeroUserInfoWrapper);

                    //do clone app backup, only if create clone user success.
                    if(mPluginProcessor.isCreateMultiUserSuccess()) {
                        ApplicationFileInfoWrapper multiUserInfoWrapper = mPluginProcessor.getBackupAppInfo(applicationInfo.packageName);
                        if (multiUserInfoWrapper != null) {
                            backupWhenMelsaRen(multiUserInfoWrapper, multiUserInfoWrapper.mApplicationInfo,
                                    PathConstants.INSTANCE.getMultiUserDataDataMelsaRenAppCachePathValue(), multiUserInfoWrapper.mBackupPath, false, true);

                            fileInfoWrapperList.add(multiUserInfoWrapper);

                        }
                    }else{
                        Logger.w(TAG,"onBackup, create multi user failed do not transfer clone app");
                    }
                }catch(Exception e){
                    Logger.warning(TAG,"onBackupInMelsaRen exception. pkg: "+applicationInfo.packageName+", e: "+e.getMessage());
                }
            } else {
                Logger.d(TAG, "onBackupInMelsaRen isAppValid : false , packageName:" + applicationInfo.packageName);
            }

            index++;
            // Once any app has sent data through the third-party path, every later message carries
            // "true".
            String backupAppData = (mIsThirdBackupSupport && mHasBackupAppData) ? String.valueOf(true) : String.valueOf(false);
            // The index has already been incremented, so the message carries the app's 1-based
            // position: the first app sends "1".
            final CommandMessage commandMessage =   MessageFactory.INSTANCE.createArrayCommand(11, new String[]{String.valueOf(16),applicationInfo.packageName,mAppNamesMap.get(applicationInfo.packageName),String.valueOf(index),backupAppData, String.valueOf(false)});

            if(PriorityAppChecker.isPriorityApp(applicationInfo.packageName) && !mIsThirdBackupSupport){
                // The counter is raised before the thread starts, so the wait at the end of the
                // method cannot miss a send that has not begun yet.
                mPriorityTaskCount.incrementAndGet();
                new Thread(){
                    @Override
                    public void run() {
                        ((MelsaRenSendProcessor)mPluginProcessor).sendAppPluginFiles(fileInfoWrapperList, commandMessage, ApplicationBackupPlugin.this);
                        mPriorityTaskCount.decrementAndGet();
                    }
                }.start();
            }else{
                ((MelsaRenSendProcessor)mPluginProcessor).sendAppPluginFiles(fileInfoWrapperList, commandMessage, this);

               // Only the user-0 wrapper can carry a writer, and only the third-party data branch
               // creates one. The queue is created lazily, so runs without such data never build
               // it.
               if(!fileInfoWrapperList.isEmpty() && fileInfoWrapperList.get(0) instanceof UniversalAppFileInfoWrapper){
                   ABFileDataWriter abFileDataWriter = ((UniversalAppFileInfoWrapper) fileInfoWrapperList.get(0)).getAbFileDataWriter();
                   if(abFileDataWriter != null) {
                       if (backupWriteQueue == null) {
                           backupWriteQueue = new BackupWriteQueue();
                       }
                       BackupWriteQueue.submitWriter(backupWriteQueue, abFileDataWriter);
                   }
               }
            }

            if (result) {
                mCompleteCount++;
            }
            updateProgress(handler, mCompleteCount, applicationInfo, result);
        }
        if (backupWriteQueue != null) {
            backupWriteQueue.markAllQueued();
        }
        String optimizeJson = OldPhoneOptimizer.INSTANCE.getAppOptimizeInfoJson();
        if (!TextUtils.isEmpty(optimizeJson)){
            CommandMessage commandMessage = MessageFactory.INSTANCE.createStringCommand(1084, optimizeJson);
            ((MelsaRenSendProcessor)mPluginProcessor).sendMessage(commandMessage);
        }
        // Runs after all apps are submitted and blocks until every priority thread has decremented
        // the counter.
        synchronized (mWaitPriorityTaskLock){
            while (mPriorityTaskCount.get() > 0){
                Logger.info(TAG,"onBackupInMelsaRen wait "+ mPriorityTaskCount.get()+" priority task end");
                try {
                    mWaitPriorityTaskLock.wait(WAIT_PRIORITY_TASK_TIME);
                }catch (InterruptedException e){
                    Logger.info(TAG,"onBackupInMelsaRen "+e.getMessage());
                }
            }
        }
    }

    /**
     * Builds one preview row. Data size counts only when data may be moved, while folder size is
     * included but is always 0 for the PC source. Example: code 50, data 200, folder 30 and data
     * allowed give sub-data 280, all-data 230, APK 50, and cache 200 without fd support. With data
     * not allowed, sub-data is 80 and all-data is 30.
     */
    private void putAppSizeBundle(ApkInfo apkInfo) {
        /// 获取应用总大小(data+apk+mediaFolder)
        boolean isPCBackup = getBREngineConfig().getSource().equals("PCBackupRestore");
        boolean canBackupAppData;
        String packageName = apkInfo.packageName;

        if(isPCBackup) {
            canBackupAppData = DebugFlags.isInAppDataWhiteList(mContext, packageName);
        } else if (mBothSupportCustomAppData){
            canBackupAppData = true;
        } else {
            canBackupAppData = DebugFlags.isInAppDataWhiteList(mContext, packageName);
        }

        // The full data size is used when the feature is on or the package is flagged for it;
        // otherwise only the data directory size is used.
        boolean allDataEnable = FeatureConfig.hasFeature(AllAndroidDataFeature.INSTANCE) || DebugFlags.isAllDataApp(apkInfo.packageName);
        long dataSize = allDataEnable ? apkInfo.getAllDataSize()  : apkInfo.dataDataSize;
        long codeSize = apkInfo.codeSize;
        long totalSize = canBackupAppData?dataSize + codeSize:codeSize;
        long folderSize = isPCBackup ? 0 : FileScannerManager.getInstance().getMediaFileScanResult().getAppFolderTotalSize(packageName);
        Logger.d(TAG, "putAppSizeBundle packageName= " + packageName + ",dataSize=" + dataSize + ",codeSize =" + codeSize
                + ",folderSize =" + folderSize);
        if(mAllAppSize == null) {
            return;
        }else {
            Bundle bundle = new Bundle();
            ProgressHelper.putPreviewListItemPackage(bundle, packageName);
            ProgressHelper.putPreviewListItemSubDataSize(bundle, totalSize + folderSize);
            // Cache size is reported only when data must first be copied into the local cache,
            // meaning it is allowed and there is no fd support.
            if (canBackupAppData && !mIsSupportFD) {
                ProgressHelper.putPreviewListItemSubCacheSize(bundle, dataSize);
            } else {
                ProgressHelper.putPreviewListItemSubCacheSize(bundle, 0);
            }
            ProgressHelper.putPreviewApkSize(bundle, codeSize);
            ProgressHelper.putPreviewAppAllDataSize(bundle, totalSize + folderSize - codeSize);
            ProgressHelper.putPreviewListItemTitle(bundle, apkInfo.label);
            mAllAppSize.add(bundle);
        }
    }

    /**
     * Called from onCreate before any other state is set. It clears counters, flags, the list and
     * the writer, but leaves the label map, processor, app-info cache and support flags as they
     * are.
     */
    private void reset() {
        Logger.info(TAG, "reset");
        mCompleteCount = 0;
        mAppsMaxCount = INVALID;
        mAllAppInfoList = null;
        mIsCancel = false;
        mPaused = false;
        mAllAppSize = null;
        mBackupPath = null;
        mWriter = null;
    }

    /**
     * 更新插件进度，备份成功的应用写入配置文件
     */
    private void updateProgress(IPluginHandler handler, int complete, ApplicationInfo pkg, boolean result) {
        // 当前插件进度回调
        if (handler != null) {
            Bundle progressBundle = new Bundle();
            progressBundle.putInt("completed_count", complete);
            progressBundle.putInt("max_count", mAppsMaxCount);
            // Result is 1 for success and 2 otherwise, the same codes onDestroy uses.
            progressBundle.putInt("br_result", result ? 1 : 2);
            progressBundle.putString("package_name", pkg.packageName);
            handler.updateProgress(progressBundle);
            Logger.d(TAG, "updateProgress " + progressBundle);
        }
        // 备份成功的应用写入配置文件
        if (result) {
            // Only successful apps are recorded, so the config file lists what was backed up.
            writeToConfFile(pkg.packageName);
        }
    }

    /**
     * Writes one package name per line with a CRLF ending. Write errors are logged and skipped,
     * and nothing is written when mWriter is null.
     */
    private void writeToConfFile(String pkg) {
        try {
            if (null != mWriter) {
                mWriter.write(pkg + "\r\n");
            }
        } catch (IOException e) {
            Logger.w(TAG, "writeToConfFile exception :" + e.getMessage());
        }
    }

    /**
     * Requires mBackupPath to be set. A plain file at that path is deleted and the folder created,
     * then the config file is created if missing and opened for UTF-8 writing. It returns false if
     * creating the file or opening the stream throws, leaving mWriter null.
     */
    private boolean initConfigFile(String confPath) {
        // 配置文件记录备份成功的应用包名
        File oldFolder = new File(mBackupPath);
        boolean result;
        // 若为文件则删除，不存在则创建目录
        if (oldFolder.exists() && oldFolder.isFile()) {
            result = oldFolder.delete();
            if (!result) {
                Logger.e(TAG, "initConfigFile, appFolder.delete failed!");
            }
        }

        if (!oldFolder.exists()) {
            result = oldFolder.mkdirs();
            if (!result) {
                Logger.e(TAG, "initConfigFile, appFolder.mkdirs failed!");
            }
        }
        //Create config file
        mAppConfigFile = new File(confPath);
        boolean configCreated = mAppConfigFile.exists();
        if (!configCreated) {
            try {
                configCreated = mAppConfigFile.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
        if (configCreated) {
            try {
                //Init writer
                mAppConfStream = new AppConfOutputStream(mAppConfigFile);
                mWriter = new BufferedWriter(new OutputStreamWriter(mAppConfStream, StandardCharsets.UTF_8));
            } catch (IOException e) {
                return false;
            }
        }
        return configCreated;
    }

    /**
     * Recomputes the custom-data flag for this run, then dispatches on the same source string that
     * onPrepare used to pick the processor.
     */
    @Override
    public void onBackup(Bundle bundle) {
        /// 备份操作
        Logger.d(TAG, "onBackup bundle =" + bundle);
        BREngineConfig brEngineConfig = this.getBREngineConfig();
        //Verify whether the source and target devices both support custom app data.
        mBothSupportCustomAppData = VersionUtils.bothHaveFlag64(VersionUtils.getSelfVersion(),VersionUtils.getPairedVersion());
        if ("MelsaRen".equals(brEngineConfig.getSource())) {
            // 手机搬家备份流程
            onBackupInMelsaRen();
        } else if ("PCBackupRestore".equals(brEngineConfig.getSource())) {
            // PC备份流程
            onBackupInPcBackupRestore();
        } else {
            // 本地备份流程
            onBackupInBackupRestore();
        }
    }

    /**
     * True only when the received list names at least one package.
     */
    private boolean isBackupAppData() {
        if (mTransferAppDataPackages != null && !mTransferAppDataPackages.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the cancel flag first so the loops and copies stop at their next check, then closes the
     * settings controller and deletes this run's config file. The backup folder is removed only
     * when no other ".conf" file remains in it; in local backup, config files from other runs
     * sharing the App folder keep it. Paused threads are woken last.
     */
    @Override
    public void onCancel(Bundle bundle) {
        mIsCancel = true;

        if(mIsThirdBackupSupport && isBackupAppData()){
            SettingsManager.getInstance().getController(mContext).close();
        }

        if (mAppConfigFile != null && mAppConfigFile.exists()) {
            boolean result = mAppConfigFile.delete();
            if (!result) {
                Logger.e(TAG, "onCancel, mAppConfigFile.delete failed!");
            }
        }
        // 如果mBackupPath目录下没有以.conf结尾的文件，则删除整个目录
        if (mBackupPath != null) {
            File appFileFolder = new File(mBackupPath);
            File[] files = appFileFolder.listFiles();
            if (files != null && files.length > 0) {
                boolean hasConfFile = false;
                for (File file : files) {
                    if (file.getName().endsWith(".conf")) {
                        hasConfFile = true;
                        break;
                    }
                }
                if (!hasConfFile) {
                    FileUtils2.deleteFileOrFolderBasic(appFileFolder);
                }
            }
        }
        // Clearing the flag before notifyAll lets waitIfPause leave its loop instead of waiting
        // again.
        mPaused = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
        Logger.d(TAG, "onCancel bundle =" + bundle);
    }

    /**
     * Clears the pause flag and wakes every thread blocked in waitIfPause, both the backup loop
     * and file-copy callbacks.
     */
    @Override
    public void onContinue(Bundle bundle) {
        /// 继续操作
        mPaused = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.trace(TAG, "onContinue mPauseLock.notifyAll()");
        }

        Logger.d(TAG, "onContinue bundle =" + bundle);
    }

    /**
     * Runs before preview and prepare. reset must come first because it nulls mAllAppSize, which
     * is then recreated here.
     */
    @Override
    public void onCreate(Context context, IPluginHandler handler, BREngineConfig config) {
        /// 创建操作
        super.onCreate(context, handler, config);
        reset();
        this.mContext = context;
        // 这个不能写到别的位置，保证它一定初始化
        mAllAppSize = new ArrayList<>();

        // Third-party backup is checked only when this flag is false, so an earlier true value
        // remains when it is true.
        mIsAboveOS30 =  !DeviceUtilCompat.getInstance().isTabletLayoutAllowed();
        if(!mIsAboveOS30) {
            mIsThirdBackupSupport = AcquireHelper.INSTANCE.isAcquireGranted();
        }
        Logger.info(TAG,"onCreate third supported"+mIsThirdBackupSupport);
    }

    /**
     * Reports result 1 only when every app counted as complete: 10 of 10 gives 1, and 9 of 10
     * gives 2. Without onPrepare the counts are 0 and -1, which gives 2. The writer is flushed
     * before the stream is closed so buffered names reach the file.
     */
    @Override
    public Bundle onDestroy(Bundle bundle) {
        /// 销毁操作
        int mBRResult = (mCompleteCount == mAppsMaxCount) ? 1 : 2;
        Logger.info(TAG,"onDestroy , completeCount: "+mCompleteCount+", maxCount:"+ mAppsMaxCount+", brResult:"+mBRResult+", isCancel:"+ mIsCancel);
        ProgressHelper.putBRResult(bundle, mBRResult);
        ProgressHelper.putMaxCount(bundle, mAppsMaxCount);
        ProgressHelper.putCompletedCount(bundle, mCompleteCount);
        if (null != mWriter) {
            try {
                mWriter.flush();
                if (null != mAppConfStream) {
                    try {
                        mAppConfStream.close();
                    } catch (Exception e) {
                        Logger.e(TAG, "onDestroy " + e.getMessage());
                    }
                }
                mWriter.close();
            } catch (IOException e) {
                Logger.w(TAG, "onDestroy exception :" + e.getMessage());
            }
        }
        return bundle;
    }

    /**
     * Only sets the flag; work stops at the next waitIfPause in the loop or in a copy progress
     * callback.
     */
    @Override
    public void onPause(Bundle bundle) {
        /// 暂停操作
        Logger.d(TAG, "onPause bundle =" + bundle);
        mPaused = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        // Work is done only on the first call; later calls just return the stored count.
        if (mAppsMaxCount == INVALID) {
            ArrayList<String> appFileList = getAppFileList(bundle);
            mAllAppInfoList = getApplicationInfo(appFileList);
            mAppsMaxCount = mAllAppInfoList.size();
            Logger.info(TAG, "onPrepare...mAppsMaxCount = " + mAppsMaxCount);
            mIsSdcard = StoragePreferences.isAlternateStorage();

            BREngineConfig brEngineConfig = this.getBREngineConfig();
            if ("MelsaRen".equals(brEngineConfig.getSource())) {
                mPluginProcessor = PluginProcessFactory.create(mContext,0);
                mIsSdcard = false;
                Version version = VersionUtils.getPairedVersion();
                // A paired device at SDK 30 or higher gets the internal path, and a missing or
                // older version gets the public path.
                if(version != null && version.getAndroidSdk() >= 30 ) {
                    mBackupPath = PathConstants.INSTANCE.getInternalMelsaRenAppPathValue();
                }else{
                    mBackupPath = PathConstants.INSTANCE.getPublicMelsaRenAppPathValue();
                }
                Logger.d(TAG, "onPrepare...mBackupPath = " + mBackupPath);
            } else if ("PCBackupRestore".equals(brEngineConfig.getSource())) {
                mPluginProcessor = BackupHandlers.getHandler(mContext,0);
                mIsSdcard = false;
                mBackupPath = BackupPaths.getBackupDir();
            } else {
                mPluginProcessor = BackupPluginRegistry.getInstance(mContext,0);
                File backupFile = new File(brEngineConfig.getBackupRootPath());
                // The App folder sits two levels above the backup root, and the config file is
                // named after the root's last segment: root /a/b/c gives mBackupPath /a/App and
                // config /a/App/c.conf.
                mBackupPath = backupFile.getParentFile().getParent() + File.separator + "App";
                String confFile = mBackupPath + File.separator + backupFile.getName() + ".conf";
                initConfigFile(confFile);
                // Clone-app data is set up only for local backup, from the same package list.
                mPluginProcessor.initCloneAppData(appFileList);
            }
        }
        Bundle prepareBundle = new Bundle();
        prepareBundle.putInt("max_count", mAppsMaxCount);
        Logger.d(TAG, "onPrepare bundle =" + bundle + ",prepareBundle =" + prepareBundle);
        return prepareBundle;
    }

    /**
     * Reads the source from the "config" bundle to choose the preview path. "max_count" is set
     * only when at least one row exists. When fd support is missing, debug mode is switched on in
     * the data service.
     */
    @Override
    public Bundle onPreview(Bundle bundle) {
        mIsSupportFD = AppDataServiceCompat.getInstance().isStarted();
        Bundle prepareBundle = new Bundle();
        mAppNamesMap.clear();
        String mSrcType = bundle.getBundle("config").getString("source");
        if (!"MelsaRen".equals(mSrcType)
                && !"PCBackupRestore".equals(mSrcType)) {
            /// 本地备份流程
            getAllUserApplicationSizeForBR(mContext, mSrcType);
        } else {
            getAllUserApplicationSize();
        }
        if (mAllAppSize != null && mAllAppSize.size() > 0) {
            ProgressHelper.putPreviewArrayList(prepareBundle, mAllAppSize);
            prepareBundle.putInt("max_count", mAllAppSize.size());
        }
        Logger.d(TAG, "onPreview mIsSupportFD = " + mIsSupportFD + ", bundle = " + bundle + ", prepareBundle = " + prepareBundle);
        if (!mIsSupportFD) {
            // 不支持fd时强制开启native服务
            Logger.info(TAG,"onPreview , not support fd , setNativeServiceEnable true");
            AppDataServiceCompat.getInstance().setDebugMode(true);
        }
        return prepareBundle;
    }

    /**
     * wait if pause
     */
    public void waitIfPause() {
        // The loop rechecks mPaused after every wake-up. An interrupt is logged and the thread
        // waits again, so only onContinue or onCancel ends the wait.
        synchronized (mPauseLock) {
            while (mPaused) {
                try {
                    Logger.trace(TAG, "on pause wait lock here");
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    Logger.e(TAG, "waitIfPause " + e.getMessage());
                }
            }
        }
    }

    /**
     * Read by send processors and BackupWriteQueue to stop their work after onCancel.
     */
    @Override
    public boolean isCancel() {
        return mIsCancel;
    }
}

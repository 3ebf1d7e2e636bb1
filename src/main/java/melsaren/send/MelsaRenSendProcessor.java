/*
 * Streams a device-clone backup to a paired device: for each plugin or app it walks local files,
 * wraps each one in a FileMessage tagged with a SendFileRecord token, and hands the message to the
 * BackupSession through sendMessage. startMelsaRen opens a session by clearing the records,
 * registering SendTailFilter and sending the setup commands. The filter then reacts to plugin
 * events: it feeds acknowledged-file counts into the records, ships non-app plugin output when a
 * plugin ends, and queues plugin-supplied file lists on a single worker thread. onSendFileRecord
 * is the listener callback each record is built with; it removes the record and sends the record's
 * stored command, so each token's command goes out at most once. The released flag, set by destroy
 * and cleared by setFileTransfer, stops the send loops and blocks outgoing messages, while
 * appSizesUser0 and appSizesUser999 collect per-app sizes that are reported in the completion
 * command.
 */
package melsaren.send;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.clone.filter.TarAppFilter;
import app.clone.filter.TransferFilterList;
import app.filter.AbstractSender;
import app.filter.BaseFilter;
import app.filter.Filter;
import app.filter.FilterChain;
import app.backup.util2.ModuleTypeHelper;
import app.backup.util2.VersionUtils;
import app.crypto.BackupCrypto;
import app.crypto.RsaUtils;
import app.json.JsonUtils;
import app.log.FileUtils2;
import app.log.Logger;
import app.log.SdkVersions;
import app.optimize.OldPhoneOptimizer;
import app.priority.PriorityAppChecker;
import app.transfer.protocol.BackupSession;
import app.clone.filter.DebugFlags;
import app.transfer.protocol.FileClient;
import app.util.MelsaRenBreakResumeUtils;
import filetransfer.DelegatingFileWriter;
import handler.SettingsManager;
import transfer.TransferData;
import untar.TarFileTaskManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.oplus.backup.sdk.common.bean.TransferFile;
import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper;
import com.oplus.backup.sdk.v2.event.Event;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.SimplePluginInfo;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.FileUtilsCompat;
import com.oplus.backuprestore.compat.OSCompatBase;
import com.oplus.backuprestore.compat.backupsdk.ApplicationFileInfoCompat;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.BaseFileWrapper;
import com.oplus.backuprestore.compat.feature.FeatureCompat;
import com.oplus.backuprestore.compat.pathconvert.PathConvertCompat;
import com.oplus.backuprestore.utils.MultiUserUtils;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.app.SimpleAppInfo;
import com.oplus.foundation.app.optimizer.AppOptimizeInfo;
import com.oplus.foundation.utils.AcquireHelper;
import com.oplus.foundation.utils.TaskExecutorManager;
import com.oplus.foundation.utils.Version;
import com.oplus.melsaren.feature.AllAndroidDataFeature;
import com.oplus.melsaren.feature.FeatureConfig;
import com.oplus.melsaren.feature.OptimizeAppFeature;
import com.oplus.melsaren.feature.SimplifyTransferAppFeature;
import com.oplus.melsaren.file.scan.FileScannerManager;
import com.oplus.melsaren.file.scan.entity.ApkInfo;
import com.oplus.melsaren.file.scan.entity.AppSizeBean;
import com.oplus.melsaren.file.transfer.FileInfo;
import com.oplus.melsaren.model.SkipAppInfo;
import com.oplus.melsaren.msg.AppOptimizePolicy;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.FileMessage;
import com.oplus.melsaren.msg.MessageFactory;
import com.oplus.melsaren.processor.ABFileDataWriter;
import com.oplus.melsaren.processor.UniversalAppFileInfoWrapper;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Implements SendFileRecordListener so that every SendFileRecord created here with this as its
 * listener reports back through onSendFileRecord.
 */
public class MelsaRenSendProcessor extends BaseSendProcessor implements SendFileRecordListener {

    private static final String TAG = "MelsaRenSendProcessor";

    /**
     * Open send records keyed by token. Entries are added when a plugin or app send starts,
     * removed by onSendFileRecord once the record's command is sent, and cleared by startMelsaRen
     * and destroy. The map is concurrent because the plugin worker executor and the clone-data
     * thread touch it alongside the calling thread.
     */
    public final ConcurrentHashMap<String, SendFileRecord> sendRecords = new ConcurrentHashMap<>();

    /**
     * Session that every outgoing message passes through; while it is null, sendMessage drops
     * messages and the version, connection and app-list getters return null or false.
     */
    public BackupSession fileTransfer;

    /**
     * Set by destroy and cleared by setFileTransfer; each send loop checks it, so a destroyed
     * processor stops walking files, and sendMessage stops forwarding.
     */
    public boolean released;
    /**
     * Remote OS version, cached on first use in sendApplicationFile; -1 means not yet read, and it
     * stays -1 if the session reports no version.
     */
    public int androidVersion = -1;
    /**
     * Whether the app-data service can be used for FD-based reads; it is latched to true from
     * AppDataServiceCompat.isStarted and, once true, is not rechecked or reset here.
     */
    public boolean appDataPermitted;
    /**
     * Single-thread pool created lazily in onPluginFileReceived, so plugin file lists are sent one
     * after another in the order they arrive; destroy shuts it down.
     */
    public ExecutorService executor = null;

    /**
     * Filled from transferData.selectedMedia in startMelsaRen; getSelectedPackages returns it, and
     * backup3 uses it to build the optimize policy.
     */
    public ArrayList<String> optimizeAppList = new ArrayList<>();
    /**
     * Apps whose scanned APK version is not newer than the version in the session's app list;
     * sendApplicationFile skips their APK, split and dm files when SimplifyTransferAppFeature is
     * on. Only destroy clears it.
     */
    public ArrayList<SkipAppInfo> skipAppList = new ArrayList<>();

    /**
     * Prefix that toRelativePath removes to turn absolute backup paths into paths relative to
     * internal storage.
     */
    public final String rootPath = PathConstants.INSTANCE.getInternalRootPathValue();
    /**
     * Per-app size totals for user 0, keyed by package name; sendBackupCompleteMsg serialises the
     * entry for a package together with its user-999 entry.
     */
    public final ConcurrentHashMap<String, AppSizeBean> appSizesUser0 = new ConcurrentHashMap<>();//应用磁盘占用
    /**
     * 999 分身用户数据
     */
    public final ConcurrentHashMap<String, AppSizeBean> appSizesUser999 = new ConcurrentHashMap<>();//第二用户空间
    /**
     * Set from transferData.skippedTypes in startMelsaRen and passed to the session and to the
     * app-size detail message.
     */
    public ArrayList<String> selectedApps;

    /**
     * Set in startMelsaRen from VersionUtils.bothSupport8192. When true, the APK and split APK
     * files of apps that have data files get split extras and status bit 2048, even if
     * TarAppFilter does not list the app.
     */
    public boolean supportsFlag;

    @Override
    public String getName() {
        return "MelsaRen";
    }

    @Override
    public int getType2() {
        return 2;
    }

    /**
     * Context and platform go to BaseSendProcessor; fileTransfer must be supplied through
     * setFileTransfer before any message can leave.
     */
    public MelsaRenSendProcessor(Context context, int platform) {
        super(context, platform);
    }

    /**
     * @param list         应用文件信息列表
     * @param message      备份完成后发送的恢复命令
     * @param cancelSignal 发送过程中会检查是否收到取消请求。收到请求立即停止发送。
     */
    public void sendAppPluginFiles(ArrayList<ApplicationFileInfoWrapper> list, CommandMessage message,
                                   CancelSignal cancelSignal) {
        // The app plugin is looked up under key "16". Without a selection map or that entry
        // nothing is sent, not even the completion command.
        ConcurrentHashMap<String, PluginInfo> selectPluginInfo = PluginSelector.getSelectPluginInfo();
        if (released) {
            if (DebugFlags.DEBUG) {
                Logger.debug(TAG, "sendAppPluginFiles, mIsRelease = true,return ");
            }
            return;
        }
        if (null == selectPluginInfo) {
            return;
        }
        PluginInfo info = selectPluginInfo.get(String.valueOf(16));
        if (null == info) {
            return;
        }
        // fileKey becomes the first wrapper's package name and is the size-map key for every
        // wrapper in the list. backupSize and abFileSize are overwritten on each iteration, not
        // summed.
        String fileKey = null;
        long backupSize = 0L;
        long abFileSize = 0L;
        // One record covers the whole list; its token tags every file message, and message is the
        // command the record carries.
        SendFileRecord sendFileRecord = new SendFileRecord(info, message, this);
        sendRecords.put(sendFileRecord.getToken(), sendFileRecord);

        Logger.debug(TAG, "sendAppPluginFiles, token = " + sendFileRecord.getToken());
        // Latches the FD permission; if the service is not started yet, the next call into a send
        // method checks again.
        if (!appDataPermitted) {
            appDataPermitted = AppDataServiceCompat.getInstance().isStarted();
        }
        // 分应用发送
        if (list != null && list.size() > 0) {
            final int length = list.size();
            for (int index = 0; index < length; index++) {
                ApplicationFileInfoWrapper fileInfo = list.get(index);
                if (index == 0) {
                    fileKey = fileInfo.mPackageName;
                }
                // The user ID comes from the app's data directory; 0 and 999 are the only IDs that
                // get a size bean, so apps under any other user are sent without size accounting.
                int usrId = 0;
                if (null != fileInfo.mApplicationInfo) {
                    usrId = MultiUserUtils.getUserIdFromDataPath(fileInfo.mApplicationInfo.dataDir);
                }
                if (fileInfo instanceof UniversalAppFileInfoWrapper) {
                    // The AB data writer is only registered here, not written. It is told to
                    // stream through sendFileRecord and is marked ready only when storage is
                    // enough, both sides support the 512 level, and its data size exceeds the tar
                    // file length. Example: an AB size of 10 against a tar length of 8 gives ready
                    // true; an AB size of 5 gives false whatever the storage.
                    ABFileDataWriter abFileDataWriter =
                            ((UniversalAppFileInfoWrapper) fileInfo).getAbFileDataWriter();
                    if (null != abFileDataWriter) {
                        boolean storageEnough = TarFileTaskManager.getInstance().isStorageEnough();
                        boolean tarSupported = VersionUtils.bothSupport512();
                        abFileDataWriter.setStreamHandler(sendFileRecord);
                        abFileDataWriter.setReady(
                                storageEnough && tarSupported && abFileDataWriter.getAbDataSize()
                                        > TarFileTaskManager.getInstance().getTarFileLength());
                        // Counts the AB stream as one more file expected on the record.
                        sendFileRecord.incrementSendCount();
                        abFileSize = abFileDataWriter.getAbDataSize();
                        Logger.debug(TAG, "sendAppPluginFiles send add ab file " + abFileSize);
                    }
                }

                //统计应用数据
                AppSizeBean appSizeBean = null;
                // Looks up the bean for fileKey in the map for the user, or creates and stores
                // one.
                if (!TextUtils.isEmpty(fileKey)) {
                    if (usrId == 0) {
                        appSizeBean = appSizesUser0.get(fileKey);
                        if (appSizeBean == null) {
                            appSizeBean = new AppSizeBean(fileKey, usrId);
                            appSizesUser0.put(fileKey, appSizeBean);
                        }
                    } else if (usrId == 999) {
                        appSizeBean = appSizesUser999.get(fileKey);
                        if (appSizeBean == null) {
                            appSizeBean = new AppSizeBean(fileKey, usrId);
                            appSizesUser999.put(fileKey, appSizeBean);
                        }
                    }
                }
                if (appSizeBean != null) {
                    appSizeBean.setAndroidDataSize(appSizeBean.getAndroidDataSize() + abFileSize);
                }

                // The priority flag from PriorityAppChecker becomes the canBackupDevelp bits that
                // are OR-ed into each file's status; checkSend true enables the tar decision and
                // the dm file.
                backupSize = sendApplicationFile(fileInfo, sendFileRecord, PriorityAppChecker.getPriorityFlag(fileInfo
                                .mPackageName), cancelSignal, appSizeBean,
                        true);
                Logger.info(TAG, "sendAppPluginFiles ApplicationFileInfo: " +
                        fileInfo + ", appSizeBean : " + appSizeBean + " backupFileSize=" + backupSize);
            }
        }
        // Sends command 29 with the computed size, then calls setSendCompleted so no more files
        // are added to this record here.
        sendBackupCompleteMsg(fileKey, backupSize + abFileSize, info.getUniqueID());//备份完毕
        sendFileRecord.setSendCompleted();
    }

    /**
     * Builds command 29 with the arguments unique ID, size, package name and a JSON list of the
     * user-0 and user-999 beans for that package, whichever exist; an empty key gives an empty
     * list.
     */
    public final void sendBackupCompleteMsg(String fileKey, long backupSize, String uniqueID) {
        ArrayList<AppSizeBean> dataSize = new ArrayList<>();
        if (!TextUtils.isEmpty(fileKey)) {
            if (appSizesUser0.get(fileKey) != null) {
                dataSize.add(appSizesUser0.get(fileKey));
            }
            if (appSizesUser999.get(fileKey) != null) {
                dataSize.add(appSizesUser999.get(fileKey));
            }
        }
        String[] args = new String[]{uniqueID, backupSize + "", fileKey,
                JsonUtils.toJson(dataSize)};
        Logger.info(TAG,"sendAppPluginFiles send BACKUP_COMPLETE msg:"+ Arrays.toString(args));
        sendMessage(MessageFactory.INSTANCE.createArrayCommand(29, args));
    }

    /**
     * 发送应用数据
     *
     * @param info            封装的一个APP的所有数据信息，具体参考 ApplicationFileInfoWrapper
     * @param cancelSignal    用户取消备份
     * @param appSizeBean     统计应用数据
     * @return long          传输的字节总数
     */
    public final long sendApplicationFile(final ApplicationFileInfoWrapper info, SendFileRecord sendFileRecord,
                                     int canBackupDevelp, CancelSignal cancelSignal,
                                     AppSizeBean appSizeBean, final boolean checkSend) {
        // Sends one app in a fixed order: profile, dm file, base APK, split APKs, data/data,
        // Android/data, extra folders and OBB, summing the bytes in backupSize. Each cancellation
        // check returns 0 and discards the bytes already queued, while released skips every
        // remaining step.
        long startTime = 0L;
        long backupSize = 0L;
        long tempSize = 0L;
        // Clone-space apps are recognised only through the bean's user ID, so a null bean, as
        // passed by sendNotAppPluginFilesAndRestoreCmd, always means user-0 tar tags.
        boolean isCloneAppSpace = (appSizeBean != null && appSizeBean.getUserId() == 999);
        Version remoteVersion = getVersion();

        // Tar decision, in priority order: not enough storage gives false; both sides at the 8192
        // level gives true; below the 512 level gives false; otherwise the app must be in
        // TarAppFilter or, with AllAndroidDataFeature, in getSelectedPackages. Example: storage
        // enough, 8192 unsupported, 512 supported, feature off and app not listed gives false. The
        // note app is then forced to false in every case.
        boolean canUseTar;
        if (checkSend) {
            Boolean storageEnough = TarFileTaskManager.getInstance().isStorageEnough();
            Boolean sdkEnough = VersionUtils.bothSupport8192();
            Boolean tarEnough = VersionUtils.bothSupport512();
            if (!storageEnough) {
                //存储能力不够，无论老机是否支持TAR
                canUseTar = false;
            } else if (sdkEnough) {
                //老机支持TAR,直接支持data/data TAR
                canUseTar = true;
            } else if (!tarEnough) {
                //老机不支持TAR
                canUseTar = false;
            } else {
                if (!FeatureConfig.hasFeature(AllAndroidDataFeature.INSTANCE)) {
                    //老机支持TAR,指定应用data/data走TAR流程
                    canUseTar = TarAppFilter.isTarApp(info.mPackageName);
                } else {
                    //全应用备份Android/data目录，仅所选应用允许通过TAR
                    ArrayList<String> appList = getSelectedPackages();
                    canUseTar = appList != null && appList.contains(info.mPackageName);
                }
            }
            //备忘录不走TAR流程
            if (NoteAppCompat.getInstance().getNoteName().equals(info.mPackageName)) {
                canUseTar = false;
            }
            Logger.debug(TAG, "sendApplicationFile notifyTar " + storageEnough +
                    "," + sdkEnough + "," + tarEnough + "," + canUseTar + "," + checkSend);
        } else {
            // Without checkSend there is no tar; this is the path taken for non-app plugins.
            Logger.info(TAG, "sendApplicationFile " + checkSend);
            canUseTar = false;
        }

        if (!released && !TextUtils.isEmpty(info.mPackageName)) {
            // The profile step needs restore-profile support locally and a remote OS version int
            // of at least 15; the remote value is read only once, into androidVersion.
            if (OSCompatBase.getInstance().isRestoreProfileSupported()) {
                if (androidVersion == -1 && remoteVersion != null) {
                    androidVersion = remoteVersion.getOsVersionInt();
                }
                String profileName = ConstantCompat.getInstance().getRestoreProfilePath();
                if (androidVersion >= 15) {
                    // With FD access the profile reference directory is listed through the
                    // app-data service. from and parent are the same, so each file keeps its path
                    // below that directory under the cache target, and the filter in
                    // sendApkDataFilesByFD lets only primary.prof through.
                    if (appDataPermitted) {
                        String from = PathConstants.getProfileReferencePath(info.mPackageName)
                                + File.separator;
                        String to = PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue()
                                + File.separator + info.mPackageName + profileName;
                        backupSize += sendApkDataFilesByFD(from, to, from, sendFileRecord, info.mPackageName,
                                false, canBackupDevelp, false);
                    } else {
                        String from = PathConstants.getProfileReferencePath(info.mPackageName)
                                + File.separator;
                        String to = PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue()
                                + File.separator + info.mPackageName + profileName;
                        File file = new File(to);
                        if (!file.exists()) {
                            FileUtils2.mkdirsWithPermission(file, true, 0777, -1, -1);
                        }
                        AppDataServiceCompat.getInstance().backup(from, to);
                        File src = new File(to + "primary.prof");
                        tempSize = sendApkDataFile(src, sendFileRecord, info.mPackageName, canBackupDevelp);
                        backupSize += tempSize;
                    }
                }
            }
        }
        // Cancelling here returns 0 even though profile files may already be queued on the record.
        if (isCancelled(cancelSignal)) {
            return 0L;
        }
        boolean dataFileExist = false;
        // Data files are sent only when source, split parent and replacement root are all
        // non-empty; the same flag later enables the split APK extras.
        if (!TextUtils.isEmpty(info.mDataFileSrc)
                && !TextUtils.isEmpty(info.mDataFileSplit)
                && !TextUtils.isEmpty(info.mDataReplace)) {
            dataFileExist = true;
        }
        //判断当前APP是否可以跳过安装
        boolean supportSkipApkFeature = FeatureConfig.hasFeature(SimplifyTransferAppFeature.INSTANCE);
        boolean needSkipApk = false;
        // There is no break: the loop scans the whole list, and a match takes effect only when
        // SimplifyTransferAppFeature is on.
        for (SkipAppInfo skipAppInfo : skipAppList) {
            if (skipAppInfo.getPackageName() != null && skipAppInfo.getPackageName().equals(info.mPackageName)) {
                needSkipApk = true;
            }
        }
        needSkipApk = supportSkipApkFeature && needSkipApk;
        if (needSkipApk) {
            Logger.info(TAG, "sendApplicationFile skip apk:" + info.mPackageName);
        }

        if (checkSend) {
            // 传输应用优化生成的dm文件
            if (!released && appDataPermitted && !needSkipApk) {
                if (!TextUtils.isEmpty(info.mPackageName)) {
                    int sdkVersion = VersionUtils.getPairedVersion().getOsVersionInt();
                    AppOptimizeInfo appOptimizeInfo = OldPhoneOptimizer.generateDmFile(info.mPackageName,
                            sdkVersion);
                    if (appOptimizeInfo != null && !TextUtils.isEmpty(appOptimizeInfo.getOutputDmPath())) {
                        File dmFile = new File(appOptimizeInfo.getOutputDmPath());
                        tempSize = sendApkDataFile(dmFile, sendFileRecord, info.mPackageName, canBackupDevelp |
                                0x80);
                        backupSize += tempSize;
                        MessageFactory messageFactory = MessageFactory.INSTANCE;
                        String extra = appOptimizeInfo.convertExposedFieldToJson();
                        sendMessage(messageFactory.createStringCommand(1083,
                                extra));
                    }
                }
            }
        }

        if (!released && !needSkipApk && !TextUtils.isEmpty(info.mApkFileSrc)
                && !TextUtils.isEmpty(info.mApkFileDest)) {
            // The base APK goes as file type 7. When data files exist and the app is tar-listed or
            // supportsFlag is set, the message carries the package and status bit 2048, and with
            // splits it is described as the last part. Example: two split files give split_count 3
            // and split_index 2, leaving indexes 0 and 1 to the splits.
            final int fileType = 7;

            Map<String, String> extra = new HashMap<>();
            int status = 0;
            if (dataFileExist && (TarAppFilter.isTarApp(info.mPackageName) || supportsFlag)) {
                extra.put("packageName", info.mPackageName);
                int splitSize = info.mSplitApkFileSrc != null ? info.mSplitApkFileSrc.length : 0;
                if (splitSize > 0) {
                    extra.put("is_split_apk", "true");
                    extra.put("split_count", String.valueOf(splitSize + 1));
                    extra.put("split_index", String.valueOf(splitSize));
                }
                status = 2048;
            }
            tempSize = sendAppNormalFile(new File(info.mApkFileSrc),
                    sendFileRecord, info.mApkFileDest, fileType, extra, canBackupDevelp | status);
            backupSize += tempSize;
            if (appSizeBean != null) {
                appSizeBean.setApkSize(tempSize);
            }
        } else {
            tempSize = 0L;
        }
        if (!released && !needSkipApk && info.mSplitApkFileSrc != null) {
            boolean hasMainApk = !TextUtils.isEmpty(info.mApkFileSrc) && !TextUtils.isEmpty(info.mApkFileDest);
            // splitCount includes the base APK only if one is being sent, so two splits without a
            // base APK give count 2 with indexes 0 and 1. mSplitApkFileDest must be at least as
            // long as mSplitApkFileSrc, because each index is read from both.
            final int splitCount = hasMainApk ? info.mSplitApkFileSrc.length + 1 : info.mSplitApkFileSrc.length;
            for (int splitIndex = 0; splitIndex < info.mSplitApkFileSrc.length; splitIndex++) {
                String splitPath = info.mSplitApkFileSrc[splitIndex];
                String splitDest = info.mSplitApkFileDest[splitIndex];
                final int fileType = 7;
                Map<String, String> extra = new HashMap<>();
                int status = 0;
                if (dataFileExist && (TarAppFilter.isTarApp(info.mPackageName) || supportsFlag)) {
                    extra.put("packageName", info.mPackageName);
                    extra.put("is_split_apk", "true");
                    extra.put("split_count", String.valueOf(splitCount));
                    extra.put("split_index", String.valueOf(splitIndex));
                    status = 2048;
                }
                long splitSize = sendAppNormalFile(new File(splitPath),
                        sendFileRecord, splitDest, fileType, extra, canBackupDevelp | status);
                // tempSize keeps the total size of all APKs of this app
                tempSize += splitSize;
                backupSize += splitSize;
                if (appSizeBean != null) {
                    appSizeBean.setApkSize(tempSize);
                }
            }
        }

        if (isCancelled(cancelSignal)) {
            return 0L;
        }

        // 传输data/data文件
        if (!released && dataFileExist) {
            if (appDataPermitted) {
                tempSize = sendApkDataFilesByFD(info.mDataFileSrc, info.mDataReplace,
                        info.mDataFileSplit, sendFileRecord, info.mPackageName, canUseTar, canBackupDevelp,
                        isCloneAppSpace);
                sendMessage(FileClient.createTarEndMessage(isCloneAppSpace ? 999 : 0, "4", info.mPackageName));
                backupSize += tempSize;
            } else {
                tempSize = sendApkDataFile(new File(info.mDataFileSrc), sendFileRecord, info.mPackageName,
                        canBackupDevelp);
                backupSize += tempSize;
            }
            if (appSizeBean != null) {
                appSizeBean.addDataDataSize(tempSize);
            }
        }

        if (isCancelled(cancelSignal)) {
            return 0L;
        }

        // Android/data文件
        if (!released && !TextUtils.isEmpty(info.mAndroidDataFolder)
                && !TextUtils.isEmpty(info.mAndroidDataTargetFolder)) {
            startTime = SystemClock.uptimeMillis();
            boolean fuseEnable = FeatureCompat.getInstance().supportFuseEnable();
            tempSize = sendAppExFile(new File(info.mAndroidDataFolder), info.mAndroidDataFolder,
                    info.mAndroidDataTargetFolder, sendFileRecord,
                    info.mPackageName, canUseTar, canBackupDevelp, cancelSignal, fuseEnable,
                    true, isCloneAppSpace);
            sendMessage(FileClient.createTarEndMessage(isCloneAppSpace ? 999 : 0, "5", info.mPackageName));
            Logger.debug(TAG, "sendAppExFile, cost time:" +
                    (SystemClock.uptimeMillis() - startTime) + ", backupSize:" + backupSize +
                    ", androidDataSize = " + tempSize + ", setPermission = " + fuseEnable);
            backupSize += tempSize;
            if (appSizeBean != null) {
                appSizeBean.addAndroidDataSize(tempSize);
            }
        }

        if (isCancelled(cancelSignal)) {
            return 0L;
        }

        // Android/data/package文件
        tempSize = 0L;
        boolean needSend = false;
        if (!released && null != info.mExFolder) {
            needSend = true;
            boolean hasTargetFolder = info.mExTargetFolder != null &&
                    info.mExTargetFolder.length == info.mExFolder.length;
            for (int index = 0; index < info.mExFolder.length; index++) {
                if (released) {
                    break;
                }
                String exFolder = info.mExFolder[index];
                String exTargetFolder = hasTargetFolder ? info.mExTargetFolder[index] : null;
                Logger.debug(TAG, "sendApplicationFile fileInfo.mExFolder: " +
                        exFolder + ", exTargetFolder:" + exTargetFolder);
                File exFile = new File(exFolder);
                long exSize = 0L;
                exSize = sendAppExFile(exFile, exFolder, exTargetFolder, sendFileRecord,
                        info.mPackageName, canUseTar, canBackupDevelp, cancelSignal, false,
                        false, isCloneAppSpace);
                tempSize += exSize;
                backupSize += exSize;
            }
        }
        if (isCancelled(cancelSignal)) {
            return 0L;
        }

        if (needSend) {
            sendMessage(FileClient.createTarEndMessage(isCloneAppSpace ? 999 : 0, "6", info.mPackageName));
        }

        if (appSizeBean != null) {
            appSizeBean.addExtendFolderSize(tempSize);
        }

        if (isCancelled(cancelSignal)) {
            return 0L;
        }

        // obb
        if (!released && !TextUtils.isEmpty(info.mObbFolder)) {
            tempSize = sendAppNormalFile(new File(info.mObbFolder), sendFileRecord, null,
                    6, null, canBackupDevelp);
            backupSize += tempSize;
        }
        return backupSize;
    }

    /**
     * Walks a local file tree with java.io.File and queues each regular file as type 6, with its
     * target equal to its source path and the caller's flags OR-ed into the status. Directories
     * that TransferFilterList marks as not needed are skipped whole. The result is the sum of file
     * lengths at queue time, and released stops the walk between siblings.
     */
    public final long sendApkDataFile(File file, SendFileRecord sendRecord,
                                 String packageName, int canBackupDevelp) {
        long backupSize = 0L;
        if (file.isFile()) {
            String sourcePath = file.getAbsolutePath();
            String targetRoot = sourcePath; // the same as source path.
            String remoteSystem = VersionUtils.getPairedPkgName();
            String localSystem = VersionUtils.getPackageName();
            FileMessage fileMsg = MessageFactory.INSTANCE.createFileMessageWithToken(file,
                    targetRoot, remoteSystem, localSystem, 6,
                    sendRecord.getToken());
            fileMsg.setStatus(canBackupDevelp | fileMsg.getStatus());
            sendRecord.incrementSendCount();
            long fileSize = file.length();
            backupSize += fileSize;
            if (DebugFlags.DEBUG) {
                Logger.info(TAG, "sendApkDataFile sendMessage" +
                        " fileMsg=" + fileMsg + ", len:" + fileSize
                        + ", record:" + sendRecord.getRecordInfo());
            }
            sendMessage(fileMsg);
        } else if (file.isDirectory()) {
            if (TransferFilterList.isNoNeedTransferPath(packageName, file.getAbsolutePath())) {
                Logger.debug(TAG, "sendApkDataFile skip " + file.getAbsolutePath());
                return 0L;
            }

            // listFiles returns null for a directory it cannot read, which is treated as empty.
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (File f : children) {
                    if (released) {
                        break;
                    }
                    backupSize += sendApkDataFile(f, sendRecord, packageName, canBackupDevelp);
                }
            }
        } else {
            // Paths that are neither file nor directory, for example ones that do not exist, add
            // nothing.
            Logger.error(TAG, "sendApkDataFile, unknown file " + file.getAbsolutePath());
        }
        return backupSize;
    }

    /**
     * Same walk as sendApkDataFile, but with a caller-chosen file type and without the filter
     * list, status flags or released check. A null targetRoot is replaced per file by that file's
     * absolute path; the replacement is local, so siblings and children still receive the original
     * null.
     */
    public final long sendFileRecursive(File file, SendFileRecord sendRecord, String targetRoot,
                                   int fileType) {
        long backupSize = 0L;
        if (file.isFile()) {
            // always make sure targetRoot is not empty.
            if (TextUtils.isEmpty(targetRoot)) {
                targetRoot = file.getAbsolutePath();
            }
            String remoteSystem = VersionUtils.getPairedPkgName();
            String localSystem = VersionUtils.getPackageName();
            FileMessage fileMsg = MessageFactory.INSTANCE.createFileMessageWithToken(file,
                    targetRoot, remoteSystem, localSystem, fileType,
                    sendRecord.getToken());
            sendRecord.incrementSendCount();
            long fileSize = file.length();
            backupSize += fileSize;
            if (DebugFlags.DEBUG) {
                Logger.info(TAG, "sendFile sendMessage" +
                        " fileMsg=" + fileMsg + ", len:" + fileSize
                        + ", record:" + sendRecord.getRecordInfo());
            }
            sendMessage(fileMsg);
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (File f : children) {
                    backupSize += sendFileRecursive(f, sendRecord, targetRoot, fileType);
                }
            }
        } else {
            Logger.error(TAG, "sendFile, unknown file " + file.getAbsolutePath());
        }
        return backupSize;
    }

    /**
     * Compares each requested app's scanned APK versionCode with the version in the session's app
     * list. When the scanned version is not newer, the app goes into skipAppList. Example: a
     * scanned 120 against 130 or 120 adds it; against 110 it does not. The whole list is then sent
     * as command 1065.
     */
    public void sendNoNeedInstallAppList(ArrayList<String> appList) {
        boolean supportSkipApkFeature = FeatureConfig.hasFeature(SimplifyTransferAppFeature.INSTANCE);
        Logger.debug(TAG, "sendNoNeedInstallAppList supportSkipApkFeature:" + supportSkipApkFeature);
        if (!supportSkipApkFeature) {
            return;
        }
        // Apps missing from either map are never skipped, because both versions must be non-null.
        Map<String, ApkInfo> apkInfoMap = FileScannerManager.getInstance().getAppScanResult().getApkInfoMap();
        List<SimpleAppInfo> appInfos = getAppInfoList();
        HashMap<String, Long> localVersionInfo = new HashMap<>();
        if (appInfos != null) {
            for (SimpleAppInfo info : appInfos) {
                localVersionInfo.put(info.getPkgName(), info.getVersionCode());
            }
        }
        if (appList != null && appList.size() > 0) {
            Long newVersion;
            Long localVersion;
            String versionName = null;
            for (String appName : appList) {
                localVersion = localVersionInfo.get(appName);
                ApkInfo newApkInfo = apkInfoMap.get(appName);
                newVersion = null;
                if (newApkInfo != null) {
                    newVersion = newApkInfo.versionCode;
                    versionName = newApkInfo.versionName;
                }
                if ((localVersion != null) && (newVersion != null) && (newVersion <= localVersion)) {
                    Logger.info(TAG, "sendNoNeedInstallAppList no need install " + appName +
                            ", old:" + newVersion + ", new:" + localVersion);
                    SkipAppInfo skipAppInfo = new SkipAppInfo(appName, newVersion, versionName);
                    skipAppList.add(skipAppInfo);
                }
            }
            if (skipAppList.size() > 0) {
                String jsonSkipApp = JsonUtils.toExposedJson(skipAppList);
                sendMessage(MessageFactory.INSTANCE.createArrayCommand(
                        1065, new String[]{jsonSkipApp}));
            }
        }

    }

    /**
     * Handles any plugin other than 16 when it ends. The record's command is command 1, carrying
     * the unique ID and the backup path rewritten for the paired package name and made relative to
     * internal storage. The backup path is sent recursively as type 7, then command 29 reports the
     * total and the record is completed.
     */
    public final void sendNotAppPluginFilesAndRestoreCmd(PluginInfo plugin, Bundle bundle) {
        long backupSize = 0L;
        final String backupFileOrFolder = plugin.getBackupPath();
        File file = new File(backupFileOrFolder);
        Logger.info(TAG, "sendNotAppPluginFilesAndRestoreCmd backupFileOrFolder:" + backupFileOrFolder +
                ",plugin =" + plugin.getUniqueID());
        String pkgNameFind = VersionUtils.getPairedPkgName();
        String relativePath = PathConvertCompat.getInstance().replacePkgName(backupFileOrFolder, pkgNameFind);
        String[] args = new String[]{"" + plugin.getUniqueID(), toRelativePath(relativePath)};
        CommandMessage startMsg = MessageFactory.INSTANCE.createArrayCommand(1, args);
        SendFileRecord sendFileRecord = new SendFileRecord(plugin, startMsg, this);
        sendRecords.put(sendFileRecord.getToken(), sendFileRecord);

        Logger.info(TAG, "sendNotAppPluginFilesAndRestoreCmd.bundle =" + bundle + ", token =" + sendFileRecord.getToken());
        backupSize += sendFileRecursive(file, sendFileRecord, null, 7);

        // For these plugin IDs the bundle's ApplicationFileInfo wrappers are also sent, without
        // size beans, cancel signal or tar; plugin 1040 also gets last_modify_time on its FD-sent
        // data files.
        if (String.valueOf(900).equals(plugin.getUniqueID())
                || String.valueOf(950).equals(plugin.getUniqueID())
                || String.valueOf(960).equals(plugin.getUniqueID())
                || String.valueOf(1320).equals(plugin.getUniqueID())
                || String.valueOf(2).equals(plugin.getUniqueID())
                || String.valueOf(4).equals(plugin.getUniqueID())
                || String.valueOf(1040).equals(plugin.getUniqueID())
        ) {
            List<ApplicationFileInfoWrapper> wrapperList = ApplicationFileInfoCompat.getInstance().
                    getApplicationFileInfos(bundle, "ApplicationFileInfo");
            if (wrapperList != null && wrapperList.size() > 0) {
                if (!appDataPermitted) {
                    appDataPermitted = AppDataServiceCompat.getInstance().isStarted();
                }
                for (ApplicationFileInfoWrapper fileInfo : wrapperList) {
                    Logger.debug(TAG, "sendNotAppPluginFilesAndRestoreCmd ApplicationFileInfo: " + fileInfo);
                    backupSize += sendApplicationFile(fileInfo, sendFileRecord, 0, null, null, false);
                }
            }
        }

        String[] results = new String[]{plugin.getUniqueID(), backupSize + ""};
        sendMessage(MessageFactory.INSTANCE.createArrayCommand(29, results));

        sendFileRecord.setSendCompleted();
    }

    public void startMelsaRen(TransferData transferData, ArrayList<String> selectTypes,
                                HashMap<String, Integer> countMap, String token) {
        // Clearing the records and resetting the token counter drops any records left from an
        // earlier session without sending their commands.
        sendRecords.clear();
        SendFileRecord.Companion.resetCounter();
        SendTailFilter sendTailFilter = new SendTailFilter();
        // The filter is an inner class, so its callbacks work on this processor's sendRecords and
        // sendMessage.
        getPluginManager().addFilter(sendTailFilter);
        ArrayList<String> optimizeAppList = transferData.selectedMedia;
        ArrayList<String> mediaOrFileTypes = transferData.selectedFiles;
        ArrayList<String> selectedApps = transferData.skippedTypes;
        this.optimizeAppList = optimizeAppList;
        this.selectedApps = selectedApps;
        HashMap<String, Long> sizeByType = transferData.sizeByType;
        long totalSize = transferData.totalSize;
        appSizesUser0.clear();
        appSizesUser999.clear();
        supportsFlag = VersionUtils.bothSupport8192();

        Gson gson = new Gson();

        MessageFactory factory = MessageFactory.INSTANCE;
        // Command 7 carries optimizeAppList and command 8 the selected media or file types, each
        // as a JSON string argument.
        sendMessage(factory.createArrayCommand(7, new String[]{gson.toJson(optimizeAppList)}));
        sendMessage(
                factory.createArrayCommand(8, new String[]{gson.toJson(mediaOrFileTypes)}));

        Map<String, Long> sentSizeByType = new HashMap<>();
        Map<String, Integer> sentCountByType = new HashMap<>();
        // When compressed is set, the sizes already sent for each media or file type are
        // subtracted from the total and reported separately. Example: a total of 1000 with 300
        // already sent for one type gives 700 in command 16, and that type maps to 300 in the
        // break info. Types absent from sizeByType or countMap get no entry.
        if (transferData.compressed) {
            Logger.debug(TAG, "startMelsaRen reduce the sent size");
            for (int id : ModuleTypeHelper.MEDIA_AND_FILE_IDS) {
                String type = String.valueOf(id);
                if (sizeByType.get(type) != null) {
                    long sentSizeById = MelsaRenBreakResumeUtils.getSentSize(id);
                    sentSizeByType.put(type, sentSizeById);
                    totalSize -= sentSizeById;
                    Logger.debug(TAG, "startMelsaRen " + id + "sentSizeByType=" + sentSizeById);
                }
                if (countMap.get(type) != null) {
                    int sentSizeByType2 = MelsaRenBreakResumeUtils.getSentCount(id);
                    sentCountByType.put(type, sentSizeByType2);
                    Logger.debug(TAG, "startMelsaRen " + id + "sentSizeByType=" + sentSizeByType2);
                }
            }
        }
        String progressInfoStr = gson.toJson(sizeByType);
        String breakInfoStr = gson.toJson(sentSizeByType);

        Logger.notice(TAG, "startMelsaRen, INIT_BACKUP_SIZE: " + progressInfoStr);
        sendMessage(factory.createArrayCommand(16, new String[]{progressInfoStr, "" + totalSize, breakInfoStr}));
        Logger.info(TAG, "startMelsaRen, APP_SELECT_TYPE: " + gson.toJson(selectTypes));
        sendMessage(factory.createArrayCommand(9, new String[]{gson.toJson(selectTypes)}));
        sendMessage(factory.createArrayCommand(28, new String[]{token}));
        // A fresh RSA pair is made for each session; the backup key and a random nonce are each
        // encrypted with its public key and sent in command 50 alongside the private key string.
        KeyPair rsaKeyPair = RsaUtils.generateKeyPair();
        String path = RsaUtils.rsaEncryptString(BackupCrypto.getKey("MelsaRen",
                true), rsaKeyPair.getPublic());
        String iv = RsaUtils.rsaEncryptString(BackupCrypto.getRandomNonce(), rsaKeyPair.getPublic());
        sendMessage(factory.createArrayCommand(50, new String[]{RsaUtils.
                getKeyString(rsaKeyPair.getPrivate()), path, iv}));
        // Command 10 carries the per-type counts, the already-sent counts (empty unless
        // compressed) and the compressed flag as text.
        String typeCountStr = gson.toJson(countMap);
        String sentCountStr = gson.toJson(sentCountByType);
        Logger.info(TAG, "startMelsaRen, countMapStr: " + typeCountStr);
        Logger.info(TAG, "startMelsaRen, sentCountMapStr: " + sentCountStr);
        sendMessage(factory.createArrayCommand(10, new String[]{typeCountStr, sentCountStr,
                String.valueOf(transferData.compressed)}));
        // Without a session the 1055 connect and the resume list are skipped; the earlier
        // sendMessage calls have already done nothing in that case.
        if (fileTransfer != null) {
            fileTransfer.setPaths(selectedApps);
            fileTransfer.connect2(1055,
                    gson.toJson(selectedApps), 0);
            MelsaRenBreakResumeUtils.initTransferAppDataList(context, selectedApps);
        } else {
            Logger.warn(TAG, "startMelsaRen mFileTransfer not init !");
        }
    }

    /**
     * Added to the plugin chain by startMelsaRen; it ties plugin events back to this processor's
     * records.
     */
    public class SendTailFilter extends BaseFilter {
        private static final String TAG = "MelsaRenSendTailFilter";

        @Override
        public void onFilesSent(FilterChain.FilterDispatcher dispatcher, HashMap<String, Filter.PendingFiles>
                sendFiles, Context context) throws Exception {
            // For each token in the batch, adds the acknowledged count to that record. For records
            // whose plugin is not from this app's own package, it also posts a file_confirm_action
            // event carrying each file's absolute path to that plugin. Afterwards every open
            // record checks for completion, not only those in the batch.
            for (Map.Entry<String, Filter.PendingFiles> entry : sendFiles.entrySet()) {
                String token = entry.getKey();
                Filter.PendingFiles files = entry.getValue();
                SendFileRecord sendRecord = sendRecords.get(token);
                if (sendRecord != null && files != null) {
                    sendRecord.addSentCount(files.fileCount);
                    Logger.debug(TAG, "fileSent , sendFileRecord increased " + files.fileCount + ",now:"
                            + sendRecord.getRecordInfo());
                    for (FileInfo info : files.fileInfos) {
                        Logger.debug(TAG, "fileSent , file " + info.getFile() + ", " + info);
                        if (sendRecords.containsKey(info.getToken()) && (!sendRecord.getPlugin().getPackageName()
                                .equals(VersionUtils.getPackageName()))) {
                            Intent intent = new Intent("file_confirm_action");
                            intent.putExtra("sent_file", info.getFile().getAbsolutePath());
                            Event event = new Event(intent);
                            event.setReceivePluginID(sendRecord.getPlugin().getUniqueID());
                            sendEvent(event);
                        }
                    }
                }
            }
            for (SendFileRecord record : sendRecords.values()) {
                record.checkSendCompleted();
            }
            // The chain continues only after the records have been updated.
            super.onFilesSent(dispatcher, sendFiles, context);
        }

        @RequiresApi(api = 24)
        @Override
        public void onPluginFileReceived(FilterChain.FilterDispatcher dispatcher, final PluginInfo plugin, Bundle
                bundle) throws Exception {
            super.onPluginFileReceived(dispatcher, plugin, bundle);

            // The bundle's file_list is JSON for a TransferFile list; malformed JSON is logged and
            // dropped, and a null result sends nothing.
            final ArrayList<TransferFile> files;
            final String fileListStr = bundle.getString("file_list");
            try {
                files = (ArrayList<TransferFile>) JsonUtils.fromJson(fileListStr, new TypeToken<ArrayList<TransferFile>>() {
                }.getType());
            } catch (JsonParseException e) {
                Logger.warn(TAG, "sendPluginFile JsonParseException :" + fileListStr);
                return;
            }

            if (null != files) {
                // A missing, shut-down or terminated pool, such as one left after destroy, is
                // replaced, so a single worker thread serves all lists in submission order.
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    executor = Executors.newFixedThreadPool(1);
                }
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "sendPluginFile , submit task");
                        handleSendPluginFile(plugin, files);
                    }
                });
            }
        }

        @Override
        public void onPluginEnd(FilterChain.FilterDispatcher dispatcher, PluginInfo plugin, Bundle bundle, Context context)
                throws Exception {
            Logger.info(TAG, "pluginEnd =" + bundle + ",plugin =" + plugin.getUniqueID());

            super.onPluginEnd(dispatcher, plugin, bundle, context);
            // Result 1 is success, with 2 as the default when absent. A failure is only logged,
            // and the plugin's files are still sent. Plugin 16 is left out here because its files
            // go through sendAppPluginFiles.
            int result = ProgressHelper.getBRResult(bundle, 2);
            boolean isSuccess = (result == 1);
            if (!isSuccess) {
                Logger.warn(TAG, "plugin backup End but failed, do not send files");
            }

            if (!String.valueOf(16).equals(plugin.getUniqueID())) {
                sendNotAppPluginFilesAndRestoreCmd(plugin, bundle);
            }
        }

        @Override
        public void onExceptionCaught(FilterChain.FilterDispatcher dispatcher, PluginInfo plugin, Bundle bundle,
                                      Context context, Throwable e) throws Exception {
            super.onExceptionCaught(dispatcher, plugin, bundle, context, e);

            if (e != null) {
                Logger.alert(TAG, "exceptionCaught exception :" + e.getMessage());
            }

            // Error type 1 with a known plugin is reported to the peer as command 27 with the
            // unique ID.
            if (ProgressHelper.getErrorType(bundle) == 1 &&
                    plugin != null) {
                String uniqueId = "" + plugin.getUniqueID();
                CommandMessage cmd = MessageFactory.INSTANCE.createArrayCommand(27, new String[]{uniqueId});
                sendMessage(cmd);
            }

        }
    }

    /**
     * Every outgoing message or writer passes through here and is handed to the session with
     * setListener; after destroy, or before setFileTransfer, it is silently discarded.
     */
    @Override
    public void sendMessage(AbstractSender sender) {
        if (!released && fileTransfer != null) {
            fileTransfer.setListener(sender);
        }
    }

    @Override
    public Version getConnectedVersion() {
        if (fileTransfer != null) {
            return fileTransfer.getRemoteVersion();
        }
        return null;
    }

    @Override
    public boolean isTransferConnected() {
        if (fileTransfer != null) {
            return fileTransfer.isConnected();
        }
        return false;
    }

    @Override
    public void setTransferPaused(boolean paused) {
        if (fileTransfer != null) {
            fileTransfer.setAutoSync(paused);
        }
    }

    /**
     * Called back by a SendFileRecord with its command. Removing the token first makes the command
     * go out once per record; a second call for the same token finds nothing and returns. A
     * failure to add attach info is logged, and the command is still sent.
     */
    @Override
    public void onSendFileRecord(@NonNull String token, @NonNull PluginInfo info, @NonNull CommandMessage message) {
        SendFileRecord sendFileRecord = sendRecords.remove(token);
        if (null == sendFileRecord) {
            Logger.debug(TAG, "sendRestoreMessage, " + token + " has already send !");
            return;
        }

        try {
            getPluginManager().addAttachInfo(info, message, getSendContext());
        } catch (Exception e) {
            Logger.warn(TAG, "sendRestoreMessage exception :" + e.getMessage());
        }

        Logger.debug(TAG, "sendRestoreMessage, send restore Message " + message);
        sendMessage(message);
    }

    /**
     * Registers this processor as the session callback and clears released, so sending works again
     * after destroy once a new session is set.
     */
    @Override
    public void setFileTransfer(BackupSession fileTransfer) {
        this.fileTransfer = fileTransfer;
        this.fileTransfer.setCallback(this);
        this.released = false;
    }

    /**
     * Runs the base backup, then sends the optimize policy built from the current optimize and
     * skip lists.
     */
    @Override
    public void backup3() {
        Logger.debug(TAG, "backup");
        super.backup3();
        sendAppOptimizePolicy(optimizeAppList, skipAppList);
    }

    /**
     * Needs a non-empty optimize list, OptimizeAppFeature and an enabled policy with a current
     * model. Low-frequency apps lose any entry that is also in the frequent list, and super apps
     * are removed from both. Example: frequent [a,b], low [b,c] and super [a] give frequent [b]
     * and low [c]. The updated policy is sent as command 1082.
     */
    public final void sendAppOptimizePolicy(ArrayList<String> optimizeAppList, ArrayList<SkipAppInfo> skipAppList) {
        if (optimizeAppList == null || optimizeAppList.size() == 0 ||
                !FeatureConfig.hasFeature(OptimizeAppFeature.INSTANCE)) {
            return;
        }
        ArrayList<String> skipApps = null;
        if (skipAppList != null && skipAppList.size() > 0) {
            skipApps = new ArrayList<>();
            for (SkipAppInfo skipAppInfo : skipAppList) {
                skipApps.add(skipAppInfo.getPackageName());
            }
        }
        AppOptimizePolicy policy = OldPhoneOptimizer.instance.getAppOptimizePolicy();
        if (policy == null || policy.getCurModel() == null || !policy.isPolicyEnable()) {
            return;
        }
        List<String> superAppList = policy.getCurModel().getSuperAppList();
        ArrayList<String> frequentAppList = OldPhoneOptimizer.getFrequentlyUseAppList(context, optimizeAppList, skipApps);
        ArrayList<String> lowFrequentAppList = OldPhoneOptimizer.getLowFrequentlyUseAppList(context, optimizeAppList, skipApps);
        lowFrequentAppList.removeAll(frequentAppList);
        if (superAppList != null) {
            frequentAppList.removeAll(superAppList);
            lowFrequentAppList.removeAll(superAppList);
        }
        policy.getCurModel().setFrequentAppList(frequentAppList);
        policy.getCurModel().setLowFrequentAppList(lowFrequentAppList);
        String policyJson = JsonUtils.toJson(policy);
        CommandMessage message = MessageFactory.INSTANCE.createStringCommand(1082, policyJson);
        Logger.debug(TAG, "sendAppOptimizePolicy MSG_APP_OPTIMIZE_POLICY " + message);
        sendMessage(message);
    }

    @Override
    public void destroy() {
        // Destroys the session, clears sizes, skip list and records, stops the worker pool and
        // sets released, which stops the loops and blocks messages. If AcquireHelper reports the
        // acquire as granted, the settings restore runs on a background thread.
        Logger.debug(TAG, "destroy");
        if (fileTransfer != null) {
            fileTransfer.destroy();
        }

        if (appSizesUser0 != null) {
            appSizesUser0.clear();
        }
        if (appSizesUser999 != null) {
            appSizesUser999.clear();
        }
        if (skipAppList != null) {
            skipAppList.clear();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        sendRecords.clear();
        released = true;
        if (AcquireHelper.INSTANCE.isAcquireGranted()) {
            TaskExecutorManager.runInBackground(new Runnable() {
                @Override
                public void run() {
                    SettingsManager.getInstance().with(context).restore();
                }
            });
        }
    }

    /**
     * Checks the remaining send records for lost packets.
     */
    public void checkRemainSendRecords() {
        // Asks each open record to resend what it treats as lost; records already completed and
        // removed are not visited.
        if (sendRecords.size() > 0) {
            Logger.debug(TAG, "checkRemainSendFileRecord");
            for (SendFileRecord record : sendRecords.values()) {
                record.resendIfLost();
            }
        }
    }

    @Override
    public List<SimplePluginInfo> getSimplePluginInfos() {
        if (this.fileTransfer != null) {
            return this.fileTransfer.getPluginInfos();
        }
        return null;
    }

    @Override
    public List<SimpleAppInfo> getAppInfoList() {
        if (this.fileTransfer != null) {
            return this.fileTransfer.getApps();
        }
        return null;
    }

    @Override
    public Version getVersion() {
        if (this.fileTransfer != null) {
            return this.fileTransfer.getVersion();
        }
        return null;
    }

    public void sendAbFile(ABFileDataWriter writer) {
        // Streams an AB writer's data through a DelegatingFileWriter bound to the record and ready
        // flag set in sendAppPluginFiles; a writer that was never registered has no record and is
        // ignored.
        SendFileRecord fileRecord = writer.getStreamHandler();
        if (fileRecord != null) {
            Logger.debug(TAG, "sendAbFile " + fileRecord.getToken());
            DelegatingFileWriter delegatingFileWriter = new DelegatingFileWriter(writer, true,
                    fileRecord, writer.isReady());
            sendMessage(delegatingFileWriter);
        }
    }

    public final String toRelativePath(String absolutePath) {
        // Removes the first match of rootPath, and returns empty input as is. Example: with
        // rootPath "/r", "/r/Backup/x" becomes "/Backup/x".
        if (TextUtils.isEmpty(absolutePath)) {
            Logger.alert(TAG, "absolutePath is empty, " + absolutePath);
            return absolutePath;
        }
        return absolutePath.replaceFirst(this.rootPath, "");
    }

    //多用户Clone备份数据
    public void initMultiUserAndSendCloneAppData(ArrayList<String> appList) {
        Logger.debug(TAG, "initMultiUserAndSendCloneAppData ");
        // The skip list is sent on the calling thread, so it goes out before the background
        // thread's size and start commands.
        sendNoNeedInstallAppList(appList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The background thread sets up multi-user state through the base class, then
                // sends command 1057 with the sizes of the selected apps.
                MelsaRenSendProcessor.super.initMultiUser(appList);
                MessageFactory messageFactory = MessageFactory.INSTANCE;
                CommandMessage sizeMsg = messageFactory.createStringCommand(1057,
                        FileScannerManager.getInstance().getAppScanResult().getSelectedAppSizeJson(appList, selectedApps));
                sendMessage(sizeMsg);
                Logger.debug(TAG, " send APP_SIZE_DETAIL_MESSAGE " + sizeMsg);
                // When the clone backup path exists, command 14 with "true" waits for the files of
                // plugin 840: it becomes that record's command and is sent through
                // onSendFileRecord, not directly. If 840 is not in the plugin list, the command is
                // sent at once; the last matching plugin wins. Without the path, command 14 with
                // "false" is sent at once.
                if (new File(PathConstants.INSTANCE.getCloneAppBackupPathValue()).exists()) {
                    CommandMessage startMsg = messageFactory.createStringCommand(14, "true");
                    PluginInfo pluginInfoFind = null;
                    List<PluginInfo> list = getPluginList();
                    if (list != null && list.size() > 0) {
                        String multiUserPlugin = String.valueOf(840);
                        for (PluginInfo plugin : list) {
                            if (multiUserPlugin.equals(plugin.getUniqueID())) {
                                pluginInfoFind = plugin;
                            }
                        }
                    }

                    if (pluginInfoFind != null) {
                        final String backupFileOrFolder = pluginInfoFind.getBackupPath();
                        File file = new File(backupFileOrFolder);
                        Logger.trace(TAG, "initAndSendCloneAppData :" + backupFileOrFolder +
                                ", plugin =" + pluginInfoFind.getPackageName());
                        SendFileRecord sendFileRecord = new SendFileRecord(pluginInfoFind,
                                startMsg, MelsaRenSendProcessor.this);
                        sendRecords.put(sendFileRecord.getToken(), sendFileRecord);
                        sendFileNormal(file, sendFileRecord, null);
                        sendFileRecord.setSendCompleted();
                    } else {
                        //未找到多用户插件，直接发送开始命令
                        sendMessage(startMsg);
                    }
                } else {
                    CommandMessage startMsg = messageFactory.createStringCommand(14, "false");
                    Logger.info(TAG, "initAndSendCloneAppData, no clone app, send start melsaren command: "
                            + startMsg);
                    sendMessage(startMsg);
                }
            }
        }).start();
    }

    public final long sendFileNormal(File file, SendFileRecord sendRecord, String targetRoot) {
        // Plain recursive send as file type 2.
        return sendFileRecursive(file, sendRecord, targetRoot, 2);
    }

    /**
     * Sends a folder of external app data recursively. Large folders that may be untarred later
     * are sorted first and their files are marked for delayed untar.
     */
    public final long sendAppExFile(final File file, final String sourcePath, final String targetPath,
                               SendFileRecord sendRecord, final String packageName, boolean tarEnable,
                               int canBackupDevelp, CancelSignal cancelSignal, boolean setPermission,
                               boolean isAndroidDataFeature, boolean isCloneAppSpace) {
        // When setPermission is set, the entry is chmod-ed through FileUtilsCompat with fixed
        // arguments before it is read, and again per file in the sorted branch.
        if (setPermission) {
            FileUtilsCompat.getInstance().chmod(file.getAbsolutePath(), 1528, -1, 1078);
        }
        long backupSize = 0L;
        if (file.isDirectory()) {
            if (TransferFilterList.isNoNeedTransferPath(packageName, file.getAbsolutePath())) {
                Logger.info(TAG, "sendAppExFile skip " + file.getAbsolutePath());
                return 0L;
            }

            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                // Directories over 2000 entries are only logged.
                if (children.length > 2000) {
                    Logger.info(TAG, "sendAppExFile " + file.getAbsolutePath() + " count =" + children.length);
                }
                // The sorted path needs tar, more than 15000 entries and a folder that
                // TransferFilterList allows to delay. Subdirectories come first and recurse with
                // tar on; files follow newest first with bit 0x100, and every file after the
                // 15000th gets untar_file_delay. Example: 20 subdirectories and 15003 files leave
                // the three oldest files marked for delayed untar.
                if (tarEnable && children.length > 15000
                        && TransferFilterList.isCanDelayFolder(packageName, file.getAbsolutePath())) {
                    Logger.info(TAG, "sendAppExFile start sort files " + file.getAbsolutePath());
                    // Nougat and later sort in parallel; both comparators give the same order.
                    if (SdkVersions.isAtLeastNougat()) {
                        Arrays.parallelSort(children, (o1, o2) -> compareNewestFirst(o1, o2));
                    } else {
                        Arrays.sort(children, (o1, o2) -> compareNewestFirstParallel(o1, o2));
                    }
                    if (isCancelled(cancelSignal)) {
                        return 0L;
                    }
                    Logger.debug(TAG, "sendAppExFile end sort files");
                    int count = 0;
                    boolean needDelay = false;
                    for (File f : children) {
                        if (f.isDirectory()) {
                            if (!released) {
                                if (isCancelled(cancelSignal)) {
                                    return 0L;
                                }
                                backupSize += sendAppExFile(f, sourcePath, targetPath, sendRecord, packageName,
                                        true, canBackupDevelp, cancelSignal, setPermission,
                                        isAndroidDataFeature, isCloneAppSpace);
                            }
                        } else {
                            if (isCancelled(cancelSignal)) {
                                return 0L;
                            }
                            if (setPermission) {
                                FileUtilsCompat.getInstance().chmod(f.getAbsolutePath(), 1528, -1, 1078);
                            }
                            backupSize += sendAppExFileEntry(f, sourcePath, targetPath, sendRecord,
                                    canBackupDevelp | 0x100,
                                    packageName, needDelay, isAndroidDataFeature, isCloneAppSpace);
                            count++;
                            if (count == 15000) {
                                Logger.debug(TAG, "sendAppExFile need delay init files");
                                needDelay = true;
                            }
                        }
                    }
                } else {
                    // The ordinary path recurses into each child with the caller's tar flag,
                    // stopping on release or cancel.
                    for (File f : children) {
                        if (released) {
                            break;
                        }
                        if (isCancelled(cancelSignal)) {
                            return 0L;
                        }
                        backupSize += sendAppExFile(f, sourcePath, targetPath, sendRecord, packageName,
                                tarEnable, canBackupDevelp, cancelSignal, setPermission,
                                isAndroidDataFeature, isCloneAppSpace);
                    }
                }
            }
        } else {
            if (isCancelled(cancelSignal)) {
                return 0L;
            }
            // A single file gets status 256 when tar is on, else 0, and is never marked as
            // delayed.
            backupSize += sendAppExFileEntry(file, sourcePath, targetPath, sendRecord,
                    tarEnable ? 256 : 0, packageName,
                    false, isAndroidDataFeature, isCloneAppSpace);
        }
        return backupSize;
    }

    /**
     * Directories first, then files by last modified time, newest first.
     */
    public static int compareNewestFirst(File o1, File o2) {
        // Directories sort before files; between two of the same kind, the larger lastModified
        // sorts first. Example: times 200 and 100 give a diff of 100 and a result of -1, so the
        // 200 entry comes first; equal times give 0.
        if (o1.isDirectory() && o2.isFile()) {
            return -1;
        }
        if (o2.isDirectory() && o1.isFile()) {
            return 1;
        }

        long lastModified1 = o1.lastModified();
        long lastModified2 = o2.lastModified();

        long diff = lastModified1 - lastModified2;
        return diff == 0L ? 0 : diff <= 0L ? 1 : -1;
    }

    public static int compareNewestFirstParallel(File o1, File o2) {
        // Same ordering as compareNewestFirst.
        if (o1.isDirectory() && o2.isFile()) {
            return -1;
        }
        if (o2.isDirectory() && o1.isFile()) {
            return 1;
        }

        long lastModified1 = o1.lastModified();
        long lastModified2 = o2.lastModified();

        long diff = lastModified1 - lastModified2;
        return diff == 0L ? 0 : diff <= 0L ? 1 : -1;
    }

    public final long sendAppExFileEntry(File file, String sPath, String tPath, SendFileRecord sendRecord,
                                    int canBackupDevelp, String packageName, boolean needDelay,
                                    boolean isAndroidDataFeature, boolean isCloneAppSpace) {
        String fileAbsolutePath = file.getAbsolutePath();
        // Maps the path onto the target by replacing the first match of sPath with tPath; if
        // either is empty, the file keeps its own path. Example: sPath "/a", tPath "/b" and file
        // "/a/x/y" give "/b/x/y".
        String realMFolder = fileAbsolutePath;
        if (!TextUtils.isEmpty(fileAbsolutePath) && !TextUtils.isEmpty(sPath)
                && !TextUtils.isEmpty(tPath)) {
            realMFolder = realMFolder.replaceFirst(sPath, tPath);
        }
        String pkgNameFind = VersionUtils.getPairedPkgName();
        String pkgNameMine = VersionUtils.getPackageName();
        FileMessage fileMsg = MessageFactory.INSTANCE.createFileMessageWithToken(file,
                realMFolder, pkgNameFind, pkgNameMine, 6, sendRecord.getToken());
        int status = fileMsg.getStatus() | canBackupDevelp;
        // Tar-tagged entries (bit 0x100) carry the user (999 for clone space, else 0), the package
        // and the tar type: 5 for Android/data and 6 otherwise, matching the type of the tar end
        // message sent after each folder group.
        if ((canBackupDevelp & 0x100) == 256) {
            fileMsg.putExtra("tar_file_user_id", isCloneAppSpace ? "999" : "0");
            fileMsg.putExtra("tar_file_package_name", packageName);
            fileMsg.putExtra("tar_file_type", isAndroidDataFeature ? "5" : "6");
            if (needDelay) {
                fileMsg.putExtra("untar_file_delay", "1");
            }
        }
        fileMsg.setStatus(status);
        // The modification time is sent in whole seconds; for example 12345678 ms becomes "12345".
        fileMsg.putExtra("last_modify_time", Long.toString(file.lastModified() / 1000L));
        sendRecord.incrementSendCount();
        long fileSize = file.length();
        if (DebugFlags.DEBUG) {
            Logger.info(TAG, "sendAppExFile fileMsg=" + fileMsg + ", len:" + fileSize + ", record:" +
                    sendRecord.getRecordInfo());
        }
        sendMessage(fileMsg);
        // Returns the length measured now, which callers add to both the running total and the
        // bean.
        return fileSize;
    }

    public final long sendApkDataFilesByFD(String from, String to, String parent,
                                      SendFileRecord sendRecord, String pkgName,
                                      boolean tarEnable, int canBackupDevelp, boolean isCloneAppSpace) {
        // Lists a directory through the app-data service and sends each regular file over the FD
        // channel with bit 0x40, recursing into type-4 entries; other types are ignored. A path
        // the filter list marks as not needed returns 0 before listing, and files matching the
        // package's patterns are skipped.
        if (TransferFilterList.isNoNeedTransferPath(pkgName, from)) {
            Logger.debug(TAG, "sendApkDataFilesByFD skip " + from);
            return 0L;
        }
        long backupSize = 0L;
        Set<Pattern> blackListPatterns = TransferFilterList.getPatternsForPackage(pkgName);
        List<BaseFileWrapper> filesList = AppDataServiceCompat.getInstance().getAppDataFileList(from);
        if (filesList != null && filesList.size() > 0) {
            for (BaseFileWrapper file : filesList) {
                if (released) {
                    break;
                }
                String srcPath = file.getPath();
                if (TextUtils.isEmpty(srcPath)) {
                    continue;
                }
                if (file.getType() == 4) {// 文件类型为文件夹类型
                    backupSize += sendApkDataFilesByFD(srcPath, to, parent, sendRecord, pkgName, tarEnable,
                            canBackupDevelp, isCloneAppSpace);
                } else if (file.getType() == 8) {// 文件类型为普通文件类型
                    if (srcPath.startsWith("/data/misc/profiles/ref" + File.separator)
                            && !srcPath.endsWith("primary.prof")) {
                        // only primary.prof is sent from the profile reference directory
                        continue;
                    }
                    //returned indicating whether this file is in <blackListPatterns>.
                    boolean isBlackDataDataFile = TransferFilterList.matchesAnyPattern(srcPath,
                            blackListPatterns);
                    if (isBlackDataDataFile) {
                        Logger.info(TAG, "sendApkDataFilesByFD , isBlackDataDataFile " + srcPath);
                        continue;
                    }
                    // Every occurrence of parent in the path is replaced with to, and the
                    // recursion keeps the same parent and to, so the whole tree is rooted under
                    // to. Example: parent "/p/", to "/q/" and file "/p/d/f" give "/q/d/f".
                    String targetPath = srcPath.replace(parent, to);
                    FileMessage fileMsg = MessageFactory.INSTANCE.createFileMessageWithToken(new File(srcPath),
                            targetPath, VersionUtils.getPairedPkgName(), VersionUtils.getPackageName(),
                            6, sendRecord.getToken());
                    if (String.valueOf(1040).equals(sendRecord.
                            getPlugin().getUniqueID())) {
                        fileMsg.putExtra("last_modify_time",
                                Long.toString(new File(srcPath).lastModified() / 1000L));
                    }
                    // The size comes from the service's wrapper, not from the file system.
                    backupSize += file.getLength();
                    int status = fileMsg.getStatus() | canBackupDevelp | 0x40;
                    // With tar, the file is also tagged with the user, the package and tar type 4,
                    // the data/data type.
                    if (tarEnable) {
                        status = status
                                | 0x100;
                        //增加指示用户标识
                        fileMsg.putExtra("tar_file_user_id",
                                (isCloneAppSpace ? "999" : "0"));
                        fileMsg.putExtra("tar_file_package_name", pkgName);
                        fileMsg.putExtra("tar_file_type", "4");
                    }
                    fileMsg.setStatus(status);
                    sendRecord.incrementSendCount();
                    if (DebugFlags.DEBUG) {
                        Logger.info(TAG, "sendApkDataFilesByFD sendMessage," +
                                "fileMsg=" + fileMsg + ", len:" + backupSize
                                + ", record:" + sendRecord.getRecordInfo());
                    }
                    sendMessage(fileMsg);
                }
            }
        } else {
            Logger.debug(TAG, " sendApkDataFilesByFD file list is null");
        }
        return backupSize;
    }

    public void handleSendPluginFile(PluginInfo plugin, ArrayList<TransferFile> files) {
        // Runs on the filter's worker thread. An empty or null list sends nothing and creates no
        // record.
        if ((files == null) || (files.size() == 0)) {
            Logger.debug(TAG, "handleSendPluginFile  list is empty");
            return;
        }

        // find the relative sendRecord by plugin.
        SendFileRecord sendRecord = null;
        // Reuses the record whose token starts with the plugin's unique ID and an underscore, the
        // last one found if several match. Otherwise it creates one whose command 1 is built as in
        // sendNotAppPluginFilesAndRestoreCmd. The record is not completed here, so later lists
        // from the same plugin can add to it.
        Iterator<String> iterator = sendRecords.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith(plugin.getUniqueID() + "_")) {
                sendRecord = sendRecords.get(key);
            }
        }

        if (null == sendRecord) {
            final String backupFileOrFolder = plugin.getBackupPath();
            Logger.info(TAG, "handleSendPluginFile backupFileOrFolder:" + backupFileOrFolder +
                    ",plugin =" + plugin.getUniqueID());
            String pkgNameFind = VersionUtils.getPairedPkgName();
            String relativePath = PathConvertCompat.getInstance().replacePkgName(backupFileOrFolder, pkgNameFind);
            String[] args = new String[]{"" + plugin.getUniqueID(), toRelativePath(relativePath)};
            CommandMessage startMsg = MessageFactory.INSTANCE.createArrayCommand(1, args);
            sendRecord = new SendFileRecord(plugin, startMsg, this);
            sendRecords.put(sendRecord.getToken(), sendRecord);
        }

        if (!appDataPermitted) {
            appDataPermitted = AppDataServiceCompat.getInstance().isStarted();
        }

        Logger.debug(TAG, "handleSendPluginFile plugin:" + plugin.getUniqueID() + ", listSize:" + files.size());

        for (TransferFile transferFile : files) {
            if (transferFile == null) {
                continue;
            }
            innerSendPluginFile(sendRecord, transferFile, appDataPermitted);
        }
    }

    public void innerSendPluginFile(SendFileRecord sendRecord, TransferFile file, boolean appDataPermitted) {
        // App-data paths go over the FD channel when permitted; other paths on the SD card are
        // read directly; any other path sends nothing. Type 8 is a file and type 4 a directory, as
        // in BaseFileWrapper.
        String src = file.getSrcPath();
        String dest = file.getDestPath();
        int type = file.getType();

        if (SDCardUtils.isAppDataFilePath(src) && appDataPermitted) { //应用数据路径，走fd通道
            if (type == 8) {
                // The descriptor is opened only to read its size for the debug log and is closed
                // before the message is queued; a null descriptor still lets the message be sent.
                ParcelFileDescriptor pfd = AppDataServiceCompat.getInstance().openAppDataFile(src);

                FileMessage fileMsg = MessageFactory.INSTANCE.createFileMessageWithToken(new File(src), dest,
                        VersionUtils.getPairedPkgName(), VersionUtils.getPackageName(),
                        6, sendRecord.getToken());
                fileMsg.setStatus(fileMsg.getStatus() | 0x40);
                sendRecord.incrementSendCount();
                if (DebugFlags.DEBUG) {
                    long fileSize = pfd != null ? pfd.getStatSize() : -1L;
                    Logger.info(TAG, "innerSendPluginFile sendMessage," +
                            "fileMsg=" + fileMsg + ", len:" +
                            fileSize + ", record:" + sendRecord.getRecordInfo());
                }
                closeQuietly(pfd);
                sendMessage(fileMsg);
            } else if (type == 4) {
                List<BaseFileWrapper> appDataFileList = AppDataServiceCompat.getInstance().
                        getAppDataFileList(src);

                if (appDataFileList == null || appDataFileList.size() == 0) {
                    Logger.debug(TAG, "innerSendPluginFile skip :" + src);
                    return;
                }

                for (BaseFileWrapper appFile : appDataFileList) {
                    if (appFile == null) {
                        continue;
                    }
                    if (appFile.getType() == 8) {
                        ParcelFileDescriptor pfd = AppDataServiceCompat.getInstance().
                                openAppDataFile(appFile.getPath());
                        if (pfd == null) {
                            Logger.debug(TAG, "innerSendPluginFile fd is null skip :" + appFile.getPath());
                            continue;
                        }
                        // Each nested path has every occurrence of src replaced with dest. Nested
                        // directories recurse with permission true, since this branch already
                        // requires it.
                        String to = appFile.getPath().replace(src, dest);
                        FileMessage fileMsg = MessageFactory.INSTANCE.createFileMessageWithToken(
                                new File(appFile.getPath()),
                                to, VersionUtils.getPairedPkgName(), VersionUtils.getPackageName(),
                                6, sendRecord.getToken());
                        fileMsg.setStatus(fileMsg.getStatus() | 0x40);
                        sendRecord.incrementSendCount();
                        if (DebugFlags.DEBUG) {
                            long fileSize = pfd.getStatSize();
                            Logger.info(TAG, "innerSendPluginFile sendMessage,fileMsg=" +
                                    fileMsg + ", len:" + fileSize + ", record:" + sendRecord.getRecordInfo());
                        }
                        closeQuietly(pfd);
                        sendMessage(fileMsg);
                    } else if (appFile.getType() == 4) {
                        innerSendPluginFile(sendRecord, new TransferFile(appFile.getPath(),
                                appFile.getPath().replace(src, dest), 4), true);
                    }
                }
            }
        } else if (SDCardUtils.isSdcardPath(src)) {
            File srcFile = new File(src);
            if (type == 4) {
                // SD card directories list their children and recurse, typing each by isDirectory
                // and passing the current field value for permission; their files are sent without
                // the 0x40 bit.
                File[] files = srcFile.listFiles();
                if (files != null) {
                    for (File f : files) {
                        innerSendPluginFile(sendRecord, new TransferFile(f.getAbsolutePath(),
                                        f.getAbsolutePath().replace(src, dest),
                                        f.isDirectory() ? 4 : 8),
                                this.appDataPermitted);
                    }
                }
            } else if (type == 8) {
                FileMessage fileMsg = MessageFactory.INSTANCE.createFileMessageWithToken(srcFile,
                        dest, VersionUtils.getPairedPkgName(), VersionUtils.getPackageName(),
                        6, sendRecord.getToken());
                sendRecord.incrementSendCount();
                if (DebugFlags.DEBUG) {
                    Logger.info(TAG, "handleSendPluginFile sendMessage,fileMsg=" +
                            fileMsg + ", record:" + sendRecord.getRecordInfo());
                }
                sendMessage(fileMsg);
            }
        }
    }

    public final long sendAppNormalFile(File file, SendFileRecord sendRecord, String targetRoot,
                                   int fileType, Map<String, String> extra, int canBackupDevelp) {
        // Sends a file or tree with the given type, extras and status bits. Extras apply only to
        // the top-level call, so files found inside a directory get none. An empty targetRoot
        // becomes the file's own path, and released stops the walk between siblings.
        long backupSize = 0L;
        if (file.isFile()) {
            // always make sure targetRoot is not empty.
            String remoteSystem = VersionUtils.getPairedPkgName();
            String localSystem = VersionUtils.getPackageName();
            if (TextUtils.isEmpty(targetRoot)) {
                targetRoot = file.getAbsolutePath();
            }
            FileMessage fileMsg = MessageFactory.INSTANCE.createFileMessageWithExtras(file, targetRoot,
                    remoteSystem, localSystem, fileType, sendRecord.getToken(), extra);
            fileMsg.setStatus(fileMsg.getStatus() | canBackupDevelp);
            sendRecord.incrementSendCount();
            long fileSize = file.length();
            backupSize += fileSize;
            if (DebugFlags.DEBUG) {
                Logger.info(TAG, "sendAppNormalFile fileMsg=" + fileMsg + ", len:" +
                        fileSize + ", record:" + sendRecord.getRecordInfo());
            }
            sendMessage(fileMsg);
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (File f : children) {
                    if (released) {
                        break;
                    }
                    backupSize += sendAppNormalFile(f, sendRecord, targetRoot, fileType, null, canBackupDevelp);
                }
            }
        } else {
            Logger.error(TAG, "sendAppNormalFile, unknown file " + file.getAbsolutePath());
        }
        return backupSize;
    }

    /**
     * The apps chosen for this transfer.
     */
    public ArrayList<String> getSelectedPackages() {
        // Returns optimizeAppList, which startMelsaRen fills from transferData.selectedMedia;
        // under AllAndroidDataFeature it decides tar eligibility.
        return optimizeAppList;
    }

    /**
     * Whether the cancel signal has been raised.
     */
    public final boolean isCancelled(CancelSignal cancelSignal) {
        // A null signal counts as never cancelled, which is how sendNotAppPluginFilesAndRestoreCmd
        // calls sendApplicationFile.
        return cancelSignal != null && cancelSignal.isCancel();
    }

    /**
     * Closes a descriptor and logs an IOException instead of throwing it; null is a no-op.
     */
    private static void closeQuietly(ParcelFileDescriptor pfd) {
        if (pfd == null) {
            return;
        }
        try {
            pfd.close();
        } catch (IOException e) {
            Logger.warn(TAG, "closeQuietly exception :" + e.getMessage());
        }
    }

}

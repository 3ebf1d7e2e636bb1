/*
 * Runs the sending side of a phone-to-phone transfer as one filter in a filter chain. onStart
 * records the selected modules, starts the matching plugins and begins a three-step startup: an
 * optional access-point switch, multi-user setup, then backup. Commands from the peer arrive in
 * onMessageReceived and move that startup forward. Plugin callbacks and peer sync messages fill
 * two shared maps: flags for backup success and transmitStatus for transfer state.
 * checkAllTransmitted watches transmitStatus and sends the completion command. showResult3 is the
 * common exit; guarded by the finished flag and a class-level lock, it builds the result bundle,
 * commits statistics and releases connections, locks and caches.
 */
package app.receive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.SecureUtils;
import com.oplus.backuprestore.compat.app.WhiteListManagerCompat;
import com.oplus.backuprestore.compat.codebook.CodeBookCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.status.StatusManagerCompat;
import com.oplus.backuprestore.compat.utils.OplusFreezeUtil;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.activity.NotificationManager;
import com.oplus.foundation.activity.viewmodel.MainTitle;
import com.oplus.foundation.activity.viewmodel.PercentTitle;
import com.oplus.foundation.activity.viewmodel.SubTitle;
import com.oplus.foundation.utils.AcquireHelper;
import com.oplus.foundation.utils.PluginFilter;
import com.oplus.foundation.utils.Version;
import com.oplus.mtp.MTPManager;
import com.oplus.melsaren.connect.base.ConnectStatus;
import com.oplus.melsaren.connect.connector.WifiConnector;
import com.oplus.melsaren.connect.manager.WifiApUtils;
import com.oplus.melsaren.file.scan.fileloader.StorageFileTmpPathWriter;
import com.oplus.melsaren.filter.ProgressData;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.MessageFactory;
import com.oplus.melsaren.rest.RestScreenManager;
import com.oplus.melsaren.statistics.PerformanceStatisticsManager;
import com.oplus.melsaren.statistics.wifiEvent.WifiStatisticsManager;
import com.oplus.melsaren.utils.StatisticsUtils;
import com.realme.backuprestore.R;

import app.filter.AbstractSender;
import app.filter.FilterChain;
import app.filter.FilterChain.FilterDispatcher;
import app.util.CloneCacheUtils;
import app.util.MelsaRenBreakResumeUtils;
import app.backup.util.StatisticsHelper;
import app.clone.filter.DebugFlags;
import app.settingitem.ThirdSettingConfig;
import app.backup.util2.CompatibleUtils;
import app.backup.util2.ModuleTypeHelper;
import app.backup.util2.VersionUtils;
import app.backup.util2.WakeLockManager;
import app.backup.util2.WeakReferenceHandler;
import app.log.FileUtils2;
import app.log.Logger;
import app.log.SizeFormatter;
import connect.ConnectProperties;
import connect.ConnectStatusListener;
import connect2.ConnectManager;
import melsaren.send.BaseSendProcessor;
import melsaren.send.MelsaRenSendProcessor;
import plugin.process.AbsPluginProcessor;
import report.ReportHelper;
import transfer.ProcessTaskManager;
import transfer.TransferCallback;
import transfer.TransferData;
import untar.TarFileTaskManager;
import device.DeviceCapabilityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * session, callback, handler, flags, transferData, title, paused, finished, startTime and gson are
 * not declared in this class and so come from the parent filter. Every screen update leaves as a
 * Bundle through one of the callback methods (onComplete, onStart, onResume, onPause, onFinish,
 * onCancel). The keys written here are therefore the contract with whatever renders the transfer
 * screen.
 */
public class SendUIFilter extends AbstractMelsaRenUIFilter {
    private static final String TAG = "MelsaRenSendUIFilter";

    /**
     * 备份开始步骤
     */
    public volatile int startStep = 0;

    /**
     * true 表示正在传输数据
     */
    public volatile boolean transmitting = true;

    /**
     * 各模块的传输状态：-1 未完成，0 失败，1 完成
     */
    public Map<String, Integer> transmitStatus = new ConcurrentHashMap<>();

    /**
     * 文件类模块的进度数据，随剩余时间一起同步给对端
     */
    public Map<String, ProgressData> progressDataMap = new ConcurrentHashMap<>();

    /**
     * 过滤器链
     */
    public FilterChain taskManager;

    /**
     * Set in onPluginPrepared and cleared in onAllEnd. removeTask only detaches this filter from
     * the chain while this is false, so a result shown while plugins still run leaves the filter
     * attached.
     */
    public boolean pluginRunning;

    /**
     * 待传输数据里面的应用数据列表，在传每个应用的数据过程中会用到这个变量
     */
    public ArrayList<String> pendingPackages;

    /**
     * Decided in onStart from canSwitchAp and the total selected size. The peer's
     * READY_FOR_SWITCH_TO_5G reply can turn it off again. If it is still true when that reply
     * arrives, the startup runs step 1 (the switch) instead of going straight to step 2.
     */
    public boolean useWifiApSwitch;

    /**
     * One-shot latch for sendSwitchApCommand, read and set under this object's monitor, so
     * repeated step 1 calls send the switch command only once.
     */
    public boolean switchCommandSent;
    /**
     * Stays true only when the debug flag, device support and callback.isStopSpeedLimit all agree,
     * the switch is kept, and the selected size passes the 160M threshold. It chooses between the
     * two forms of command 20 and the 5G connect in sendSwitchApCommand.
     */
    public boolean use5G = false;
    /**
     * Raw first argument of the peer's COST_TOTAL_TIME_AND_SIZE command, stored as received; it
     * stays empty until that command arrives.
     */
    public String totalTimeAndSize = "";
    /**
     * Completed size reported by the peer through command 33 or the third SYNC_REMAIN_TIME
     * argument; -1 means no report yet. showResult3 treats -1 as nothing confirmed: it hides the
     * cancel subtitle, chooses the connect-fail subtitle on disconnect, and clamps the
     * broken-transfer completed count to 0.
     */
    public long completedSize = -1;

    /**
     * Latch for setInteractive. It is checked and set under the SendUIFilter.class lock, so the
     * connection teardown and session destroy run at most once per filter. That holds whether the
     * call comes from the delayed timeout after the result or from onActivityCreated.
     */
    public volatile boolean wifiApRestored;
    /**
     * Last percent string from SYNC_REMAIN_TIME, kept unformatted. showResult3 parses it and
     * divides by 100, so "62" becomes 0.62 on the interrupted screen. It starts as "0" so that
     * parse has a value before any progress arrives.
     */
    public String progressPercent = "0";

    /**
     * Peer flag from command 1058, forwarded as 1 or 0 with each progress bundle; the result
     * bundle sets it back to 0.
     */
    public boolean pairHighPerformance;
    /**
     * Set by showResult3 only in the user-cancel and full-transmission branches, never in the
     * stopped or failed branch.
     */
    public boolean resultShown;
    /**
     * Set when the peer sends RESTORE_END. After that, SYNC_REMAIN_TIME messages are skipped, so
     * the progress screen is no longer rewritten and no reply with command 22 is sent.
     */
    public boolean restoreEnded;
    /**
     * Elapsed-realtime stamp taken when step 3 starts the backup, and zero until then. The
     * inherited startTime is later overwritten with the duration measured from this stamp.
     */
    public long startTime2 = 0;
    /**
     * Becomes true when either side cancels: locally through allCancel, or from the peer's command
     * 26. It selects the cancel variant of the result screen and stops the third-party settings
     * from being sent.
     */
    private boolean mIsUserCancel;

    /**
     * socket连接结果变更
     */
    public ConnectStatusListener connectListener = new ConnectStatusListener() {
        // On any connect failure, closes the MTP channel and posts message 0x0001, which
        // SendHandler turns into a disconnect result. A later SOCKET_CONNECTED removes that
        // message if it is still queued.
        @Override
        public void onConnectFailed(ConnectStatus error) {
            MTPManager.getInstance().close();
            handler.sendEmptyMessage(0x0001);
        }

        // Only the SOCKET_CONNECTED status is acted on. It drops a pending failure message and, if
        // the startup is at step 1, moves on to step 2. It then reports result 0 to the callback;
        // this happens every time the socket connects, not only after a switch.
        @Override
        public void onConnectSuccess(ConnectStatus status) {
            if (status == ConnectStatus.SOCKET_CONNECTED) {
                if (handler != null) {
                    handler.removeMessages(0x0001);
                    // 开始备份第二步。
                    if (getStep(SendUIFilter.this) == 1) {
                        // Step 1 is the point where the switch command went out and a reconnect
                        // was requested, so the socket coming back on the new link is the signal
                        // to continue.
                        startStepTwo(SendUIFilter.this);
                    }
                    TransferCallback transferCallback = getTransferHost(SendUIFilter.this);
                    getTransferControl(SendUIFilter.this);
                    transferCallback.onResult(0, false);
                }
            }
        }
    };

    /**
     * startTime -1 means no duration has been measured yet; showResult3 computes it from
     * startTime2 only while it is still -1.
     */
    public SendUIFilter(TransferCallback callback) {
        super(callback);
        startTime = -1;
    }

    /**
     * Fallback run by retryRunnable 120 seconds after onStart. It forces step 3 even if the switch
     * or multi-user steps never finished, and does nothing if step 3 already ran.
     */
    private void retryStartBackup() {
        Logger.w(TAG, "run reset connect wifi and start backup when switch 5G failed.");
        startMelsaRenStep3Force();
    }

    /**
     * Kept as a field so the same Runnable instance is posted in onStart. Each
     * removeCallbacksAndMessages(null) on the handler (cancel, result, activity creation) drops it
     * along with everything else.
     */
    public Runnable retryRunnable = () -> retryStartBackup();

    /**
     * Tears down the connection manager with the given flag and destroys the session, at most
     * once. The wifiApRestored test-and-set happens under the class lock, before any teardown work
     * starts.
     */
    @Override
    public void setInteractive(boolean interactive) {

        // The same class-wide lock guards checkAllTransmitted and the finished flag in
        // showResult3, so these latches never interleave.
        synchronized (SendUIFilter.class) {
            if (wifiApRestored) {
                Logger.important(TAG, "stopAndRestoreWifiAp, already restore, skip");
                return;
            } else {
                wifiApRestored = true;
            }
        }
        ConnectManager.getInstance().destroyWithFlag(interactive);
        if (session != null) {
            session.destroy();
        }
    }

    /**
     * 处理连接失败消息，连接失败时显示结果界面
     */
    public static class SendHandler extends WeakReferenceHandler<SendUIFilter> {
        /**
         * Passes the filter to the WeakReferenceHandler base, which supplies it as the second
         * argument of onMessage.
         */
        public SendHandler(SendUIFilter sendUIFilter) {
            super(sendUIFilter);
        }

        /**
         * Only what == 0x0001 (posted by onConnectFailed) is handled. title is set to
         * "wifi_disconnect" before the session is stopped, because showResult3 reads that title to
         * pick the disconnect wording and the continue-later layout.
         */
        @Override
        public void onMessage(Message msg, SendUIFilter sendUIFilter) {
            if (msg == null) {
                return;
            }
            if (msg.what == 0x0001) {
                // 连接失败，显示结果界面
                sendUIFilter.title = "wifi_disconnect";
                if (sendUIFilter.session != null) {
                    sendUIFilter.session.stop2();
                }
                showResultNow(sendUIFilter);
            }
        }
    }

    /**
     * 检查是否所有插件传输数据完成，传输数据完成后发送传输完成的消息
     */
    public final void checkAllTransmitted() {
        // Runs under the class lock so two modules finishing at the same time cannot both pass the
        // transmitting check. transmitting goes false exactly once, so command 13 is sent at most
        // once per filter.
        synchronized (SendUIFilter.class) {
            Logger.info(TAG, "checkAllTransmitted  isAllTransmitted:" + isAllTransmitted());
            if (isAllTransmitted()) {
                Logger.info(TAG, "checkAllTransmitted  isAllTransmitted ");
                if (transmitting) {
                    transmitting = false;
                    // 计算传输时间
                    startTime = SystemClock.elapsedRealtime() - startTime2;
                    Logger.info(TAG, "checkAllTransmitted  ,send TRANSMISSION_COMPLETED , CostTime:" + startTime);
                    // Command 13 carries "true". After it goes out, onCommandSent calls
                    // showResult3 a second time, which the finished flag turns into a no-op.
                    session.sendMessage(MessageFactory.INSTANCE.createArrayCommand(13, new String[]{"true"}));
                    StatisticsHelper.onEvent(BackupRestoreApplication.getGlobalContext(), "transmission_complete");
                    // showResult3 is entered while the class lock is still held. It takes the same
                    // lock inside, which works because Java monitors are reentrant for the owning
                    // thread.
                    showResult3();
                } else {
                    Logger.important(TAG, "checkAllTransmitted, is already sendMessage TRANSMISSION_COMPLETED, ignore");
                }
            }
        }
    }

    /**
     * 清除data/data/....android/cache目录
     * /phone_clone/中，每个应用的数据
     *
     * @param packageName :包名
     */
    public final void cleanAppDataCache(Context context, String packageName) {
        // The package name can come from peer commands, so it must be a single path segment.
        // Values such as ".." or "a/b" would point the deletions below outside the per-package
        // cache folders, so they are skipped.
        if (!isSinglePathName(packageName)) {
            Logger.w(TAG, "cleanAppDataCache, invalid packageName, skip");
            return;
        }
        // The same package folder is removed under both the main cache root and the multi-user
        // cache root, e.g. <root>/com.example.app in each.
        File dataDataPackageNameCacheFile = new File(PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue() + File.separator + packageName);
        File multiUserDataDataPackageNameCacheFile = new File(PathConstants.INSTANCE.getMultiUserDataDataMelsaRenAppCachePathValue() + File.separator + packageName);
        FileUtils2.deleteFileOrFolderBasic(dataDataPackageNameCacheFile);
        FileUtils2.deleteFileOrFolderBasic(multiUserDataDataPackageNameCacheFile);
        Logger.d(TAG, "cleanAppDataCache ,packageName =" + packageName);
    }

    /**
     * Accepts a non-null name only if it is non-empty, is not "." or "..", and contains neither
     * '/' nor the platform separator. For example "com.a.b" passes, while "../x" and "a/b" fail.
     */
    private static boolean isSinglePathName(String name) {
        if (name == null) {
            return true;
        }
        return !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Deletes the temporary tar-path cache, the whole internal root folder and cloned app data on
     * a new background thread. showResult3 therefore returns without waiting for disk work;
     * nothing joins or reports on that thread.
     */
    public final void cleanTempFiles(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StorageFileTmpPathWriter.clearCacheFile();
                String rootPath = PathConstants.INSTANCE.getInternalMelsaRenRootPathValue();
                // Only a non-empty root path is deleted.
                if (!TextUtils.isEmpty(rootPath)) {
                    FileUtils2.deleteFileOrFolderBasic(new File(rootPath));
                }
                CloneCacheUtils.cleanAppData(context);
            }
        }).start();
    }

    /**
     * 构建应用插件的入参
     */
    public Bundle buildAppBundle(TransferData transferData) {
        // Copies selectedMedia into an array under app_packages and passes skippedTypes through as
        // app_data_packages. It also resets pendingPackages to a fresh copy of selectedMedia. The
        // restore-command and SYNC_ITEM_STATE handlers then remove names from that list to count
        // finished apps. If selectedMedia is null, the bundle is empty and pendingPackages is left
        // unchanged.
        Bundle bundle = new Bundle();
        if (transferData.selectedMedia != null) {
            String[] packages = new String[transferData.selectedMedia.size()];
            for (int i = 0; i < transferData.selectedMedia.size(); i++) {
                packages[i] = transferData.selectedMedia.get(i);
            }
            bundle.putStringArray("app_packages", packages);
            bundle.putStringArrayList("app_data_packages", transferData.skippedTypes);
            pendingPackages = new ArrayList<String>(transferData.selectedMedia);
        }
        return bundle;
    }

    /**
     * Joins every module id whose backup flag is false, each followed by an underscore, in the
     * map's iteration order. For example, ids 16 and 560 failing give "16_560_", and an empty
     * string means none failed.
     */
    public final String backupFailedIds() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Boolean> entry : flags.entrySet()) {
            if (!entry.getValue()) {
                sb.append(entry.getKey());
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * Bundle中存放的文件模块
     */
    public final Bundle buildFileTypeBundle(TransferData transferData) {
        // Keeps only the selected types that ModuleTypeHelper treats as media or file types, and
        // returns them under select_file_types. If types are selected but none qualify, tar
        // preparation is stopped. It returns null in that case and also when selectTypes is null;
        // startSelectedPlugin reads null as no file transfer.
        if (transferData.selectTypes != null) {
            ArrayList<String> fileTypes = new ArrayList<String>();
            for (int i = 0; i < transferData.selectTypes.size(); i++) {
                String type = transferData.selectTypes.get(i);
                if (ModuleTypeHelper.isMediaOrFileType(type)) {
                    fileTypes.add(type);
                }
            }
            if (fileTypes.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("select_file_types", fileTypes
                        .toArray(new String[fileTypes.size()]));
                return bundle;
            } else {
                TarFileTaskManager.getInstance().stopPrepareTarAndDeleteFiles();
            }
        }
        return null;
    }

    /**
     * Same format as backupFailedIds, but lists modules whose transmitStatus is 0. Pending (-1)
     * and finished (1) modules are left out.
     */
    public final String transmitFailedIds() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : transmitStatus.entrySet()) {
            if (entry.getValue() == 0) {
                sb.append(entry.getKey());
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * True when the backup flags contain the key "384", whatever its value.
     */
    public final boolean hasSettings() {
        Set<String> keys = flags.keySet();
        for (String key : keys) {
            if (String.valueOf(384).equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始传输所有选择的模块数据，包括发消息告知新手机端，自己开始插件传输
     *
     * @param transferData 被选中的待传输数据
     */
    public final void startSelectedPlugin(TransferData transferData) {
        // Builds a map from uniqueId to PluginInfo, attaches params to each entry, and hands the
        // map to session.startPlugins. Each plugin takes exactly one path through the loop:
        // skipped as special, taken as the file-type plugin, handled as a parent, or checked as a
        // child.
        Logger.d(TAG, "startSelectedPlugin transferData = " + transferData);
        // 通过backuper获取所有的插件信息
        List<PluginInfo> pluginInfos = session.getPluginInfos();

        // Plugins the paired device supports; a child plugin missing from this list is never added
        // to the map.
        ArrayList<String> selectedSupportPlugins =
                VersionUtils.getPairedVersion().getSupportPlugins();

        ArrayList<String> selectedTypes = transferData.selectTypes;
        ArrayList<String> selectedApps = transferData.selectedApps;

        HashMap<String, PluginInfo> params = new HashMap<String, PluginInfo>();
        // transferData.compressed reaches the file-type plugin and selected parent plugins as
        // break_resume_flag. Child plugins get no flag from this method.
        boolean breakResumeFlag = transferData.compressed;

        // 插件的入参，这个插件需要知道，是不是要断点续传
        Bundle tarFileTypesBundle = buildFileTypeBundle(transferData);
        // 循环所有的插件
        for (PluginInfo pluginInfo : pluginInfos) {
            // Every log line and map key uses this uniqueId, so two PluginInfos with the same id
            // would overwrite each other in params.
            String uniqueId = pluginInfo.getUniqueID();
            Logger.d(TAG, "startSelectedPlugin  pluginInfo =" + pluginInfo.getPackageName());
            if (PluginFilter.isSpecialPlugin(pluginInfo)) {
                continue;
            }
            // 查看是否传输文件
            if (tarFileTypesBundle != null) {
                // 资源迁移插件，独立处理
                if (String.valueOf(560).equals(uniqueId)) {
                    // The 560 plugin is added whenever file types exist, without checking
                    // selectedTypes or whether its package is installed, because continue skips
                    // the parent and child checks.
                    tarFileTypesBundle.putBoolean("break_resume_flag", breakResumeFlag);
                    pluginInfo.setParams(tarFileTypesBundle);
                    params.put(uniqueId, pluginInfo);
                    continue;
                }
            }
            // 处理一级插件。分为应用与普通插件。
            // 普通插件，不用做其他处理，只要查看是否在上一层级中，即可从上一层级获取输入参数。
            // 应用插件，因为入参是应用的包名。需要单独处理。
            if (pluginInfo.isParent()) {
                // 如果这个一级插件的id，在发送顺序的执行顺序中（也可以说，用户选择了）
                if ((selectedTypes != null) && (selectedTypes.contains(uniqueId))) {
                    // 如果是应用插件，单独处理
                    if (String.valueOf(16).equals(uniqueId)) {
                        // Id 16 gets the app bundle built from selectedMedia. break_resume_flag is
                        // then added to whatever params the plugin holds.
                        pluginInfo.setParams(buildAppBundle(transferData));
                    }
                    // 入参
                    Bundle params2 = pluginInfo.getParams();
                    // Existing params are reused so earlier entries survive; a plugin with no
                    // params gets a new Bundle.
                    Bundle bundle = params2 == null ? new Bundle() : params2;
                    bundle.putBoolean("break_resume_flag", breakResumeFlag);
                    pluginInfo.setParams(bundle);
                    // 查看是否安装应用，如果已经安装应用，放入到map中
                    if (PackageManagerCompat.getInstance().isAnyInstalled(pluginInfo.getPackageName())) {
                        params.put(uniqueId, pluginInfo);
                    }
                }
                // 处理子插件
            } else if (selectedApps == null && selectedTypes != null && selectedTypes.contains(pluginInfo.getParentID())
                    && selectedSupportPlugins != null && selectedSupportPlugins.contains(uniqueId)
                    && PackageManagerCompat.getInstance().isAnyInstalled(pluginInfo.getPackageName())) {
                // A child is started only when no app list was passed, its parent type is
                // selected, the paired version supports it, and its package is installed.
                params.put(uniqueId, pluginInfo);
            }
        }

        if (tarFileTypesBundle != null) {
            // The session's paused state is set true when any selected app has extra debug folders
            // or module 1040 is selected. It is set false otherwise, including when no file types
            // are selected.
            boolean hasExFolder = false;
            if (transferData.selectedMedia != null && transferData.selectedMedia.size() > 0) {
                for (String packageName : transferData.selectedMedia) {
                    // Every app is scanned even after a match; any app with a non-empty
                    // extra-folder array sets the flag.
                    String[] extraFolders = DebugFlags.getExtraFolders(session.getContext(), packageName);
                    if (extraFolders != null && extraFolders.length > 0) {
                        hasExFolder = true;
                    }
                }
            }

            // selectTypes is non-null here, because buildFileTypeBundle only returns a bundle
            // after reading a non-null selectTypes.
            boolean hasRecorderPlugin = transferData.selectTypes.contains(
                    String.valueOf(1040));
            Logger.info(TAG, "startSelectedPlugin, hasExFolder:" + hasExFolder + ", hasRecorderPlugin "
                    + hasRecorderPlugin);
            if (hasExFolder || hasRecorderPlugin) {
                Logger.info(TAG, "startSelectedPlugin, setRepeatMediaFileCheck true");
                session.setTransferPaused(true);
            } else {
                Logger.info(TAG, "startSelectedPlugin, setRepeatMediaFileCheck false");
                session.setTransferPaused(false);
            }
        } else {
            Logger.info(TAG, "startSelectedPlugin, setRepeatMediaFileCheck false no files");
            session.setTransferPaused(false);
        }
        // 让Backuper开始启动所有插件。
        session.startPlugins(false, params);
    }

    /**
     * True when every backup flag is true, and also when flags is empty. Each entry is logged as
     * it is checked, and the loop stops at the first false.
     */
    public final boolean isAllSuccessful() {
        for (Map.Entry<String, Boolean> entry : flags.entrySet()) {
            Logger.d(TAG, "isAllSuccessful, entry: " + entry.getKey() + "," + entry.getValue());
            if (!entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only -1 counts as unfinished, so a failed module (0) counts as done, and an empty map
     * returns true. onStart fills the map with -1 for every selected type, so the result turns
     * true once each of those types has been set to 1 or 0.
     */
    public final boolean isAllTransmitted() {
        for (Map.Entry<String, Integer> entry : transmitStatus.entrySet()) {
            Logger.d(TAG, "isAllTransmitted, entry: " + entry.getKey() + "," + entry.getValue());
            if (entry.getValue() == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 插件未运行时，把本过滤器从过滤器链中移除
     */
    public final void removeTask() {
        // Detaches this filter from the chain by name. showResult3 calls this, so the filter stays
        // attached when the result appears while plugins are still running.
        if (!pluginRunning) {
            if (taskManager != null) {
                taskManager.remove(getFilterName());
            }
        }
    }

    /**
     * 把选择的模块和应用信息发给对端
     */
    public final void sendTransferInfo(ArrayList<String> types, ArrayList<String> apps) {
        // Builds "[Modules]a-b_[Apps]x-y", with each app name passed through SecureUtils.mask, and
        // sends it as command 1013. For example, types [16, 560] and apps [p] give
        // "[Modules]16-560_[Apps]" followed by masked p. If both lists are null or empty, an empty
        // string is sent.
        StringBuilder sb = new StringBuilder();
        if (types != null && !types.isEmpty()) {
            sb.append("[Modules]");
            for (String type : types) {
                sb.append(type);
                sb.append("-");
            }
            // Drops the last '-' of the section and adds '_' as the separator before the next
            // section.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("_");
        }
        if (apps != null && !apps.isEmpty()) {
            sb.append("[Apps]");
            for (String app : apps) {
                sb.append(SecureUtils.mask(app));
                sb.append("-");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append("_");
        }
        String info = sb.toString();
        // Strips the final '_' so the string never ends with a separator. info is rebuilt from sb
        // because deleteCharAt changes the builder in place.
        if (info.endsWith("_")) {
            info = sb.deleteCharAt(sb.length() - 1).toString();
        }
        // Sent before the plugins start, so the peer learns the selection first.
        session.sendMessage(MessageFactory.INSTANCE.createStringCommand(1013, info));
    }

    /**
     * Synchronized on this object and latched by switchCommandSent, so only the first call does
     * anything. It reports the switch mode to the callback (2 for 5G, 1 otherwise) and sends
     * command 20 to the peer. It then reconnects through ConnectManager with switchAp and
     * reconnect set, records the matching statistics operation, and saves it.
     */
    public final synchronized void sendSwitchApCommand(Context context, BaseSendProcessor processor) {
        if (!switchCommandSent) {
            Logger.info(TAG, "sendSwitchApCommand");
            switchCommandSent = true;
            if (use5G) {
                callback.onResult(2, true);
                // The 5G form sends three arguments, "true", "0" and "true"; the other form sends
                // only "true".
                processor.sendMessage(MessageFactory.INSTANCE.createArrayCommand(20,
                        new String[]{String.valueOf(true), String.valueOf(0), String.valueOf(true)}));
            } else {
                callback.onResult(1, true);
                processor.sendMessage(MessageFactory.INSTANCE.createArrayCommand(20, new String[]{String.valueOf(true)}));
            }
            // The connect call passes no target and the use5G flag; onConnectSuccess receives the
            // resulting SOCKET_CONNECTED and moves on to step 2.
            ConnectManager.getInstance()
                    .setProperties(new ConnectProperties.Builder().setSwitchAp(true).setReconnect(true).build())
                    .connect(null, false, use5G);
            if (use5G) {
                StatisticsUtils.addOp(new StatisticsUtils.OpFlow(404).setIsKeyOp(true));
            } else {
                StatisticsUtils.addOp(new StatisticsUtils.OpFlow(382).setIsKeyOp(true));
            }
            StatisticsUtils.saveKey(context);
        }
    }

    /**
     * 展示结果界面
     */
    public final void showResult3() {
        // Result 0 and changeover status "0" are sent before the finished check, so repeated calls
        // still repeat these two updates. Everything after the check runs only once.
        callback.onResult(0, false);

        StatusManagerCompat.getInstance().setChangeoverStatus("0");
        // The class lock makes the finished test-and-set atomic with checkAllTransmitted and
        // setInteractive. Pending handler work, including retryRunnable and a queued disconnect,
        // is dropped here.
        synchronized (SendUIFilter.class) {
            if (finished) {
                Logger.important(TAG, "showResult, is already showResult, ignore");
                return;
            } else {
                finished = true;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        // Three flags choose the screen. User cancel comes first, then full transmission;
        // otherwise a stopped screen is shown, worded by whether SendHandler set title to
        // "wifi_disconnect".
        boolean isSuccess = isAllSuccessful();
        boolean isTransmitSuccessfully = isAllTransmitted();
        boolean isDisconnect = title != null && title.equals("wifi_disconnect");
        Logger.info(TAG, "showResult, isAllTransmitted:" + isTransmitSuccessfully
                + ", isAllSuccessful:" + isSuccess + ", isDisconnect:" + isDisconnect + ", mIsUserCancel:" + mIsUserCancel);
        Bundle bundle = new Bundle();
        Context context = session.getContext();

        // A cancel shows the success image with a background and a visible percent view, and sends
        // onCancel with state 8 and is_success false. Its main title and subtitle are filled in
        // further down, where cancel and disconnect share one layout.
        if (mIsUserCancel) {
            resultShown = true;
            bundle.putInt("result_image",
                    R.drawable.old_phone_result_img_success);
            bundle.putBoolean("background_image", true);
            if (completedSize < 0) {
                bundle.putInt("subTitle_visibility", View.GONE);
            }
            // 发送用户取消的状态
            Bundle bundle2 = new Bundle();
            bundle2.putInt("state", 8);
            // 修改进度展示方式为百分比模式
            bundle.putInt("percent_visibility", View.VISIBLE);
            bundle2.putBoolean("is_success", false);
            callback.onCancel(bundle2);
            // 传输全部成功。
        } else if (isTransmitSuccessfully) {
            resultShown = true;
            bundle.putParcelable("mainTitle", new MainTitle(R.string.send_complete));
            bundle.putInt("result_image",
                    R.drawable.old_phone_result_img_success);
            bundle.putBoolean("background_image", true);
            bundle.putBoolean("is_success", true);
            // 隐藏百分比
            bundle.putInt("percent_visibility", View.INVISIBLE);
            // 隐藏副标题
            bundle.putInt("subTitle_visibility", View.GONE);

            // The duration is measured here only if nothing set it earlier. startTime stays -1
            // from the constructor until checkAllTransmitted or this line replaces it with elapsed
            // time minus startTime2.
            if (startTime == -1) {
                startTime = SystemClock.elapsedRealtime() - startTime2;
            }
            String[] remain = context.getResources().getStringArray(R.array.phone_clone_remain_time);
            String format = context.getResources().getString(R.string.remain_time_hour_min);
            // formatDuration turns the startTime milliseconds into text using the remain-time
            // string array and the hour-minute format.
            String timeString = SizeFormatter.formatDuration(startTime, remain, format, true);
            Logger.info(TAG, "showResult  time String: " + timeString + ", mCostTime" + startTime);
            String sizeStr = SizeFormatter.formatSizeDefault(context, transferData.totalSize);
            // 弹窗提示等待新手机恢复数据
            bundle.putInt("pop_group_sub_text", R.string.wait_new_phone_restore_data_tips);
            bundle.putInt("stop_button_text", R.string.btn_completed);
            // Break-resume records are cleared only in this full-transmission branch; cancelled
            // and stopped runs keep them for a later resume.
            MelsaRenBreakResumeUtils.clearAllBreakResumeData(context.getApplicationContext());
        } else {
            // Stopped screen: failed image, no background, percent view, retry button, and
            // onCancel with state 8 and is_success false. A disconnect with completedSize -1 shows
            // the connect-fail reason as the subtitle. Once some size has been confirmed, that
            // reason becomes the main title and the subtitle invites the user to continue later.
            bundle.putParcelable("mainTitle", new MainTitle(R.string.phone_clone_stopped));
            bundle.putInt("result_image",
                    R.drawable.phone_clone_result_img_failed);
            bundle.putBoolean("background_image", false);
            // 根据情况，来确定是什么提示语。
            if (isDisconnect) {
                // The failure operation 380 is recorded only for disconnects, not for unknown
                // reasons.
                if (completedSize < 0) {
                    bundle.putParcelable("subTitle", new SubTitle(
                            R.string.phone_clone_failed_reason_connect_fail));
                } else {
                    bundle.putParcelable("mainTitle", new MainTitle(
                            R.string.phone_clone_failed_reason_connect_fail));

                    bundle.putParcelable("subTitle", new SubTitle(
                            R.string.same_phone_send_continue_tip));
                }
                StatisticsUtils.addOp(new StatisticsUtils.OpFlow(380).setIsKeyOp(true));
            } else {
                Logger.w(TAG, "showResult, unknow reason?");
                bundle.putInt("subTitle_visibility", View.GONE);
            }
            bundle.putBoolean("is_success", false);
            bundle.putInt("percent_visibility",
                    View.VISIBLE);

            bundle.putInt("subTitle_visibility", View.VISIBLE);
            bundle.putInt("stop_button_text",
                    R.string.phone_clone_retry_btn);
            Bundle bundle3 = new Bundle();
            bundle3.putBoolean("is_success", false);
            bundle3.putInt("state", 8);
            callback.onCancel(bundle3);
        }

        // Cancel and disconnect share an interrupted layout that replaces titles set above. The
        // main title shows the last peer percent as a fraction, e.g. "62" becomes 0.62, and the
        // double bottom button replaces the single one.
        if (mIsUserCancel || isDisconnect) {
            bundle.putParcelable("percent", new PercentTitle(null, R.string.phone_clone_stopped));
            float percent = Float.parseFloat(progressPercent) / 100.0f;
            MainTitle title = new MainTitle();
            title.setPercent(percent);
            bundle.putParcelable("mainTitle", title);
            bundle.putInt("mainTitle_visibility", View.VISIBLE);
            bundle.putParcelable("subTitle", new SubTitle(R.string.same_phone_send_continue_tip));
            bundle.putInt("subTitle_visibility", View.VISIBLE);
            bundle.putInt("unit_text_visibility", View.INVISIBLE);
            bundle.putInt("bottom_button_visibility", View.GONE);
            bundle.putInt("bottom_double_button_visibility", View.VISIBLE);
            bundle.putBoolean("is_success", false);
        }

        // 在这里添加断点续传的一些信息
        if (!isTransmitSuccessfully) {
            // Every run that did not transmit everything, cancels included, shows broken-transfer
            // tips. With totalSize 1000 and completedSize 400 they read 400 complete and 600
            // remaining; with completedSize -1 they read 0 and 1000. The total size is also saved
            // to private preferences for a later resume.
            bundle.putInt("transfer_broken_tips_visibility", View.VISIBLE);
            long completeCount = completedSize;
            if (completeCount < 0) {
                completeCount = 0;
            }
            bundle.putLong("transfer_broken_complete_count", completeCount);
            bundle.putLong("transfer_broken_remain_count", (transferData.totalSize - completeCount));

            SharedPreferences sp = context.getSharedPreferences("phone_clone_break_resume_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("phone_clone_break_resume_total_data_size", transferData.totalSize);
            editor.apply();
        }
        // The statistics outcome follows the transmit check first, so a cancel that arrives after
        // every module finished is recorded as success.
        if (isTransmitSuccessfully) {
            WifiStatisticsManager.getInstance().setResult("SUCCESS_TRANSFERRED");
        } else if (mIsUserCancel) {
            WifiStatisticsManager.getInstance().setResult("CANCEL_TRANSFERRED");
        } else {
            WifiStatisticsManager.getInstance().setResult("FAILURE_TRANSFERRED");
        }
        WifiStatisticsManager.endTransfer();

        // Failed ids use the underscore format of backupFailedIds and transmitFailedIds. Operation
        // 200 is added when everything transmitted and 300 otherwise, and then the statistics are
        // committed.
        StatisticsUtils.putExtInfo("BACKUP_FAILED_IDS", backupFailedIds());
        StatisticsUtils.putExtInfo("TRANSMIT_FAILED_IDS", transmitFailedIds());
        if (isTransmitSuccessfully) {
            StatisticsUtils.addOp(new StatisticsUtils.OpFlow(
                    200).setIsKeyOp(true));
        } else {
            StatisticsUtils.addOp(new StatisticsUtils.OpFlow(
                    300).setIsKeyOp(true));
        }

        StatisticsUtils.stopAndCommit(context);

        // 非用户取消时才把第三方设置发到新的手机
        if (!mIsUserCancel) {
            // Settings go out as command 80001 only when non-empty. ThirdSettingConfig is cleared
            // later in this method, so this is the last point at which they can be sent.
            String thirdSettings = ThirdSettingConfig.getInstance().getSettings();
            if (!TextUtils.isEmpty(thirdSettings)) {
                session.sendMessage(MessageFactory.INSTANCE.createStringCommand(80001,
                        thirdSettings));
            }
        }

        bundle.putInt("speedTitle_visibility", View.INVISIBLE);
        bundle.putInt("result_prompt", R.string.confirm_data_transmission_complete_tips);
        bundle.putInt("speedTitle_visibility", View.GONE);
        bundle.putInt("bottom_tip_visibility", View.GONE);
        // in_process 0 marks the run as over, and is_cancel tells the screen whether the user
        // cancelled. is_disconnected repeats the title check made above.
        bundle.putInt("in_process", 0);
        bundle.putInt("is_cancel", mIsUserCancel ? 1 : 0);
        bundle.putBoolean("is_disconnected", isDisconnect);
        bundle.putInt("keep_screen_on_visibility", View.GONE);
        bundle.putInt("pair_high_performance", 0);
        Logger.info(TAG, "showResult , updateMainView bundle:" + bundle);
        // The result is delivered through onComplete, the same method that carries progress
        // bundles during SYNC_REMAIN_TIME.
        callback.onComplete(bundle);

        // Handler work is cleared a second time just before the 5-second teardown is posted, so
        // that post is the only pending handler work.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        removeTask();
        Logger.info(TAG, "showResult no need reconnect");
        // Disabling retry and removing connectListener stop a late connect failure from posting
        // another disconnect result.
        ConnectManager.getInstance().setRetryEnabled(false);
        ConnectManager.getInstance().removeCallback(connectListener);
        if (handler != null) {
            // After 5 seconds, onSwitchTimeout calls setInteractive(true), which destroys the
            // connection and session unless that already happened.
            handler.postDelayed(() -> onSwitchTimeout(), 5000);
        }
        // The cleanup from here on runs for success, failure and cancel alike: temp files on a
        // background thread, codebook, app-data service, third-party settings, wake locks,
        // whitelist entry, freeze setting, type-8 process tasks, performance statistics and the
        // restoring notification.
        VersionUtils.setPairedPkgName(null);

        cleanTempFiles(context);
        CodeBookCompat.getInstance().destroy();
        AppDataServiceCompat.getInstance().stopService();
        // 清理所有三方设置信息
        ThirdSettingConfig.getInstance().clear();
        // 释放在phoneclone的过程中申请的所有wakelock锁
        WakeLockManager.getInstance(context).releaseWakeLocks();
        // 从白名单中移除掉自己的包名
        WhiteListManagerCompat.getInstance().removeFromWhiteList(BackupRestoreApplication.getGlobalContext().getPackageName());
        OplusFreezeUtil.setFreezeEnabled(BackupRestoreApplication.getGlobalContext(), false);
        // 移除该类型的任务
        ProcessTaskManager.getInstance().removeTasksByType(BackupRestoreApplication.getGlobalContext(),
                8);
        // 销毁性能统计manager
        PerformanceStatisticsManager.stop();
        // 将进度条通知置为false
        NotificationManager.INSTANCE.setRestoringSystemUI(false);
    }

    /**
     * 延迟显示结果界面
     *
     * @param delay 延迟毫秒数
     */
    public final void showResultDelay(int delay) {
        // Posts showResult3 on the handler after delay milliseconds; allCancel uses 15000 once the
        // backup has started. A later removeCallbacksAndMessages(null) before it fires cancels it.
        // With no handler, nothing is shown.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "showResultDelay showResult()");
                    showResultNow(SendUIFilter.this);
                }
            }, delay);
        } else {
            Logger.w(TAG, "showResultDelay mHandler is null, ignore");
        }
    }

    @Override
    public void allCancel(FilterDispatcher filterDispatcher, Context context) throws Exception {
        // The first cancel only sets mIsUserCancel, sends command 26 with "true" to the peer, and
        // clears the handler, which also drops retryRunnable. Repeated cancels skip that block but
        // still reach the result call below, where the finished flag absorbs duplicates.
        Logger.info(TAG, "allCancel mIsUserCancel =" + mIsUserCancel);
        if (!mIsUserCancel) {
            mIsUserCancel = true;
            if (session != null) {
                session.sendMessage(MessageFactory.INSTANCE.createArrayCommand(26, new String[]{String.valueOf(true)}));
                Logger.info(TAG, "sendUserCancel");
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        // 已经启动了传输时延迟15秒显示结果
        if (startStep < 3) {
            // Before step 3 no backup is running, so the result is shown at once; after that it
            // waits 15 seconds. Retry is disabled and the listener removed in both cases, and then
            // the parent's cancel runs.
            showResult3();
        } else {
            showResultDelay(15 * 1000);
        }
        ConnectManager.getInstance().setRetryEnabled(false);
        ConnectManager.getInstance().removeCallback(connectListener);

        super.allCancel(filterDispatcher, context);
    }

    /**
     * The step is recorded before the switch command is sent, so onConnectSuccess sees 1 when the
     * socket reconnects and advances to step 2.
     */
    public final void startMelsaRenStep1(Context context) {
        Logger.important(TAG, "startMelsaRenStep1, switch to 5G");
        startStep = 1;
        sendSwitchApCommand(context, session);
    }

    /**
     * The parent filter handles the progress first, then progress and count are forwarded to the
     * callback; a null callback is tolerated here.
     */
    @Override
    public void onProgress(FilterDispatcher filterDispatcher, int progress, int count,
                           Context context) throws Exception {
        super.onProgress(filterDispatcher, progress, count, context);
        if (callback != null) {
            callback.onProgress(progress, count);
        }
    }

    /**
     * Casts the session to MelsaRenSendProcessor, which onStart must have set, then sets up
     * multi-user and sends the cloned app data for selectedMedia. It is reached from
     * onConnectSuccess after step 1, or directly from READY_FOR_SWITCH_TO_5G when no switch is
     * used.
     */
    public final void startMelsaRenStep2() {
        Logger.important(TAG, "startMelsaRenStep2, init multi user");
        startStep = 2;
        ((MelsaRenSendProcessor) session).initMultiUserAndSendCloneAppData(transferData.selectedMedia);
    }

    /**
     * Starts the backup once. The step check and set share this object's monitor with
     * startMelsaRenStep3Force, so the peer's command 12 and the 120-second retry cannot both call
     * backup3. startTime2 is stamped after the lock as the start of transfer timing.
     */
    public final void startMelsaRenStep3(boolean createMultisuccess) {
        Logger.important(TAG, "startMelsaRenStep3, start backup, mStartPhoneStep is " + startStep + ", 2 is ok.");
        synchronized (this) {
            if (startStep == 3) {
                Logger.w(TAG, "startMelsaRenStep3, skip, already start backup");
                return;
            } else {
                startStep = 3;
            }
            session.setCreateMultiUserSuccess(createMultisuccess);
            session.backup3();
        }
        startTime2 = SystemClock.elapsedRealtime();
    }

    /**
     * Tells the screen a module is starting with state 5 through onFinish. max_count is included
     * only when a data bundle is given.
     */
    @Override
    public void onPluginStart(FilterDispatcher filterDispatcher, PluginInfo info, Bundle dataBundle, Context context)
            throws Exception {
        super.onPluginStart(filterDispatcher, info, dataBundle, context);
        int maxCount = 0;
        Bundle bundle = new Bundle();
        if (dataBundle != null) {
            maxCount = dataBundle.getInt("max_count");
            bundle.putInt("maxCount", maxCount);
        }
        bundle.putString("type", info.getUniqueID());
        bundle.putInt("state", 5);
        callback.onFinish(bundle);
    }

    /**
     * Same one-shot guard as startMelsaRenStep3, but it first disconnects the wifi for recreation
     * and always reports multi-user creation as failed.
     */
    public final void startMelsaRenStep3Force() {
        Logger.important(TAG, "startMelsaRenStep3Force, start backup, mStartPhoneStep is " + startStep + ", 2 is ok.");
        synchronized (this) {
            if (startStep == 3) {
                Logger.w(TAG, "startMelsaRenStep3Force, skip, already start backup");
                return;
            } else {
                WifiConnector.getInstance().disconnectForRecreate();
                startStep = 3;
            }
            session.setCreateMultiUserSuccess(false);
            session.backup3();
        }
        startTime2 = SystemClock.elapsedRealtime();
    }

    /**
     * Clears handler work, releases wake locks, and tears down the connection through
     * setInteractive(true), which is a no-op if that already ran. Finally it releases the filter
     * chain.
     */
    @Override
    public void onActivityCreated(Activity activity) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        WakeLockManager.getInstance(activity).releaseWakeLocks();
        setInteractive(true);
        if (null != taskManager) {
            taskManager.release();
        }
    }

    /**
     * The backup flag becomes true only when getBRResult returns 1. The app plugin (16) is then
     * reported through onStart with completedCount -1, and other modules through onResume with the
     * plugin's completed_count. transmitStatus is not changed here; that happens when the restore
     * command is sent, when the peer syncs, or when progress completes.
     */
    @Override
    public void onPluginEnd(FilterDispatcher filterDispatcher, PluginInfo info, Bundle dataBundle, Context context)
            throws Exception {
        Logger.d(TAG, "pluginEnd: plugin = " + info + ", completeCount:" + dataBundle.getInt("completed_count"));

        flags.put(info.getUniqueID(), ProgressHelper.getBRResult(dataBundle, 2) == 1);
        Bundle bundle = new Bundle();
        bundle.putString("type", info.getUniqueID());
        int completedCount = dataBundle.getInt("completed_count");
        bundle.putInt("maxCount", dataBundle.getInt("max_count"));
        bundle.putInt("state", 5);
        if (String.valueOf(16).equals(info.getUniqueID())) {
            bundle.putInt("completedCount", -1);
            callback.onStart(bundle);
        } else {
            bundle.putInt("completedCount", completedCount);
            callback.onResume(bundle);
        }
        super.onPluginEnd(filterDispatcher, info, dataBundle, context);
    }

    /**
     * Runs after a command has left. Command 26 (cancel) destroys the session and closes MTP;
     * command 13 (transmission done) closes MTP and calls showResult3, a no-op if the result is
     * already shown. A null command also skips the parent call.
     */
    @Override
    public void onCommandSent(FilterDispatcher filterDispatcher, CommandMessage command, Context context)
            throws Exception {
        if (command != null) {
            int cmd = command.getCommand();
            if (cmd == 26) {
                Logger.important(TAG, "commandSent, CommandMessage.USER_CANCEL_STOP_RECONNECT is sent, close socket");
                // 发送CANCEL后，终止socket
                if (session != null) {
                    session.destroy();
                }
                MTPManager.getInstance().close();
            } else if (cmd == 13) {
                MTPManager.getInstance().close();
                Logger.important(TAG, "commandSent, CommandMessage.TRANSMISSION_COMPLETED is sent, showResult 2");
                showResult3();
            }
            super.onCommandSent(filterDispatcher, command, context);
        }
    }

    /**
     * Marks plugins as running and keeps the first plugin's root path in subtitle; later plugins
     * do not replace it.
     */
    @Override
    public void onPluginPrepared(FilterDispatcher filterDispatcher, PluginInfo plugin, Bundle dataBundle,
                                 Context context) throws Exception {
        pluginRunning = true;
        if (subtitle == null) {
            subtitle = plugin.getRootPath();
        }
        super.onPluginPrepared(filterDispatcher, plugin, dataBundle, context);
    }

    /**
     * For the app plugin, the package is removed from pendingPackages and the number of finished
     * apps is selectedMedia size minus what remains, e.g. 5 selected with 2 left gives 3. When the
     * list becomes empty, the app module is marked transmitted. Any other module is marked
     * transmitted at once. checkAllTransmitted runs after either case.
     */
    @Override
    public void onRestoreCmdSent(FilterDispatcher filterDispatcher, PluginInfo info, CommandMessage command,
                                 Context context) throws Exception {
        Bundle bundle = new Bundle();
        String type = info.getUniqueID();
        Logger.d(TAG, "restoreCmdSent, type = " + type + ", commandMessage = " + command);
        bundle.putString("type", type);
        bundle.putInt("state", 6);
        if (String.valueOf(16).equals(type)) {
            String[] args = command.getArgs();
            String packageName = null;
            // The package name is read from args[1] only when more than three args exist;
            // otherwise it stays null.
            if (args.length > 3) {
                packageName = args[1];
            }
            pendingPackages.remove(packageName);
            int allCount = transferData.selectedMedia.size();
            int currentCount = allCount - pendingPackages.size();
            cleanAppDataCache(context, packageName);
            bundle.putString("appPackageName", packageName);
            bundle.putInt("completedCount", currentCount);
            callback.onStart(bundle);
            if (pendingPackages.isEmpty()) {
                transmitStatus.put(type, 1);
                bundle.putParcelable("subTitle", new SubTitle(R.string.state_send_complete));
                bundle.putInt("subTitle_visibility", View.VISIBLE);
                callback.onPause(bundle);
            }
        } else {
            transmitStatus.put(type, 1);
            callback.onPause(bundle);
        }
        Logger.info(TAG, "restoreCmdSent ,not supportProgressSync checkAllTransmitted 4");
        checkAllTransmitted();
        super.onRestoreCmdSent(filterDispatcher, info, command, context);
    }

    /**
     * For the file-type plugin (560), progress is tracked per file type named by file_type. A
     * count of 0 sends onFinish and a partial count sends onResume. The first time the count
     * reaches maxCount, the type is marked transmitted and successful and sent with state 6. For
     * example, 30 of 30 with flag false gives onPause once, because the flag then blocks repeats.
     */
    @Override
    public void onProgressChanged(FilterDispatcher filterDispatcher, PluginInfo info, Bundle dataBundle, Context context)
            throws Exception {
        int completedCount = dataBundle.getInt("completed_count");
        int maxCount = dataBundle.getInt("max_count");
        Bundle bundle = new Bundle();
        bundle.putInt("completedCount", completedCount);
        bundle.putInt("maxCount", maxCount);
        if (String.valueOf(560).equals(info.getUniqueID())) {
            String fileType = dataBundle.getString("file_type");
            bundle.putString("type", fileType);
            bundle.putInt("state", 5);
            if (completedCount == 0) {
                callback.onFinish(bundle);
            } else if (completedCount != maxCount) {
                callback.onResume(bundle);
            }
            if (completedCount >= maxCount && !flags.get(fileType)) {
                Logger.info(TAG, "progressChanged, set mTransmitRecord true, " + info + ", " + fileType);
                transmitStatus.put(fileType, 1);
                flags.put(fileType, true);
                bundle.putInt("state", 6);
                callback.onPause(bundle);
            }

            // Per-type progress is created or updated in place here, and is sent to the peer as
            // JSON with every SYNC_REMAIN_TIME reply.
            ProgressData progressData = progressDataMap.get(fileType);
            if (progressData == null) {
                progressData = new ProgressData(completedCount, maxCount);
            } else {
                progressData.setCompletedCount(completedCount);
                progressData.setMaxCount(maxCount);
            }
            progressDataMap.put(fileType, progressData);
        } else {
            bundle.putString("type", info.getUniqueID());
            bundle.putInt("state", 5);
            // The app plugin reports per package. br_result 2 changes the state to 10, and
            // completedCount is sent as -1 instead of a count, as onPluginEnd does for this
            // plugin.
            if (String.valueOf(16).equals(info.getUniqueID())) {
                Logger.important(TAG, "progressChanged, app plugin, completedCount" + completedCount + ", maxCount:" + maxCount);
                String packageName = dataBundle.getString("package_name");
                int brResult = dataBundle.getInt("br_result");
                if (brResult == 2) {
                    bundle.putInt("state", 10);
                }
                bundle.putParcelable("subTitle", new SubTitle(R.string.phone_clone_backup_data_transmitting));
                bundle.putInt("subTitle_visibility", View.VISIBLE);
                bundle.putString("appPackageName", packageName);
                bundle.putInt("completedCount", -1);
                callback.onStart(bundle);
            } else {
                callback.onResume(bundle);
            }
        }
        super.onProgressChanged(filterDispatcher, info, dataBundle, context);
    }

    /**
     * Clears pluginRunning so removeTask can detach the filter. After a user cancel the result is
     * shown at once; otherwise checkAllTransmitted decides whether the transfer is complete.
     */
    @Override
    public void onAllEnd(FilterDispatcher filterDispatcher, Bundle dataBundle, Context context) throws Exception {
        pluginRunning = false;
        Logger.info(TAG, "allEnd, isAllSuccessful = " + isAllSuccessful());
        if (mIsUserCancel) {
            showResult3();
        }
        checkAllTransmitted();
        super.onAllEnd(filterDispatcher, dataBundle, context);
        ReportHelper.reportAllEnd();
    }

    /**
     * Dispatches peer commands by number. Messages that are not commands go straight to the parent
     * filter. One case, SYNC_REMAIN_TIME with too few args, returns without reaching the parent
     * call.
     */
    @Override
    public void onMessageReceived(FilterDispatcher filterDispatcher, AbstractSender message, Context context)
            throws Exception {
        Context application = context.getApplicationContext();
        Logger.info(TAG, "messageReceived:" + message);
        if (message instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) message;
            int command = commandMessage.getCommand();
            String[] data = commandMessage.getArgs();
            switch (command) {
                case 1058:
                    if (data != null && data.length > 0) {
                        pairHighPerformance = Boolean.parseBoolean(data[0]);
                    }
                    break;
                case 32:
                    Logger.info(TAG, "messageReceived COST_TOTAL_TIME_AND_SIZE");
                    if (data != null && data.length > 0) {
                        totalTimeAndSize = data[0];
                        Logger.info(TAG, "melsaRen total time and size string :" + totalTimeAndSize);
                    }
                    break;
                case 33:
                    if (data != null && data.length > 0) {
                        completedSize = Long.parseLong(data[0]);
                    }
                    break;
                case 25:
                    // args[0] equal to 1 keeps the switch, and keeps 5G unless args[1] is present
                    // and not 1. Any other first value, or no args, turns both off. For example,
                    // ["1","0"] keeps the switch without 5G. A parse error leaves both flags as
                    // onStart set them. Then step 1 runs if the switch is still wanted, otherwise
                    // step 2.
                    Logger.d(TAG, "messageReceived, READY_FOR_SWITCH_TO_5G mTransferData = " + transferData + ", args:" + Arrays.toString(data));
                    String[] args = commandMessage.getArgs();
                    if (args != null && args.length > 0) {
                        try {
                            boolean hotspot5G1 = Integer.parseInt(args[0]) == 1;
                            if (hotspot5G1) {
                                if (args.length > 1) {
                                    boolean canSupport5G = Integer.parseInt(args[1]) == 1;
                                    if (!canSupport5G) {
                                        // 不支持5G的情况
                                        use5G = false;
                                    }
                                }
                            } else {
                                // 不支持5G热点的情况
                                useWifiApSwitch = false;
                                use5G = false;
                            }
                        } catch (NumberFormatException e) {
                            Logger.e(TAG, "messageReceived READY_FOR_SWITCH_TO_5G. parse exception:" + e);
                        }
                    } else {
                        useWifiApSwitch = false;
                        use5G = false;
                    }
                    if (useWifiApSwitch) {
                        startMelsaRenStep1(context);
                    } else {
                        startMelsaRenStep2();
                    }
                    break;
                // Peer cancel: reports result 0, and on the first cancel also cancels the filter
                // chain and stops the session. Retry is disabled either way. Unlike allCancel,
                // nothing is sent back and no result is shown here; onAllEnd shows it because
                // mIsUserCancel is set.
                case 26:
                    Logger.important(TAG, "user cancel mIsUserCancel =" + mIsUserCancel);
                    callback.onResult(0, false);
                    if (!mIsUserCancel) {
                        mIsUserCancel = true;
                        if (taskManager != null) {
                            taskManager.cancel(context);
                        }
                        session.stop2();
                    }
                    ConnectManager.getInstance().setRetryEnabled(false);
                    ConnectManager.getInstance().removeCallback(connectListener);
                    break;
                // data[0] is the multi-user creation result. Boolean.parseBoolean treats any text
                // other than "true" (ignoring case) as false, and step 3 runs in both cases.
                case 12:
                    if (data != null && data.length > 0) {
                        startMelsaRenStep3(Boolean.parseBoolean(data[0]));
                    }
                    break;
                // Peer per-item sync carrying a type, a state and an optional package. For the app
                // type, a package marks one more app done. A sync without a package marks the app
                // module transmitted only when no packages remain. Other types are marked
                // transmitted directly. Nothing is recorded when callback is null, and any
                // exception, such as a non-numeric state, is logged and the message dropped.
                case 1049:
                    try {
                        if (data != null && data.length > 1) {
                            String type = data[0];
                            int state = Integer.parseInt(data[1]);
                            String packageName = data.length > 2 ? data[2] : null;
                            Logger.d(TAG, "messageReceived, SYNC_ITEM_STATE type = " + type + ", state = " + state + ", packageName = " + packageName);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", type);
                            bundle.putInt("state", state);
                            if (callback != null) {
                                if (String.valueOf(16).equals(type)) {
                                    if (!TextUtils.isEmpty(packageName)) {
                                        pendingPackages.remove(packageName);
                                        int allCount = transferData.selectedMedia.size();
                                        int currentCount = allCount - pendingPackages.size();
                                        cleanAppDataCache(context, packageName);
                                        bundle.putString("appPackageName", packageName);
                                        bundle.putInt("completedCount", currentCount);
                                        callback.onStart(bundle);
                                    } else {
                                        if (pendingPackages.isEmpty()) {
                                            transmitStatus.put(type, 1);
                                            bundle.putParcelable("subTitle",
                                                    new SubTitle(R.string.state_send_complete));
                                            bundle.putInt("subTitle_visibility", View.VISIBLE);
                                            bundle.putInt("speedTitle_visibility", View.GONE);
                                            bundle.putInt("bottom_tip_visibility", View.VISIBLE);
                                            callback.onPause(bundle);
                                        }
                                    }
                                } else {
                                    transmitStatus.put(type, 1);
                                    callback.onPause(bundle);
                                }
                            }
                            // checkAllTransmitted repeats this test under the class lock; here it
                            // only avoids taking the lock while modules are still pending.
                            if (isAllTransmitted()) {
                                Logger.info(TAG, " SYNC_ITEM_STATE isAllTransmitted ,checkAllTransmitted ");
                                checkAllTransmitted();
                            }
                            Logger.info(TAG, "SYNC_ITEM_STATE type:" + type + " ,state:" + state);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "messageReceived, exception =" + e.getMessage());
                    }
                    break;
                case 2: {
                    Logger.info(TAG, "messageReceived, do RESTORE_END, hasSettings:" + hasSettings());
                    restoreEnded = true;
                    break;
                }
                // data[0] is the remaining time in milliseconds and data[1] the percent. After
                // them come an optional completed size, normal speed and MTP speed, with -1
                // meaning no speed reported. A parse error in the optional part keeps the values
                // read before it.
                case 21: {
                    if (restoreEnded) {
                        break;
                    }
                    if (data == null || data.length <= 1) {
                        return;
                    }
                    String remainTime = data[0];
                    String percentString = data[1];
                    float normalSpeedTitle = -1;
                    float mtpSpeedTitle = -1;
                    if (data.length > 2) {
                        try {
                            completedSize = Long.parseLong(data[2]);
                            if (data.length > 3) {
                                normalSpeedTitle = Float.parseFloat(data[3]);
                            }
                            if (data.length > 4) {
                                mtpSpeedTitle = Float.parseFloat(data[4]);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "messageReceived SYNC_REMAIN_TIME, args  error " + e.getMessage());
                        }
                    }

                    long remainTimeMs = Long.parseLong(remainTime);
                    String percentDisplayValue = null;
                    try {
                        float percent = Float.parseFloat(percentString);
                        // paused selects two decimals; otherwise the percent is truncated, so
                        // 45.678 shows as "45.68" or "45". Formatting uses the default locale's
                        // decimal separator. An unparsable percent is shown exactly as received.
                        if (paused) {
                            percentDisplayValue = String.format(Locale.getDefault(), "%.2f", percent);
                        } else {
                            percentDisplayValue = String.format(Locale.getDefault(), "%d", (int) percent);
                        }
                        try {
                            RestScreenManager.getInstance().setProgress(percent);
                            PerformanceStatisticsManager.setProgress((int) percent);
                        } catch (Exception e) {
                            Logger.e(TAG, "RestScreenManager updateProgress error.");
                        }
                    } catch (Exception e) {
                        percentDisplayValue = percentString;
                        Logger.e(TAG, "RestScreenManager updateProgress error.");
                    }

                    progressPercent = percentString;
                    WifiStatisticsManager.updateProgress(completedSize, normalSpeedTitle, mtpSpeedTitle);
                    Bundle progressBundle = new Bundle();
                    progressBundle.putParcelable("percent", new PercentTitle(percentDisplayValue));
                    progressBundle.putInt("pair_high_performance", pairHighPerformance ? 1 : 0);

                    MainTitle mainTitle = new MainTitle();
                    // While transmitting, the screen shows remaining time, speeds and the
                    // keep-page tip, and hides the speed line when both speeds are -1. After
                    // transmission ends but before the result, a waiting title replaces them. Once
                    // finished, the main title is left without a format.
                    if (transmitting) {
                        mainTitle.setFormatResId(R.string.phone_clone_backup_data_transmitting);
                        String[] remain = application.getResources().getStringArray(R.array.phone_clone_remain_time);
                        String format = application.getResources().getString(R.string.remain_time_hour_min);
                        SubTitle subTitle = new SubTitle(R.string.estimate_remaining);
                        subTitle.setTime(remainTimeMs);
                        progressBundle.putParcelable("subTitle", subTitle);
                        progressBundle.putInt("subTitle_visibility", View.VISIBLE);
                        progressBundle.putInt("speedTitle_visibility", View.VISIBLE);
                        progressBundle.putInt("bottom_tip_visibility", View.VISIBLE);

                        progressBundle.putFloat("normal_speed_title", normalSpeedTitle);
                        progressBundle.putFloat("mtp_speed_title", mtpSpeedTitle);
                        if (Float.compare(normalSpeedTitle, -1) == 0 && Float.compare(mtpSpeedTitle, -1) == 0) {
                            progressBundle.putInt("speedTitle_visibility", View.GONE);
                        }
                        progressBundle.putInt("bottom_tip", R.string.keep_current_page_wlan_tip);
                    } else if (!finished) {
                        mainTitle.setFormatResId(R.string.phone_clone_backup_waiting_data_transmission);
                        progressBundle.putInt("subTitle_visibility", View.GONE);
                        progressBundle.putInt("speedTitle_visibility", View.GONE);
                        progressBundle.putInt("bottom_tip_visibility", View.GONE);
                    } else {
                        Logger.w(TAG, "messageReceived SYNC_REMAIN_TIME. Transmitting is End, wait for show result.");
                    }
                    progressBundle.putParcelable("mainTitle", mainTitle);
                    callback.onComplete(progressBundle);
                    // Every processed sync is answered with command 22, which echoes the first two
                    // args and adds the JSON of progressDataMap.
                    session.sendMessage(MessageFactory.INSTANCE.createArrayCommand(22, new String[]{data[0],
                            data[1], gson.toJson(progressDataMap)}));
                    break;
                }
                // Two JSON lists, module priorities as integers and app packages, initialise
                // break-resume data. The old phone's IMEI is passed along when a version is known,
                // and null otherwise.
                case 19:
                    if (data != null && data.length > 1) {
                        ArrayList<Integer> typePriorityList = gson.fromJson(data[0],
                                new TypeToken<ArrayList<Integer>>() {
                                }.getType());
                        ArrayList<String> appPackageList = gson.fromJson(data[1],
                                new TypeToken<ArrayList<String>>() {
                                }.getType());
                        Version acquireVersion = session.getOldPhoneVersion();
                        String oldPhoneImei = acquireVersion != null ? acquireVersion.getImei() : null;
                        MelsaRenBreakResumeUtils.initAllBreakResumeData(context.getApplicationContext(), oldPhoneImei,
                                typePriorityList, appPackageList, AcquireHelper.INSTANCE.isAcquireGranted());
                    }
                    break;
                // Marks one resume item as succeeded. A value containing the app prefix gives the
                // package after the prefix is removed, e.g. "phone_clone_break_resume_app_com.x"
                // gives "com.x". The plugin-type prefix gives the type the same way, and any other
                // value is ignored.
                case 31:
                    if (data != null && data.length > 0) {
                        String typeBreakResumeStr = data[0];
                        if (typeBreakResumeStr.contains("phone_clone_break_resume_app_")) {
                            String packageName = typeBreakResumeStr.replace(
                                    "phone_clone_break_resume_app_", "");
                            MelsaRenBreakResumeUtils.succeedApp(application, packageName);
                        } else if (typeBreakResumeStr.contains("phone_clone_break_resume_plugin_type_")) {
                            String type = typeBreakResumeStr.replace(
                                    "phone_clone_break_resume_plugin_type_", "");
                            MelsaRenBreakResumeUtils.succeedPluginType(application, type);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onMessageReceived(filterDispatcher, message, context);
    }

    /**
     * The parent runs first. Only error type 1 with a known plugin marks the module failed in both
     * maps, and transmitStatus 0 counts as finished for isAllTransmitted. The screen then gets
     * state 10 with BR result 2. Other errors change nothing here.
     */
    @Override
    public void onExceptionCaught(FilterDispatcher filterDispatcher, PluginInfo info, Bundle bundle, Context context,
                                  Throwable throwable) throws Exception {
        super.onExceptionCaught(filterDispatcher, info, bundle, context, throwable);
        Logger.exception(TAG, "exceptionCaught:" + info + ", " + bundle + ", " + throwable);
        if (info != null && ProgressHelper.getErrorType(bundle) == 1) {
            flags.put(info.getUniqueID(), false);
            transmitStatus.put(info.getUniqueID(), 0);
            Bundle b = new Bundle();
            b.putString("type", info.getUniqueID());
            b.putInt("state", 10);
            ProgressHelper.putBRResult(b, 2);
            callback.onPause(b);
        }
    }

    /**
     * 开始插件备份
     */
    @Override
    public void onStart(TransferData transferData, AbsPluginProcessor processor) {
        // Sets session, handler, taskManager and transferData, which the other methods use, so it
        // has to run before the plugin and message callbacks.
        Logger.d(TAG, "init, transferData = " + transferData.toString());
        CloneCacheUtils.releaseResources();
        // Registers connectListener and enables retry; showResult3, allCancel and the peer cancel
        // each undo both.
        ConnectManager.getInstance().addCallback(connectListener);
        ConnectManager.getInstance().setRetryEnabled(true);
        this.session = (BaseSendProcessor) processor;
        Bundle bundle = new Bundle();
        bundle.putInt("keep_screen_on_visibility", View.VISIBLE);
        bundle.putInt("subTitle_visibility", View.INVISIBLE);
        bundle.putInt("bottom_tip", R.string.keep_current_page_wlan_tip);
        bundle.putInt("bottom_tip_visibility", View.VISIBLE);
        bundle.putInt("speedTitle_visibility", View.GONE);
        bundle.putInt("transfer_broken_tips_visibility", View.GONE);
        callback.onComplete(bundle);

        String backupPath = session.getBackupConfig().getBackupRootPath();
        // paused holds whether both sides support 16384, and is also the two-decimal switch for
        // the percent display.
        paused = VersionUtils.bothSupport16384();
        Logger.d(TAG, "init, backupPath = " + backupPath + ", mSupportTransferRestoreSeparate = " + paused);
        taskManager = processor.getFilterChain();
        finished = false;
        this.transferData = transferData;
        handler = new SendHandler(this);

        HashMap<String, Integer> existFailedCountMap = new HashMap<String, Integer>();
        ArrayList<String> types = new ArrayList<String>();

        // Both maps are reset and refilled from selectTypes. Each type starts with flag false and
        // status -1, so isAllTransmitted stays false until every selected type reports. Media and
        // file types also get a zeroed ProgressData holding their total count.
        flags.clear();
        transmitStatus.clear();

        int selectedTypeSize = transferData.selectTypes.size();
        String type = null;
        for (int i = 0; i < selectedTypeSize; i++) {
            type = transferData.selectTypes.get(i);
            Logger.w(TAG, "init selected type = " + type);
            types.add(type);
            flags.put(type, false);
            transmitStatus.put(type, -1);
            if (ModuleTypeHelper.isMediaOrFileType(type)) {
                progressDataMap.put(type, new ProgressData(0, transferData.countByType.get(type)));
            }
        }

        // Copies countByType into existFailedCountMap, which startMelsaRen receives.
        Set<Entry<String, Integer>> typeTotalSize = transferData.countByType.entrySet();
        for (Entry<String, Integer> entry : typeTotalSize) {
            try {
                existFailedCountMap.put(entry.getKey(),
                        entry.getValue());
            } catch (Exception e) {
                Logger.failure(TAG, "type parseInt failed:" + entry.getKey());
            }
        }
        sendTransferInfo(transferData.selectTypes, transferData.selectedMedia);

        StatisticsUtils.addOp(new StatisticsUtils.OpFlow(
                265)
                .setIsKeyOp(true));
        StatisticsUtils.saveKey(session.getContext());

        WifiStatisticsManager.getInstance().reset();
        WifiStatisticsManager.getInstance().setTotalSize(this.transferData.totalSize / 1024);
        WifiStatisticsManager.startTransfer();
        // Plugins are started first; then the send processor's startMelsaRen gets the types,
        // counts and backup path. The switch decision below only takes effect once the peer sends
        // READY_FOR_SWITCH_TO_5G.
        startSelectedPlugin(this.transferData);
        ((MelsaRenSendProcessor) session).startMelsaRen(transferData, types, existFailedCountMap, backupPath);

        // Selections under 200 MiB (209,715,200 bytes) skip the switch unless the device is
        // special. 5G is kept only when the switch stays on, 5G is supported, and the total
        // exceeds the 160M threshold times 1024³; a threshold of 2 needs more than 2,147,483,648
        // bytes. Without sizeByType, both flags keep the values set here.
        useWifiApSwitch = WifiApUtils.getInstance().canSwitchAp();
        use5G = DebugFlags.isSupport5gSwitch()
                && CompatibleUtils.isMelsaRenSta5gSupported(session.getContext())
                && callback.isStopSpeedLimit();

        if (useWifiApSwitch) {
            Map<String, Long> sizeByType = transferData.sizeByType;
            if (sizeByType != null) {
                long totalSize = 0;
                for (long size : sizeByType.values()) {
                    totalSize += size;
                }
                if (totalSize < 200L * 1024L * 1024L
                        && !DeviceCapabilityUtils.isSpecialDevice()) {
                    useWifiApSwitch = false;
                    Logger.info(TAG, "init not need to switch 5G totalSize =" + totalSize);
                }

                if (useWifiApSwitch && use5G
                        && totalSize > DebugFlags.getSwitch160MThreshold() * 1024L * 1024L * 1024L
                        && !DeviceCapabilityUtils.isSpecialDevice()) {
                    use5G = true;
                    Logger.info(TAG, "init need to switch 5G-160M totalSize =" + totalSize);
                } else {
                    use5G = false;
                }
            }
        }

        // Fallback: after 120 seconds, retryRunnable forces step 3 whatever stage the startup has
        // reached, unless handler work was cleared first.
        handler.postDelayed(retryRunnable, 120 * 1000);
    }

    /**
     * 获取当前的开始步骤
     */
    public static int getStep(SendUIFilter sendUIFilter) {
        // Static accessors like this one let connectListener and SendHandler reach instance state.
        return sendUIFilter.startStep;
    }

    /**
     * 开始第二步初始化多用户
     */
    public static void startStepTwo(SendUIFilter sendUIFilter) {
        sendUIFilter.startMelsaRenStep2();

    }

    /**
     * 返回传输回调
     */
    public static TransferCallback getTransferControl(SendUIFilter sendUIFilter) {
        return sendUIFilter.callback;
    }

    public static TransferCallback getTransferHost(SendUIFilter sendUIFilter) {
        return sendUIFilter.callback;
    }

    /**
     * Static entry used by SendHandler and showResultDelay; it does exactly what showResult3 does.
     */
    public static void showResultNow(SendUIFilter sendUIFilter) {
        sendUIFilter.showResult3();

    }

    /**
     * Posted 5 seconds after the result; the latch in setInteractive makes it a no-op if the
     * activity already tore the connection down.
     */
    private void onSwitchTimeout() {
        setInteractive(true);
    }
}

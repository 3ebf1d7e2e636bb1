/*
 * Runs the receiving side of a transfer session. It turns filter chain callbacks and command
 * messages from the peer device into state Bundles for the TransferCallback UI, and it records
 * results and statistics. onStart must run first: it stores the context, session and TransferData,
 * seeds the per-type maps, sends command 19 and selects plugins through dispatchPlugins. Progress
 * then arrives through the RemainTimeManager listener and the plugin callbacks, which mark types
 * completed in pluginCompleted and record success in flags. Every ending goes through
 * scheduleShowResult, which uses the shared finished flag so that showResult runs once.
 */
package app.receive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.oplus.backup.sdk.v2.event.Event;
import com.oplus.backup.sdk.v2.event.MessageReceivedEvent;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.compat.app.WhiteListManagerCompat;
import com.oplus.backuprestore.compat.broadcast.BroadcastCompat;
import com.oplus.backuprestore.compat.codebook.CodeBookCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.media.MediaFileScanCompat;
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat;
import com.oplus.backuprestore.compat.os.LinearMotorVibratorCompat;
import com.oplus.backuprestore.compat.status.StatusManagerCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.backuprestore.compat.utils.OplusFreezeUtil;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.activity.NotificationManager;
import com.oplus.foundation.activity.viewmodel.MainTitle;
import com.oplus.foundation.activity.viewmodel.PercentTitle;
import com.oplus.foundation.activity.viewmodel.SubTitle;
import com.oplus.foundation.app.optimizer.AppOptimizeInfo;
import com.oplus.foundation.utils.Version;
import com.oplus.mtp.MTPManager;
import com.oplus.melsaren.connect.WifiAp;
import com.oplus.melsaren.db.MelsaRenDatabase;
import com.oplus.melsaren.file.pathconvert.PathMigrateCompat;
import com.oplus.melsaren.file.scan.entity.AppSizeBean;
import com.oplus.melsaren.filter.HWNoteHandleFilter;
import com.oplus.melsaren.filter.ProgressData;
import com.oplus.melsaren.msg.AppOptimizePolicy;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.FileMessage;
import com.oplus.melsaren.msg.MessageFactory;
import com.oplus.melsaren.rest.RestScreenManager;
import com.oplus.melsaren.statistics.PerformanceStatisticsManager;
import com.oplus.melsaren.statistics.wifiEvent.WifiStatisticsManager;
import com.oplus.melsaren.utils.StatisticsUtils;
import com.oplus.melsaren.workmanager.UpdateAppPathWorker;
import com.realme.backuprestore.R;

import app.backup.util.StatisticsHelper;
import app.backup.util.StorageSizeUtils;
import app.backup.util2.BackupContextHelper;
import app.backup.util2.CompatibleUtils;
import app.backup.util2.DeviceFlags;
import app.backup.util2.ModuleTypeHelper;
import app.backup.util2.SoftDataCache;
import app.backup.util2.VersionUtils;
import app.backup.util2.WakeLockManager;
import app.backup.util2.WeakReferenceHandler;
import app.clone.filter.DebugFlags;
import app.crypto.CryptoFileUtils;
import app.filter.AbstractSender;
import app.filter.FilterChain;
import app.json.JsonUtils;
import app.log.FileUtils2;
import app.log.Logger;
import app.log.SdkVersions;
import app.log.SizeFormatter;
import app.optimize.NewPhoneAppOptimizer;
import app.melsaren.MelsaRenHelper;
import app.remaintime.RemainTimeManager;
import app.restore2.ActionCommand;
import app.restore2.RestoreCommand;
import app.settingitem.SettingItemsRestoreManager;
import app.transfer.protocol.AppInfoCache;
import app.util.AppDisableManager;
import app.util.CloneCacheUtils;
import app.util.CompatCheckUtil;
import app.util.MelsaRenReceiveBreakRestoreUtils;
import app.util.SessionWriteUtils;
import melsaren.send.BaseSendProcessor;
import melsaren.statistics.PerformanceStatisticsCommand;
import plugin.process.AbsPluginProcessor;
import transfer.ProcessTaskManager;
import transfer.TransferCallback;
import transfer.TransferData;
import untar.UnTarFileTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as both a filter chain listener (the overridden on* callbacks) and the RemainTimeManager
 * progress listener. All UI output goes through transferCallback as Bundles keyed by strings such
 * as "state", "type" and "percent".
 */
public class ReceiveRestoreFilter extends AbstractMelsaRenUIFilter implements RemainTimeManager.ProgressListener {


    private static final String TAG = "MelsaRenReceiveUIFilter";
    /**
     * Per-type completion map. onStart sets every selected type to false; handlePluginEnd sets a
     * type to true, and so does onProgressChanged when a file item reaches its max count.
     * isAllCompleted reads this map.
     */
    public final HashMap<String, Boolean> pluginCompleted = new HashMap<>();
    /**
     * Holds the selected types for which isResumableType returns true, filled in onStart.
     * handlePluginEnd does not send command 31 for these types.
     */
    public final ArrayList<String> resumableTypes = new ArrayList<>();
    /**
     * Records each type whose command 1 has been handled, so a repeated command 1 for the same
     * type is dropped before any RestoreCommand is built.
     */
    public final CopyOnWriteArrayList<String> startedTypes = new CopyOnWriteArrayList<>();
    /**
     * Set by showResult in the success, cancel and finished-with-failures branches, but not in the
     * disconnect branch. It feeds the SUCCESS/CANCEL/FAILURE result sent to WifiStatisticsManager.
     */
    public boolean resultShown;
    /**
     * Once handleDisconnect sets this, sendCommand drops every outgoing command.
     */
    public boolean disconnected;
    /**
     * Parsed from the first argument of command 13. It picks the cancel texts and result type in
     * showResult, and when it is true together with transferCompleted, handleDisconnect does
     * nothing.
     */
    public boolean isBreakResume;
    public ArrayList<String> packageNames;
    public ArrayList<String> pluginTypes;
    public HashMap<String, Integer> countMap;
    /**
     * Sizes keyed by type. Command 29 also adds sizes for type "16" keyed by package name.
     * buildCostTimeTitle and onStart sum the values.
     */
    public ConcurrentHashMap<String, Long> sizeMap;
    public Context context;
    /**
     * Total transfer size. It comes from TransferData.totalSize when that is positive, otherwise
     * from the sum of sizeMap. It is multiplied by percent to estimate the bytes sent.
     */
    public long totalSize;
    /**
     * Last progress fraction, kept in [0, 0.9999] by onProgress. Command 22 and the cancel screen
     * read it.
     */
    public float percent;
    /**
     * Guard for stopWifiAp, read and written under the class lock, so the access point is torn
     * down once unless needRestoreAgain resets it.
     */
    public volatile boolean wifiApRestored;
    public volatile boolean isStopping = false;
    /**
     * Set by command 13, by handleDisconnect or by setFinished. After it is set,
     * onConnectionStateChanged ignores state changes and onProgress shows restoring text instead
     * of receiving text.
     */
    public boolean transferCompleted;
    public boolean use5G;
    public int fileCompletedCount;
    /**
     * Handed to the type "16" plugin in dispatchPlugins. onStart fills "app_packages" before it
     * calls dispatchPlugins, so the plugin receives the list.
     */
    public Bundle params = new Bundle();
    /**
     * Set in onStart from 5 GHz soft AP support. Command 20 acts only while this is true and
     * clears it, so a switch is handled once.
     */
    public boolean needSwitch5G;
    /**
     * Estimated sent bytes from command 22, computed as totalSize times a percentage. It starts at
     * 0; showResult hides resume texts only when it is negative. It is echoed to the peer in
     * command 33.
     */
    public long resumeCount;
    /**
     * Restore command for type "384" that arrived before the transfer finished. Command 13
     * performs it.
     */
    public RestoreCommand deferredStart;
    /**
     * Starts at -1 and is overwritten each time buildCostTimeTitle reads the elapsed transfer
     * time.
     */
    private long mCostTime;
    /**
     * Posts the delayed showResult and the reconnect timeout (what 2). onActivityCreated clears
     * all of its messages.
     */
    private Handler mHandler;

    public ReceiveRestoreFilter(TransferCallback callback) {
        super(callback);
        mCostTime = -1;
        // The handler is created here and not in onStart, so scheduleShowResult and
        // onConnectionStateChanged always find one unless it is later replaced.
        this.mHandler = new MessageHandler(this);
    }

    /**
     * Reports the final transfer numbers. Seconds come from the stored start time, the status code
     * is 200 on success and 300 otherwise, and free storage is reported in MiB. Example:
     * 5,368,709,120 bytes free / 1048576 gives "5120". StatisticsUtils.end is called last, after
     * every value has been added.
     */
    public static void uploadStatistics(boolean wasSuccess) {
        long startTime = StatisticsUtils.getTransferStartTime();
        long transferSeconds = (System.currentTimeMillis() - startTime) / 1000L;

        StatisticsUtils.setTransferRestoreTimeSecs(transferSeconds);
        StatisticsUtils.setTransferSpeedBytesPerSec((long) RemainTimeManager.getAvgSpeed());
        StatisticsUtils.setSuccess(wasSuccess);

        int statusCode = wasSuccess ? 200 : 300;

        StatisticsUtils.addOp(new StatisticsUtils.OpFlow(statusCode)
                .setTag("MelsaRenReceiveUIFilter")
                .setIsKeyOp(true));

        StatisticsUtils.putExtInfo("STORAGE_LEFT_AFTER_RESTORE", String.valueOf(StorageSizeUtils.getSdCardAvailableSize() / 1048576L));
        StatisticsUtils.putExtInfo("ENRTY_OF_PHONE_CLONE", MelsaRenHelper.getStartSource());
        StatisticsUtils.uploadAppDetails();

        StatisticsUtils.end();
    }

    /**
     * Maps a peer-side path onto the local root. In dispatchPlugins it rewrites
     * TransferData.transferId before the processor gets that path. Null or empty input comes back
     * as is.
     */
    public final String resolveStoragePath(String originalPath) {
        if (TextUtils.isEmpty(originalPath)) {
            return originalPath;
        }

        // indexOf returns -1 when "MelsaRen" is absent, so the marker becomes 7, which fails the
        // check below and keeps the path unchanged. When the name is present, the marker lands
        // just past its 8 characters. Example: "/x/MelsaRen/a" gives 11, and the tail "/a" is
        // appended to the internal root.
        int clonePathMarker = originalPath.indexOf("MelsaRen") + "MelsaRen".length();
        int pathLength = originalPath.length();

        // Both checks are needed. The first rejects the "not found" case, and the second keeps a
        // path that ends exactly at the marker unchanged, because substring would otherwise append
        // nothing.
        if (clonePathMarker >= "MelsaRen".length() && pathLength > clonePathMarker) {
            return PathConstants.INSTANCE.getInternalMelsaRenRootPathValue()
                    + originalPath.substring(clonePathMarker, pathLength);
        }

        return originalPath;
    }

    /**
     * Runs on a new thread and reads the context field, so it only works after onStart. The flag
     * that onStart sets is cleared after the job runs, so the no-media step is not repeated.
     */
    public final void runBackgroundTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloneCacheUtils.createWxNoMediaIfNeed(context);
                CloneCacheUtils.setCreateWxNoMediaJobFlag(context, false);
            }
        }).start();
    }

    /**
     * Cleanup runs off the calling thread. Only a result that clears everything wipes the unTar
     * records, the saved break-restore data, the local root folder with its encryption keys, and
     * the session system files. App data cache cleanup runs in every case, passing the cancel
     * flag.
     */
    public final void cleanupAfterResult(final boolean success, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Logger.info(TAG, "showResult clearAllReceiveRestoreData");
                    MelsaRenDatabase.Companion.getInstance().unTarEntityDao().deleteAll();
                    MelsaRenReceiveBreakRestoreUtils.clearRestoreData(context);
                    String rootPath = PathConstants.INSTANCE.getInternalMelsaRenRootPathValue();
                    // The root folder and the keys are deleted only when a root path is
                    // configured, which keeps an empty path from reaching the delete call.
                    if (!TextUtils.isEmpty(rootPath)) {
                        Logger.d(TAG, "showResult deleteFileOrFolder: " + rootPath);
                        FileUtils2.deleteFileOrFolderBasic(new File(rootPath));
                        CryptoFileUtils.clearEncryptKeys(context);
                    }
                    SessionWriteUtils.clearAllSystemFiles();
                }
                CloneCacheUtils.cleanAppDataCache(context, canGoBack);
            }
        }).start();
    }

    /**
     * Side effect: this stores the elapsed time in mCostTime. The summed received size is only
     * logged; the subtitle shows totalSize together with the cost time.
     */
    public final SubTitle buildCostTimeTitle(Context context) {
        SubTitle subTitle = new SubTitle();
        mCostTime = RemainTimeManager.getTransferElapsedTime();
        Logger.debug(TAG, "getAllCostTimeString, mCostTime: " + mCostTime);

        long transferredSize = 0L;
        if (sizeMap != null && sizeMap.size() > 0) {
            for (Long value : sizeMap.values()) {
                transferredSize += value;
            }
        }

        Logger.debug(TAG,
                "getAllCostTimeString transfer size,receiveSizeStr=" + SizeFormatter.formatSizeDefault(context, transferredSize) +
                        ",sendSizeStr =" + SizeFormatter.formatSizeDefault(context, totalSize));

        subTitle.setFormatResId(R.string.recevie_data_cost_time);
        subTitle.setTime(mCostTime);
        subTitle.setSize(totalSize);

        return subTitle;
    }

    /**
     * Joins the keys whose flag is false, each followed by "_", in the map's iteration order.
     * Example: flags {"2"=true, "8"=false} gives "8_". It is uploaded as RESTORE_FAILED_IDS by
     * showResult.
     */
    public final String getFailedPluginIds() {
        StringBuilder result = new StringBuilder();
        Set<Map.Entry<String, Boolean>> entries = flags.entrySet();
        for (Map.Entry<String, Boolean> entry : entries) {
            if (!entry.getValue()) {
                result.append(entry.getKey()).append("_");
            }
        }
        return result.toString();
    }

    /**
     * Builds the parameters for the file plugin from the media and file types among the selected
     * types. Example: selected ["A","B"] where only "B" passes isMediaOrFileType and counts "B"=12
     * gives select_file_types ["B"] and a JSON map of "B" to progress 0 of 12. It returns null
     * when nothing matches, so dispatchPlugins then skips the file plugin.
     */
    public final Bundle buildFileTypeBundle(TransferData transferData) {
        if (transferData.selectTypes == null) {
            return null;
        }

        ArrayList<String> fileTypes = new ArrayList<>();
        HashMap<String, ProgressData> fileCountMap = new HashMap<>();

        for (int i = 0; i < transferData.selectTypes.size(); i++) {
            String typeId = transferData.selectTypes.get(i);
            if (ModuleTypeHelper.isMediaOrFileType(typeId)) {
                fileTypes.add(typeId);
                int totalCount = transferData.countByType.get(typeId);
                ProgressData progress = new ProgressData(0, totalCount);
                fileCountMap.put(typeId, progress);
            }
        }

        if (fileTypes.size() > 0) {
            Bundle bundle = new Bundle();
            String[] typeArray = fileTypes.toArray(new String[fileTypes.size()]);
            bundle.putStringArray("select_file_types", typeArray);
            String jsonData = gson.toJson(fileCountMap);
            bundle.putString("select_file_count", jsonData);
            // compressed is set by onStart: true when TransferData.totalSize was not positive.
            bundle.putBoolean("break_resume_flag", transferData.compressed);
            return bundle;
        }

        return null;
    }

    /**
     * The compat check is enabled only when countMap has a key "16". A null countMap disables it.
     */
    public final void initCompatCheck() {
        boolean hasAppType = false;
        if (countMap != null && countMap.containsKey(String.valueOf(16))) {
            hasAppType = true;
        }

        Logger.debug(TAG, "initCompatCheck, needCompatCheck " + hasAppType);
        CompatCheckUtil.init(context, hasAppType);
    }

    /**
     * A cancel makes this true at once. Otherwise every type in pluginTypes must be true in
     * pluginCompleted. Example: types ["2","8"] with "8" still false returns false and logs "8".
     */
    public final boolean isAllCompleted() {
        if (canGoBack) {
            return true;
        } else {
            Iterator<String> iterator = pluginTypes.iterator();
            while (iterator.hasNext()) {
                String type = iterator.next();
                Boolean completed = pluginCompleted.get(type);
                if (!completed) {
                    Logger.debug(TAG, "isAllCompleted, false : " + type);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns false on the first type recorded as failed. An empty flags map counts as all
     * successful.
     */
    public final boolean isAllPluginSuccessful() {
        Set<Map.Entry<String, Boolean>> entries = flags.entrySet();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            boolean succeeded = (Boolean) entry.getValue();
            if (!succeeded) {
                Logger.d(TAG, "isAllPluginSuccessful  return false entry.key = " + (String) entry.getKey());
                return false;
            }
        }
        return true;
    }

    /**
     * Final per-type state. An error message gives 10; otherwise completed equal to max with
     * success gives 4, a cancel gives 8, and anything else gives 10. Missing counts default to -1,
     * so a successful bundle without counts traces to -1 == -1 and state 4. Command 27 and
     * onException store a result of 2 through putBRResult, and success here requires getBRResult
     * to return 1.
     */
    public final void handlePluginEnd(String type, Bundle bundle, Context context) {
        int maxCount = bundle.getInt("max_count", -1);
        int completedCount = bundle.getInt("completed_count", -1);

        boolean success = ProgressHelper.getBRResult(bundle, 2) == 1;
        Logger.debug("MelsaRenReceiveUIFilter", "pluginEndInner, id = " + type + ", completedCount = " + completedCount + ", maxCount = " + maxCount + ", success = " + success);

        // The type is marked completed even on failure, so isAllCompleted can finish. flags then
        // takes the result, and a non-empty error message overrides it with false below.
        this.pluginCompleted.put(type, true);
        this.flags.put(type, success);
        Bundle pluginBundle = new Bundle();
        pluginBundle.putString("type", type);
        pluginBundle.putInt("completedCount", completedCount);
        pluginBundle.putInt("maxCount", maxCount);
        String errorMsg = bundle.getString("error_message", null);

        if (!TextUtils.isEmpty(errorMsg)) {
            this.flags.put(type, false);
            pluginBundle.putInt("state", 10);
        } else if (completedCount == maxCount && success) {
            Logger.debug("MelsaRenReceiveUIFilter", "pluginEndIInner , set to DataItem.STATE_RESTORE_COMPLETE");
            pluginBundle.putInt("state", 4);
        } else if (this.canGoBack) {
            Logger.debug("MelsaRenReceiveUIFilter", "pluginEndIInner , set to DataItem.STATE_CANCEL");
            pluginBundle.putInt("state", 8);
        } else {
            Logger.debug("MelsaRenReceiveUIFilter", "pluginEndIInner , set to DataItem.STATE_FAILURE");
            pluginBundle.putInt("state", 10);
        }

        // For type "16" the subtitle depends only on the counts, not on the success flag.
        if (String.valueOf(16).equals(type)) {
            if (maxCount == completedCount) {
                pluginBundle.putParcelable("subTitle", new SubTitle(R.string.state_restore_complete));
            } else {
                pluginBundle.putParcelable("subTitle", new SubTitle(R.string.phone_clone_app_restore_fail));
            }
        }

        Logger.debug("MelsaRenReceiveUIFilter", "pluginEndInner :" + type + " " + completedCount + "," + maxCount + ", mIsDisconnected " + this.disconnected + ". mIsUserCancel " + this.canGoBack + ", success " + success);
        this.transferCallback.onPause(pluginBundle);

        // Command 31 goes out only for successful types outside resumableTypes; type "384" is
        // never reported here.
        if (!this.resumableTypes.contains(type) && success) {
            sendCommand(31, "phone_clone_break_resume_plugin_type_" + type);
        }

        RemainTimeManager.setCommonTypeFinish(type, 1, this.canGoBack);

        // A failed type stays in the saved break-restore types; only success removes it.
        if (success) {
            MelsaRenReceiveBreakRestoreUtils.removeRestorePluginType(context, type);
        } else {
            Logger.w("MelsaRenReceiveUIFilter", "pluginEndInner plugin failed, do not removeRestorePluginType:" + type);
        }
    }

    /**
     * Each type count is sent as a Bundle with "type" and "maxCount" through onError. A null map
     * sends nothing.
     */
    public final void refreshCount(HashMap<String, Integer> countByType) {
        Logger.debug(TAG, "refreshCount:" + countByType);
        if (countByType != null) {
            Set<Map.Entry<String, Integer>> entries = countByType.entrySet();
            for (Map.Entry<String, Integer> entry : entries) {
                Bundle countBundle = new Bundle();
                countBundle.putString("type", entry.getKey());
                countBundle.putInt("maxCount", entry.getValue());

                transferCallback.onError(countBundle);
            }
        }
    }

    /**
     * Wraps the arguments into an array command. Nothing is sent once handleDisconnect has set
     * disconnected.
     */
    public final void sendCommand(int code, String... args) {
        if (!disconnected) {
            session.sendMessage(MessageFactory.INSTANCE.createArrayCommand(code, args));
        }
    }

    /**
     * Picks the plugins to run from the session's plugin list. A parent plugin is kept when its
     * type is selected and its package is installed; type "16" also gets params. Parent "560" is
     * kept whenever buildFileTypeBundle returns a bundle, whether or not "560" itself was
     * selected. A child plugin is kept only when no app list was chosen, its parent type is
     * selected and its package is installed.
     */
    public final void dispatchPlugins(AbsPluginProcessor absPluginProcessor, TransferData transferData) {
        List<PluginInfo> plugins = session.getPluginInfoList();
        ArrayList<String> selectTypes = transferData.selectTypes;
        ArrayList<String> selectedApps = transferData.selectedApps;
        HashMap<String, PluginInfo> validPlugins = new HashMap<>();
        List<PluginInfo> fileCandidates = new ArrayList<>();

        for (PluginInfo plugin : plugins) {
            String pluginId = plugin.getUniqueID();

            if (plugin.isParent()) {
                if (selectTypes != null && selectTypes.contains(pluginId)) {
                    if (String.valueOf(16).equals(pluginId)) {
                        plugin.setParams(this.params);
                    }
                    String packageName = plugin.getPackageName();
                    if (PackageManagerCompat.getInstance().isPackageInstalled(packageName)) {
                        validPlugins.put(pluginId, plugin);
                    }
                }

                if (String.valueOf(560).equals(pluginId)) {
                    Bundle fileBundle = buildFileTypeBundle(transferData);
                    if (fileBundle != null) {
                        plugin.setParams(fileBundle);
                        validPlugins.put(pluginId, plugin);
                        fileCandidates.add(plugin);
                    }
                }
            } else {
                if (selectedApps == null && selectTypes != null && selectTypes.contains(plugin.getParentID())) {
                    String packageName = plugin.getPackageName();
                    if (PackageManagerCompat.getInstance().isPackageInstalled(packageName)) {
                        validPlugins.put(pluginId, plugin);
                    }
                }
            }
        }

        // transferId is rewritten in place. onStart later saves this resolved path with
        // setRestorePath.
        transferData.transferId = resolveStoragePath(transferData.transferId);
        absPluginProcessor.setRootPath(transferData.transferId);
        absPluginProcessor.setSelectedPlugins(true, validPlugins);

        Set<String> pluginIds = validPlugins.keySet();
        PathMigrateCompat.init(pluginIds);

        // File plugins are started here directly, after the processor has received the full
        // selection.
        startFilePlugins(fileCandidates, absPluginProcessor);

        // Command 25 reports 5 GHz capability: "1","1" when 160 MHz soft AP is supported and the
        // enhanced debug mode is on, "1","0" for other 5 GHz-capable devices, and "0" otherwise.
        if (WifiManagerCompat.getInstance().isSoftAp5GHzSupported()) {
            boolean supportsHighFreqBandwidth = CompatibleUtils.isSupport5g160MSoftAp(context);

            if (supportsHighFreqBandwidth && DebugFlags.isEnhancedModeEnabled()) {
                this.sendCommand(25, "1", "1");
            } else {
                this.sendCommand(25, "1", "0");
            }
        } else {
            this.sendCommand(25, "0");
        }

        Logger.debug("MelsaRenReceiveUIFilter", "sendMessage READY_FOR_SWITCH_TO_5G");
    }

    /**
     * Called from the MessageHandler after the reconnect timeout. disconnected is set first so no
     * command goes out during teardown. Nothing else happens when the transfer already completed
     * as a break resume, or before onStart has set a context.
     */
    public final void handleDisconnect(boolean isTimeout) {
        disconnected = true;
        if (!(transferCompleted && isBreakResume) && null != this.context) {
            // showResult takes its disconnect branch only when title equals "wifi_disconnect". An
            // earlier non-null title is kept.
            if (null == title) {
                title = "wifi_disconnect";
            }
            WifiStatisticsManager.getInstance().recordEvent(221);
            StatisticsUtils.addOp(new StatisticsUtils.OpFlow(221).setIsKeyOp(true).setTag(TAG + (isTimeout ? " reconnect timeout" : " handleOnDisconnected")));
            // Setting transferCompleted here makes onConnectionStateChanged ignore later state
            // changes before the session stops.
            this.transferCompleted = true;
            session.stopSession();
            scheduleShowResult();
        }
    }

    /**
     * Builds the final screen and then tears the transfer down. resultType is 0 for full success,
     * 3 for a cancel (4 on break resume), 5 for a disconnect and 6 for an end with some failed
     * types; a cancel is checked before a disconnect. The statistics, broadcast, access point
     * shutdown and background cleanup follow the onComplete call.
     */
    public final void showResult() {
        this.transferCallback.onResult(0, false);

        MTPManager.getInstance().release();
        StatusManagerCompat.getInstance().setChangeoverStatus("0");
        Context currentContext = this.context;

        Bundle bundle = new Bundle();

        boolean allPluginsSuccess = isAllPluginSuccessful();
        boolean allCompleted = isAllCompleted();
        boolean wasDisconnected = title != null && title.equals("wifi_disconnect");

        Logger.info(TAG, "showResult, isAllPluginSuccessful = " + allPluginsSuccess
                + ", isAllCompleted = " + allCompleted + ", mIsUserCancel:" + this.canGoBack
                + ", isWifiDisconnect:" + wasDisconnected);

        MainTitle mainTitle = new MainTitle();
        SubTitle subTitle = new SubTitle();
        boolean shouldClearAllData = false;
        int resultType = 0;

        if (allPluginsSuccess) {
            mainTitle.setFormatResId(R.string.transfer_complete);
            subTitle = buildCostTimeTitle(currentContext);
            bundle.putInt("percent_visibility", View.INVISIBLE);
            bundle.putInt("mainTitle_visibility", View.INVISIBLE);
            bundle.putInt("stop_button_text", R.string.btn_completed);
            bundle.putBoolean("is_success", true);
            bundle.putInt("subTitle_visibility", View.GONE);
            PercentTitle percentTitle = new PercentTitle(String.format(Locale.getDefault(), "%d", 100));
            bundle.putParcelable("percent", percentTitle);
            resultShown = true;
            runBackgroundTasks();
            shouldClearAllData = true;
        } else {
            // 用户主动取消
            if (canGoBack) {
                // A negative resumeCount hides the resume hint. With the default of 0 the hint and
                // the percent title are shown.
                if (resumeCount < 0) {
                    bundle.putInt("subTitle_visibility", View.GONE);
                } else {
                    bundle.putInt("subTitle_visibility", View.VISIBLE);
                    mainTitle.setPercent(percent);
                    PercentTitle percentTitle = new PercentTitle();
                    if (!isBreakResume) {
                        percentTitle.setFormatResId(R.string.phone_clone_stopped);
                        subTitle.setFormatResId(R.string.same_phone_receive_continue_tip);
                    } else {
                        percentTitle.setFormatResId(R.string.restore_break);
                        subTitle.setFormatResId(R.string.restore_continue_tip);
                    }
                    bundle.putInt("unit_text_visibility", View.INVISIBLE);
                    bundle.putParcelable("percent", percentTitle);
                }

                // Example: a cancel after command 13 set isBreakResume gives 4, with the
                // restore_break texts.
                resultType = isBreakResume ? 4 : 3;
                bundle.putInt("bottom_button_visibility", View.GONE);
                bundle.putInt("bottom_double_button_visibility", View.VISIBLE);
                bundle.putInt("percent_visibility", View.VISIBLE);
                bundle.putInt("mainTitle_visibility", View.VISIBLE);
                bundle.putInt("stop_button_text", R.string.btn_completed);
                resultShown = true;
                runBackgroundTasks();
            } else if (wasDisconnected) {
                // 数据传输了部分，但没传输完成，对方中断
                mainTitle.setFormatResId(R.string.phone_clone_failed_reason_connect_fail);

                if (resumeCount < 0) {
                    bundle.putInt("subTitle_visibility", View.GONE);
                } else {
                    bundle.putInt("subTitle_visibility", View.VISIBLE);
                    subTitle.setFormatResId(R.string.same_phone_receive_continue_tip);
                }
                resultType = 5;
                bundle.putInt("percent_visibility", View.VISIBLE);
                bundle.putInt("mainTitle_visibility", View.VISIBLE);
                bundle.putInt("stop_button_text", R.string.phone_clone_retry_btn);
                bundle.putBoolean("is_success", false);
                bundle.putBoolean("is_disconnected", true);
                bundle.putInt("bottom_button_visibility", View.GONE);
                bundle.putInt("bottom_double_button_visibility", View.VISIBLE);

                // The cancel state 8 is sent separately through onCancel so the item list can
                // update, in addition to the result Bundle.
                Bundle cancelBundle = new Bundle();
                cancelBundle.putInt("state", 8);
                transferCallback.onCancel(cancelBundle);
                StatisticsHelper.addEvent(currentContext, "phone_clone_new_phone_show_disconnect_result");
                runBackgroundTasks();
            } else {
                // Finished, but some types failed. The screen still shows completion at 100%,
                // while the failed ids go to statistics and the data is cleared like a success.
                mainTitle.setFormatResId(R.string.transfer_complete);
                subTitle = buildCostTimeTitle(currentContext);
                bundle.putInt("percent_visibility", View.INVISIBLE);
                bundle.putInt("mainTitle_visibility", View.INVISIBLE);
                resultShown = true;
                bundle.putInt("stop_button_text", R.string.btn_completed);
                bundle.putBoolean("is_success", true);
                bundle.putInt("subTitle_visibility", View.GONE);
                PercentTitle percentTitle = new PercentTitle(String.format(Locale.getDefault(), "%d", 100));
                bundle.putParcelable("percent", percentTitle);
                StatisticsUtils.addOp(new StatisticsUtils.OpFlow(220).setIsKeyOp(true));
                StatisticsUtils.putExtInfo("RESTORE_FAILED_IDS", getFailedPluginIds());
                resultType = 6;
                shouldClearAllData = true;
            }
        }

        // Example: totalSize 1000 and resumeCount 400 shows 400 complete and 600 remaining. Break
        // resumes and full successes never show these tips.
        if (!allPluginsSuccess && !isBreakResume && resumeCount >= 0) {
            bundle.putInt("transfer_broken_tips_visibility", View.VISIBLE);
            bundle.putLong("transfer_broken_complete_count", resumeCount);
            bundle.putLong("transfer_broken_remain_count", totalSize - resumeCount);
        }

        bundle.putInt("result_state", resultType);
        bundle.putParcelable("mainTitle", mainTitle);
        bundle.putParcelable("subTitle", subTitle);
        bundle.putInt("stop_button_text_enable", 1);
        Logger.info(TAG, "showResult,  isCleanAllReceiveRestoreData = " + shouldClearAllData);
        bundle.putInt("speedTitle_visibility", View.GONE);
        bundle.putInt("bottom_tip_visibility", View.GONE);
        bundle.putInt("restore_loading_visibility", View.GONE);
        bundle.putInt("in_process", 0);
        bundle.putInt("is_cancel", this.canGoBack ? 1 : 0);
        bundle.putInt("keep_screen_on_visibility", View.GONE);
        transferCallback.onComplete(bundle);

        cleanupAfterResult(shouldClearAllData, currentContext);
        // && binds before ||, so a break resume always counts as success. Otherwise resultShown
        // must be set without a cancel. Example: a user cancel sets resultShown but also
        // canGoBack, giving 0 and CANCEL_TRANSFERRED; the disconnect branch never sets
        // resultShown, giving FAILURE_TRANSFERRED.
        int isSuccess;
        if (this.isBreakResume || this.resultShown && !this.canGoBack) {
            isSuccess = 1;
        } else {
            isSuccess = 0;
        }
        WifiStatisticsManager.getInstance().setTransferResult(isSuccess != 0 ? "SUCCESS_TRANSFERRED" :
                this.canGoBack ? "CANCEL_TRANSFERRED" : "FAILURE_TRANSFERRED");
        WifiStatisticsManager.uploadTransferResult();
        RemainTimeManager.uploadStatisticsData();

        Version pairedVersion = VersionUtils.getPairedVersion();
        Bundle broadcastBundle = new Bundle();
        broadcastBundle.putInt("scene", 2);
        BroadcastCompat.getInstance().sendRestoreEndBroadcast(pairedVersion.toBundle(), broadcastBundle);

        uploadStatistics(allPluginsSuccess);
        RemainTimeManager.reset();

        Object cachedData = SoftDataCache.instance.getData("has_third_backup_app_data");
        // A missing cache entry concatenates to the text "null", which is reported as "false".
        String backupAppDataStatus = "" + cachedData;
        String hasThirdBackupAppData = "null".equals(backupAppDataStatus) ? "false" : backupAppDataStatus;

        HashMap<String, String> statisticsMap = new HashMap<>();
        statisticsMap.put("ingoing_brand", VersionUtils.getPairedVersion().getSerialNumber());
        statisticsMap.put("ingoing_model", VersionUtils.getPairedVersion().getModel());
        statisticsMap.put("has_third_backup_app_data", hasThirdBackupAppData);
        StatisticsHelper.addEventWithData(currentContext, "ingoing", statisticsMap);

        WifiAp.getInstance().setNeedRestartAp(false);
        // needRestoreAgain is true, so the once-only guard in stopWifiAp is reset and the access
        // point is destroyed even if an earlier call already did it.
        stopWifiAp(true, true);
        SettingItemsRestoreManager.getInstance().reset();

        LinearMotorVibratorCompat.getInstance().vibrate();

        // This thread reads the context field, so the field must still point to the onStart
        // context when showResult runs.
        new Thread() {
            @Override
            public void run() {
                WakeLockManager.getInstance(context).releaseWakeLocks();
                MediaFileScanCompat.getInstance().notifyScanState(4);
                CloneCacheUtils.setScanAllFlag(context, false);
                UnTarFileTaskManager.getInstance().forceStop();
                Logger.debug(TAG, "showResult , start delay UpdateAppSeInfoWorker");
                UpdateAppPathWorker.cancelAllWork();
                UpdateAppPathWorker.scheduleWork(1);
                AppDisableManager.INSTANCE.uninstallDisablePkgIfNecessary();
                WhiteListManagerCompat.getInstance().removeFromWhiteList(BackupRestoreApplication.getGlobalContext().getPackageName());
                ProcessTaskManager.getInstance().removeTasksByType(context, 8);
                HWNoteHandleFilter.INSTANCE.finishParsing();
                NotificationManager.INSTANCE.setRestoringSystemUI(false);
            }
        }.start();

        VersionUtils.setPairedPkgName(null);
        CodeBookCompat.getInstance().destroy();

        // The context is refreshed only when both device checks shown here hold.
        if (!DeviceUtilCompat.getInstance().isOplusOsAtLeast() && DeviceFlags.isOxygenOs()) {
            BackupContextHelper.refreshContext(context);
        }

        // 新机接收结束，关闭后台保活通道
        OplusFreezeUtil.setKeepAlive(BackupRestoreApplication.getGlobalContext(), false);
        NewPhoneAppOptimizer.uploadInstalledOptimizeInfo();

        PerformanceStatisticsManager.finishUploadPerformanceData();
    }

    /**
     * The class-level lock makes the check and set of finished atomic, so only the first caller
     * posts showResult; later calls are logged and skipped. finished is set before the handler
     * check, and it also stops onProgress from updating the screen. showResult runs 5000 ms later
     * on the handler.
     */
    public final void scheduleShowResult() {
        Handler handler = mHandler;
        synchronized (ReceiveRestoreFilter.class) {
            if (finished) {
                Logger.info(TAG, "showResult, already end, skip");
                return;
            } else {
                finished = true;
            }
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "showResultDelay showResult()");
                    showResult();
                }
            }, 5000L);
        } else {
            Logger.w(TAG, "showResultDelay mHandler is null, ignore");
        }
    }

    /**
     * Prepares and starts each file plugin. A failed prepare is logged and the plugin is still
     * started; null entries are skipped. The parameter named session is the processor passed in,
     * not the field.
     */
    public final void startFilePlugins(List<PluginInfo> filePlugins, AbsPluginProcessor session) {
        FilterChain filterChain = session.getFilterChain();
        for (PluginInfo plugin : filePlugins) {
            if (plugin == null) {
                continue;
            }
            Logger.info(TAG, "startFilePlugin, filePlugin = " + plugin.getUniqueID());
            try {
                filterChain.preparePlugin(plugin, session.getContext());
            } catch (Exception e) {
                Logger.w(TAG, "startFilePlugin exception :" + e.getMessage());
            }
            session.startPlugin(plugin);
        }
    }

    /**
     * The guard is read and set under the class lock, but the connection close and access point
     * destroy run outside it. When needRestoreAgain is false, a second call is skipped, as in
     * setInteractive after showResult has already run.
     */
    public void stopWifiAp(boolean needRestoreState, boolean needRestoreAgain) {
        Logger.debug(TAG, "stopWifiAp , needRestoreState " + needRestoreState + ", needRestoreAgain :" + needRestoreAgain);
        synchronized (ReceiveRestoreFilter.class) {
            if (needRestoreAgain) {
                this.wifiApRestored = false;
            }
            if (this.wifiApRestored) {
                Logger.info(TAG, "stopAndRestoreWifiAp, already restore, skip");
                return;
            }
            this.wifiApRestored = true;
        }
        session.closeConnection();
        WifiAp.getInstance().destroy(needRestoreState, needRestoreAgain);
    }

    /**
     * Only the first cancel sets canGoBack and tells the peer with command 26 "true". It is sent
     * through the session directly, not through sendCommand, so the disconnected check does not
     * apply. super is called on every cancel.
     */
    @Override
    public void onAllCancel(FilterChain.FilterDispatcher dispatcher, Context context) throws Exception {
        Logger.debug(TAG, "allCancel mIsUserCancel =" + canGoBack);
        if (!canGoBack) {
            canGoBack = true;
            if (session != null) {
                session.sendMessage(MessageFactory.INSTANCE.createArrayCommand(26, new String[]{String.valueOf(true)}));
                Logger.debug(TAG, "sendUserCancel");
            }
        }
        Logger.debug(TAG, "allCancel");
        super.onAllCancel(dispatcher, context);
    }

    @Override
    public void onProgress(FilterChain.FilterDispatcher dispatcher, int completedCount, int maxCount, Context context) throws Exception {
        super.onProgress(dispatcher, completedCount, maxCount, context);
        if (this.transferCallback != null) {
            transferCallback.onProgress(completedCount, maxCount);
        }
    }

    /**
     * Drives the reconnect timeout. State 3 schedules what 2 after 120000 ms unless one is
     * pending, so repeated reconnect states do not push the deadline back. State 1 clears the
     * pending timeout and reports use5G as false through onResult. After transferCompleted,
     * changes are ignored.
     */
    @Override
    public void onConnectionStateChanged(FilterChain.FilterDispatcher dispatcher, int state, Map<String, Object> params, Context context) throws Exception {
        super.onConnectionStateChanged(dispatcher, state, params, context);
        if (transferCompleted) {
            Logger.info(TAG, "connectionStateChanged, transfer complete, return");
            return;
        }
        Logger.debug(TAG, "connectionStateChanged, state = " + state);
        Handler temp = mHandler;
        if (temp != null) {
            // 3: reconnecting, 2: reconnect failure message
            if (state == 3 && !temp.hasMessages(2)) {
                temp.sendEmptyMessageDelayed(2, 120000L);
            }
            if (state == 1) {
                use5G = false;
                transferCallback.onResult(0, false);
                temp.removeMessages(2);
            }
        }
    }

    /**
     * A starting plugin is shown with state 5 for type "16" and state 2 for any other type.
     * RemainTimeManager gets the start time for the type's estimate.
     */
    @Override
    public void onPluginStart(FilterChain.FilterDispatcher dispatcher, PluginInfo plugin, Bundle params, Context context) throws Exception {
        super.onPluginStart(dispatcher, plugin, params, context);
        Bundle pluginBundle = new Bundle();
        pluginBundle.putString("type", plugin.getUniqueID());
        if (String.valueOf(16).equals(plugin.getUniqueID())) {
            pluginBundle.putInt("state", 5);
        } else {
            pluginBundle.putInt("state", 2);
        }
        transferCallback.onFinish(pluginBundle);
        RemainTimeManager.setTypeStartTime(plugin.getUniqueID());
    }

    /**
     * RemainTimeManager progress tick, ignored once finished is set. percent is clamped, so the
     * screen never reaches 100 before command 13 sets it. Example: 0.4567 shows "45", or "45.67"
     * when paused is true; 1.2 becomes 0.9999 and shows "99".
     */
    @Override
    public void onProgress(long remainTime, float percent) {
        if (!finished) {
            Bundle bundle = new Bundle();
            MainTitle mainTitle = new MainTitle();
            SubTitle subTitle = new SubTitle();
            if (percent <= 0.0f) {
                this.percent = 0.0f;
            } else {
                this.percent = Math.min(percent, 0.9999f);
            }
            String strPer;
            if (paused) {
                strPer = String.format(Locale.getDefault(), "%.2f", this.percent * 100);
            } else {
                strPer = String.format(Locale.getDefault(), "%d", (int) (this.percent * 100));
            }
            float normalSpeed = RemainTimeManager.getCurWirelessSpeed();
            float mtpSpeed = RemainTimeManager.getMtpSpeed();
            int bottomTipRes = R.string.keep_current_page_tip;
            // After command 13 only the restore progress is shown and nothing is sent to the peer.
            // The speed title is hidden.
            if (transferCompleted) {
                mainTitle.setFormatResId(R.string.receive_complete_restoring);
                subTitle.setFormatResId(R.string.estimate_remaining);
                subTitle.setTime(remainTime);

                bundle.putInt("percent_visibility", View.VISIBLE);
                PercentTitle percentTitle = new PercentTitle(strPer);
                bundle.putParcelable("percent", percentTitle);
                bundle.putInt("speedTitle_visibility", View.GONE);
            } else {
                // Example: totalSize 2,000,000 at percent 0.25 gives 500,000 as the sent size
                // estimate in command 21.
                long sendedSize = (long) (totalSize * this.percent);
                Logger.debug(TAG, "onTimeTick, percent:" + this.percent + " ,remainTime:" + remainTime +
                        " ,avgSpeed:" + (RemainTimeManager.getAvgSpeed() / 1048576.0F) +
                        " ,currentSpeed:" + (RemainTimeManager.getWirelessAndMtpSpeedSum() / 1048576.0F));

                mainTitle.setFormatResId(R.string.phone_clone_restore_data_receiving);
                subTitle.setFormatResId(R.string.estimate_remaining);
                subTitle.setTime(remainTime);
                bottomTipRes = R.string.keep_current_page_ap_tip;

                PercentTitle percentTitle = new PercentTitle(strPer);
                bundle.putParcelable("percent", percentTitle);
                bundle.putInt("percent_visibility", View.VISIBLE);
                bundle.putInt("speedTitle_visibility", View.VISIBLE);
                // Notify the sender side to update progress
                BaseSendProcessor sendSession = session;
                sendSession.sendMessage(MessageFactory.INSTANCE.createArrayCommand(21, new String[]{
                        String.valueOf(remainTime), SizeFormatter.formatPercent(this.percent * 100, paused),
                        String.valueOf(sendedSize), String.valueOf(normalSpeed),
                        String.valueOf(mtpSpeed)}));
            }

            bundle.putInt("subTitle_visibility", View.VISIBLE);
            bundle.putParcelable("mainTitle", mainTitle);
            bundle.putParcelable("subTitle", subTitle);
            bundle.putFloat("normal_speed_title", normalSpeed);
            bundle.putFloat("mtp_speed_title", mtpSpeed);
            bundle.putInt("bottom_tip_visibility", View.VISIBLE);

            bundle.putInt("bottom_tip", bottomTipRes);

            transferCallback.onComplete(bundle);

            // The tracker receives an integer percent, while the rest screen receives the
            // unrounded value.
            PerformanceStatisticsManager.setProgress((int) (this.percent * 100));
            RestScreenManager.getInstance().setProgress(this.percent * 100);
        }
    }

    /**
     * Tears down, as its log says "finish()". All pending handler messages are removed, so a
     * queued showResult or reconnect timeout cannot fire after this; wake locks, the filter chain
     * and RemainTimeManager are released.
     */
    @Override
    public void onActivityCreated(Activity activity) {
        Logger.info(TAG, "finish()");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        WakeLockManager.getInstance(activity).releaseWakeLocks();
        FilterChain filterChain = session.getFilterChain();
        if (filterChain != null) {
            filterChain.release();
        }
        RemainTimeManager.reset();
    }

    @Override
    public void onPluginEnd(FilterChain.FilterDispatcher dispatcher, PluginInfo plugin, Bundle params, Context context) throws Exception {
        super.onPluginEnd(dispatcher, plugin, params, context);
        Logger.d(TAG, "pluginEnd:" + plugin + ", " + params);
        // Every plugin end goes through handlePluginEnd, the same path as commands 27 and
        // onException.
        handlePluginEnd(plugin.getUniqueID(), params, context);
    }

    @Override
    public void onPluginInit(FilterChain.FilterDispatcher dispatcher, PluginInfo plugin, Bundle params, Context context) throws Exception {
        super.onPluginInit(dispatcher, plugin, params, context);
        // Only the root path of the first initialized plugin is kept.
        if (subtitle == null) {
            subtitle = plugin.getRootPath();
        }
    }

    /**
     * With no package name the raw "subTitle" text becomes the label. Otherwise the app label is
     * used with the restoring format and the package is attached. The item is always reported as
     * type "16", state 2, through onStart.
     */
    @Override
    public void onAppRestoreStart(FilterChain.FilterDispatcher dispatcher, Bundle params, Context context) throws Exception {
        super.onAppRestoreStart(dispatcher, params, context);
        Bundle bundle = new Bundle();
        String labelName = params.getString("label_name");
        String packageName = params.getString("package_name");
        String subTitle = params.getString("subTitle");
        SubTitle mSubTitle = new SubTitle();
        if (TextUtils.isEmpty(packageName)) {
            mSubTitle.setLabel(subTitle);
        } else {
            mSubTitle.setLabel(labelName);
            mSubTitle.setFormatResId(R.string.phone_clone_app_restoring);
            bundle.putString("appPackageName", packageName);
        }

        bundle.putParcelable("subTitle", mSubTitle);
        bundle.putInt("state", 2);
        bundle.putString("type", String.valueOf(16));
        if (this.transferCallback != null) {
            Logger.d(TAG, "appRestoreStart start , updateAppItem " + packageName + ", set state to STATE_RESTORING " + " ,  appBundle:" + bundle);
            this.transferCallback.onStart(bundle);
        }
    }

    /**
     * Routes per-item progress. For "560", "file_type" names the item type: completed 0 goes to
     * onFinish, values between 0 and max go to onResume, and reaching max marks that item type
     * completed and successful with state 6 through onPause. Example with max 10: 0 → onFinish, 4
     * → onResume, 10 → completion only. A max of 0 triggers both onFinish and completion.
     */
    @Override
    public void onProgressChanged(FilterChain.FilterDispatcher dispatcher, PluginInfo plugin, Bundle params, Context context) throws Exception {
        super.onProgressChanged(dispatcher, plugin, params, context);
        String type = plugin.getUniqueID();
        int maxCount = params.getInt("max_count");
        int completedCount = params.getInt("completed_count");
        Bundle bundle = new Bundle();
        bundle.putInt("completedCount", completedCount);
        bundle.putInt("maxCount", maxCount);

        if (String.valueOf(560).equals(type)) {
            this.fileCompletedCount = completedCount;
            String itemType = params.getString("file_type");
            bundle.putString("type", itemType);
            // While data is still arriving the file item shows state 5; after command 13 it shows
            // state 2.
            if (transferCompleted) {
                bundle.putInt("state", 2);
            } else {
                bundle.putInt("state", 5);
            }

            if (completedCount == 0) {
                transferCallback.onFinish(bundle);
            } else if (completedCount != maxCount) {
                transferCallback.onResume(bundle);
            }

            if (completedCount >= maxCount) {
                bundle.putInt("state", 6);
                pluginCompleted.put(itemType, true);
                flags.put(itemType, true);
                Logger.debug(TAG, "progressChanged  completeItem " + type + ", " + completedCount + ", " + maxCount);
                transferCallback.onPause(bundle);
            }
        } else {
            bundle.putString("type", type);
            // Each app update carries its own result: br_result 1 gives state 4 and reports the
            // package to the peer with command 31; any other value gives state 10.
            if (String.valueOf(16).equals(plugin.getUniqueID())) {
                String packageName = params.getString("package_name");
                bundle.putString("appPackageName", packageName);
                boolean restoreFinish = params.getInt("br_result") == 1;
                bundle.putInt("state", restoreFinish ? 4 : 10);
                Logger.debug(TAG, "progressChange , updateAppItem: " + packageName + ", restoreFinish:" + restoreFinish);
                this.transferCallback.onStart(bundle);
                if (restoreFinish) {
                    String appFinish = "phone_clone_break_resume_app_" + packageName;
                    sendCommand(31, appFinish);
                }
            } else {
                bundle.putInt("state", 2);
                transferCallback.onResume(bundle);
            }
        }
        // Time estimates follow the package for "16" and the counts for other types. "560" is left
        // out here because its counts are per item type.
        if (String.valueOf(16).equals(type)) {
            RemainTimeManager.setPackageFinish(params.getString("package_name"));
        } else if (!String.valueOf(560).equals(type)) {
            RemainTimeManager.setCommonTypeProgress(type, completedCount, maxCount);
        }
    }

    /**
     * When all types are completed, the cost title is built only for the log; it also refreshes
     * mCostTime. The result is scheduled in every case, and scheduleShowResult drops it if an
     * earlier call already did.
     */
    @Override
    public void onAllEnd(FilterChain.FilterDispatcher dispatcher, Bundle params, Context context) throws Exception {
        super.onAllEnd(dispatcher, params, context);
        Logger.debug(TAG, "allEnd ");
        if (isAllCompleted()) {
            SubTitle subTitle = buildCostTimeTitle(this.context);
            String content = String.valueOf(subTitle.getTitle(context));
            Logger.debug(TAG, "allEnd ,showResult " + content + ", getAllCostTimeString:" + content);
        }
        scheduleShowResult();
        AppInfoCache.getInstance().clear();
        PathMigrateCompat.reset();
    }

    /**
     * Dispatches peer commands by code. Some cases build an ActionCommand in command, which is
     * performed after the switch; the duplicate check in case 1 returns early and skips that step.
     * FileMessage instances only trigger a media scan under the device checks.
     */
    @Override
    public void onMessageReceived(FilterChain.FilterDispatcher dispatcher, AbstractSender message, Context context) throws Exception {
        super.onMessageReceived(dispatcher, message, context);
        Logger.d(TAG, "messageReceived, message = " + message);
        ActionCommand command = null;
        if (message instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) message;
            int cmd = commandMessage.getCommand();
            String[] arguments = commandMessage.getArgs();

            switch (cmd) {
                // The UI update needs at least a type and a package, but the event is forwarded to
                // plugin "16" even when the arguments are shorter.
                case 11: {
                    Logger.d("MelsaRenReceiveUIFilter", "messageReceived, APP_START_NEXT = " + Arrays.toString(arguments));
                    if (arguments != null && arguments.length >= 2) {
                        String type = arguments[0];
                        String packageName = arguments[1];
                        Bundle appBundle = new Bundle();
                        appBundle.putString("appPackageName", packageName);
                        appBundle.putInt("state", 9);
                        appBundle.putString("type", type);
                        if (transferCallback != null) {
                            Logger.d("MelsaRenReceiveUIFilter ", "APP_START_NEXT updateAppItem " + appBundle + ", state:9");
                            transferCallback.onStart(appBundle);
                        }
                    }
                    Event event = new MessageReceivedEvent(commandMessage);
                    event.setReceivePluginID(String.valueOf(16));
                    session.sendEvent(event);
                    break;
                }
                case 22: {
                    if (arguments != null && arguments.length >= 2) {
                        try {
                            float anotherPercent = Float.parseFloat(arguments[1]);
                            // The local percent is truncated to an integer before the larger value
                            // is kept. Example: percent 0.37 gives 37, the peer sends 42.5, and
                            // totalSize 1000 gives resumeCount 425. A parse failure keeps the old
                            // resumeCount, and the event is still forwarded to "560".
                            float sendedPercent = (int) (percent * 100);
                            sendedPercent = Math.max(sendedPercent, anotherPercent);
                            resumeCount = (long) (totalSize * sendedPercent / 100);
                        } catch (Exception e) {
                            Logger.w(TAG, "parseLong error:" + e);
                        }

                        Event err = new MessageReceivedEvent(commandMessage);
                        err.setReceivePluginID(String.valueOf(560));

                        session.sendEvent(err);
                    }
                    break;
                }
                case 1051: {
                    if (arguments != null && arguments.length > 0) {
                        try {
                            Logger.debug(TAG, "messageReceived , TRANSFER_ANIM_SIGNAL , groupType:" + arguments[0]);
                            if (arguments.length >= 4) {
                                // the values are only parsed here, not used
                                Integer.parseInt(arguments[2]);
                                Integer.parseInt(arguments[3]);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "messageReceived, exception =" + e.getMessage());
                        }
                    }
                    break;
                }
                case 1: {
                    Logger.d(TAG, "messageReceived, START_RESTORE = " + Arrays.toString(arguments));
                    if (arguments != null && arguments.length > 0) {
                        String type = arguments[0];
                        // CopyOnWriteArrayList makes the membership test and add safe across
                        // threads, but they are two calls, not one atomic step.
                        if (startedTypes.contains(type)) {
                            Logger.warning(TAG, "already receive START_RESTORE: " + type);
                            return;
                        } else {
                            startedTypes.add(type);
                        }
                        // Media restore waits until the whole transfer is completed
                        if (!transferCompleted && String.valueOf(384).equals(type)) {
                            deferredStart = new RestoreCommand(arguments, context);
                        } else {
                            command = new RestoreCommand(arguments, context);
                        }

                        // Type "16" gets no state 9 update here; its items are updated per app.
                        if (!String.valueOf(16).equals(type)) {
                            Bundle temp = new Bundle();
                            temp.putInt("state", 9);
                            temp.putString("type", type);
                            if (transferCallback != null) {
                                transferCallback.onResume(temp);
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    Logger.debug(TAG, "messageReceived, FILE_COMPELETED " + Arrays.toString(arguments));
                    Event event2 = new MessageReceivedEvent(commandMessage);
                    event2.setReceivePluginID(String.valueOf(560)); // Notify the FileFilter side that there want to send fileCompeted
                    session.sendEvent(event2);
                    break;
                }
                case 27: { // 此数据备份失败
                    Logger.debug(TAG, "messageReceived, BACKUP_ITEM_FAILED");
                    // The failed type is ended through handlePluginEnd with a result that does not
                    // count as success, so its flag becomes false and command 31 is not sent.
                    if (arguments != null && arguments.length > 0) {
                        Bundle bundle = new Bundle();
                        ProgressHelper.putBRResult(bundle, 2);
                        handlePluginEnd(arguments[0], bundle, this.context);
                    }
                    break;
                }
                // Transfer finished: the reconnect timeout is cancelled, the peer receives the
                // cost text with command 32, and the screen shows 100%, with two decimals when
                // paused. A deferred media restore runs now. After 3000 ms setInteractive(true)
                // stops the access point, unless the stopWifiAp guard is already set.
                case 13: {
                    MTPManager.getInstance().release();
                    Logger.debug(TAG, "messageReceived , TRANSMISSION_COMPLETED = " + Arrays.toString(arguments));
                    transferCompleted = true;
                    sendCommand(32, String.valueOf(buildCostTimeTitle(this.context).getTitle(context)));
                    Bundle bundle = new Bundle();
                    if (paused) {
                        PercentTitle percentTitle = new PercentTitle(String.format(Locale.getDefault(), "%.2f", 100.0F));
                        bundle.putParcelable("percent", percentTitle);
                    } else {
                        PercentTitle percentTitle = new PercentTitle(String.format(Locale.getDefault(), "%d", 100));
                        bundle.putParcelable("percent", percentTitle);
                    }
                    bundle.putInt("percent_visibility", View.VISIBLE);
                    bundle.putBoolean("in_restore", true);
                    MainTitle mainTitle = new MainTitle(R.string.receive_complete);
                    bundle.putParcelable("mainTitle", mainTitle);
                    bundle.putInt("mainTitle_visibility", View.VISIBLE);
                    transferCallback.onComplete(bundle);
                    if (arguments != null && arguments.length > 0) {
                        isBreakResume = Boolean.parseBoolean(arguments[0]);
                        MelsaRenReceiveBreakRestoreUtils.setSendComplete(context, isBreakResume);
                    }
                    Handler temp = mHandler;
                    if (temp != null) {
                        temp.removeMessages(2);
                    }
                    if (temp != null) {
                        temp.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WifiAp.getInstance().setNeedRestartAp(false);
                                setInteractive(true);
                            }
                        }, 3000L);
                    }

                    // The remain-time flag moves from 3, set in onStart, to 4 here.
                    RemainTimeManager.setRemainTimeFlag(4);

                    if (deferredStart != null) {
                        deferredStart.perform(session);
                    }

                    if (DeviceUtilCompat.getInstance().isFoldDevice()) {
                        StatusManagerCompat.getInstance().setChangeoverStatus("4");
                    }
                    StatisticsHelper.addEvent(context, "receive_transmission_complete");
                    break;
                }
                // Replies with command 12 carrying the multi-user setup result. It is false when
                // there are no arguments or the peer reports no support; otherwise it is whatever
                // initMultiUser returns.
                case 14: {
                    boolean isOldPhoneSupportCloneApp;
                    if (arguments != null && arguments.length > 0) {
                        isOldPhoneSupportCloneApp = Boolean.parseBoolean(arguments[0]);
                        session.clearSuperAppDataIfNeed(transferData.selectedMedia);
                        if (isOldPhoneSupportCloneApp) {
                            isOldPhoneSupportCloneApp = session.initMultiUser(transferData.selectedMedia);
                        } else {
                            Logger.info(TAG, "messageReceived CommandMessage.CREATE_MULTI_USER, old phone not support clone app");
                            isOldPhoneSupportCloneApp = false;
                        }
                    } else {
                        isOldPhoneSupportCloneApp = false;
                    }

                    Logger.debug(TAG, "sendMessage RESTORE_PREPARE_OK");
                    sendCommand(12, String.valueOf(isOldPhoneSupportCloneApp));
                    break;
                }
                case 1065: {
                    Logger.d(TAG, "messageReceived MSG_SKIP_APK_LIST " + arguments[0]);
                    Event event2 = new MessageReceivedEvent(commandMessage);
                    event2.setReceivePluginID(String.valueOf(16));
                    session.sendEvent(event2);
                    break;
                }
                // Peer cancel: command 33 returns resumeCount, and the first cancel also cancels
                // the filter chain and stops the session. A later cancel only repeats the reply.
                case 26: {
                    Logger.info(TAG, "user cancel mIsUserCancel =" + canGoBack);
                    transferCallback.onResult(0, false);

                    sendCommand(33, "" + resumeCount);

                    if (!canGoBack) {
                        canGoBack = true;
                        if (session != null) {
                            session.getFilterChain().cancel(session.getContext());
                            session.stopSession();
                        }
                    }
                    WifiAp.getInstance().setNeedRestartAp(false);
                    break;
                }
                // 监听传输耗时日志
                case 1011:
                case 1012:
                case 1013:
                case 1016:
                case 1030:
                case 1031:
                case 1032:
                case 1033:
                case 1040:
                case 1041:
                case 1042:
                case 1044:
                case 80001:
                    command = new PerformanceStatisticsCommand(commandMessage);
                    break;
                // Same statistics handling as the list above, plus a command 33 reply carrying
                // resumeCount.
                case 1015:
                    command = new PerformanceStatisticsCommand(commandMessage);
                    sendCommand(33, "" + resumeCount);
                    break;
                // The first argument is a JSON list of app sizes parsed with Gson. It becomes the
                // preview for time estimates and the app details for statistics.
                case 1057: {
                    Logger.debug(TAG, "messageReceived APP_SIZE_DETAIL_MESSAGE " + arguments[0]);
                    ArrayList<AppSizeBean> appSizeBeanList = new Gson().fromJson(arguments[0], new TypeToken<ArrayList<AppSizeBean>>() {
                    }.getType());
                    Logger.debug(TAG, "messageReceived APP_SIZE_DETAIL_MESSAGE appSizeBean size:" + appSizeBeanList.size());
                    for (AppSizeBean appSizeBean : appSizeBeanList) {
                        Logger.debug("MelsaRenReceiveUIFilter", "messageReceived APP_SIZE_DETAIL_MESSAGE " + appSizeBean);
                    }
                    RemainTimeManager.setPreviewAppSizeDetail(appSizeBeanList);
                    StatisticsUtils.setUploadAppDetails(appSizeBeanList);
                    break;
                }
                // Arguments are [type, size, package?, JSON?]. For "16" with a package, the size
                // is stored under the package name; without the JSON list the total is rebuilt
                // from every sizeMap value. Example: {"2"=100, "pkgA"=300} gives 400. The break
                // skips setCommonTypeFinish for "16".
                case 29: {
                    Logger.d(TAG, "messageReceived, BACKUP_COMPLETE = " + Arrays.toString(arguments));
                    if (arguments != null && arguments.length >= 2) {
                        String curType = arguments[0];
                        long curTotalSize = Long.parseLong(arguments[1]);
                        boolean isUseCurrentPreviewAppList = false;
                        if (arguments.length == 4) {
                            isUseCurrentPreviewAppList = true;
                            ArrayList<AppSizeBean> appTotalDetailList = new Gson().fromJson(arguments[3], new TypeToken<ArrayList<AppSizeBean>>() {
                            }.getType());
                            Logger.debug(TAG, "messageReceived BACKUP_COMPLETE appSizeEntity : " + appTotalDetailList);
                            RemainTimeManager.updateAppSizeDetail(appTotalDetailList);
                            StatisticsUtils.updateRealAppSizeList(appTotalDetailList);
                        }

                        if (String.valueOf(16).equals(curType) && arguments.length > 2) {
                            String packageName = arguments[2];
                            if (sizeMap != null) {
                                sizeMap.put(packageName, curTotalSize);
                            }
                            if (!isUseCurrentPreviewAppList) {
                                long refreshTotalSize = 0L;
                                if (sizeMap != null) {
                                    Set<Map.Entry<String, Long>> entries = sizeMap.entrySet();
                                    for (Map.Entry<String, Long> entry : entries) {
                                        refreshTotalSize = refreshTotalSize + entry.getValue();
                                    }
                                    Logger.d(TAG, "messageReceived, BACKUP_COMPLETE refreshTotalSize :" + refreshTotalSize);
                                }
                                RemainTimeManager.setTotalSize(refreshTotalSize, true);
                            }
                            break;
                        }

                        // Other types store their size under the type key and are marked finished
                        // in the time estimate with stage 0.
                        if (sizeMap != null) {
                            sizeMap.put(curType, curTotalSize);
                        }
                        RemainTimeManager.setCommonTypeFinish(curType, 0, canGoBack);
                    }
                    break;
                }
                case 1082: {
                    if (arguments.length > 0) {
                        try {
                            // A malformed policy is logged and ignored, because JsonParseException
                            // is caught here.
                            AppOptimizePolicy appOptimizePolicy = JsonUtils.fromJson(arguments[0], AppOptimizePolicy.class);
                            Logger.d(TAG, "messageReceived MSG_APP_OPTIMIZE_POLICY " + appOptimizePolicy);
                            NewPhoneAppOptimizer.instance.setAppOptimizePolicy(appOptimizePolicy);
                        } catch (JsonParseException e) {
                            Logger.debug(TAG, "messageReceived MSG_APP_OPTIMIZE_POLICY  json parse exception " + e);
                        }
                    }
                    break;
                }
                case 1083: {
                    if (arguments.length > 0) {
                        AppOptimizeInfo appOptimizeInfo = JsonUtils.fromJson(arguments[0], AppOptimizeInfo.class);
                        // A null parse result skips the optimizer.
                        if (appOptimizeInfo == null) {
                            break;
                        }
                        NewPhoneAppOptimizer.receiveAppOptimizeInfo(appOptimizeInfo);
                    }
                    break;
                }
                case 1084: {
                    if (arguments.length > 0) {
                        ArrayList<AppOptimizeInfo> appOptimizeInfos = new Gson().fromJson(arguments[0], new TypeToken<ArrayList<AppOptimizeInfo>>() {
                        }.getType());
                        if (appOptimizeInfos == null) {
                            break;
                        }
                        NewPhoneAppOptimizer.receiveAppOptimizeInfoList(appOptimizeInfos);
                    }
                    break;
                }
                // Acts only while needSwitch5G is set and then clears it. With three or more
                // arguments the third decides 5 GHz; with exactly two the second is the retry
                // delay and use5G stays false. 5 GHz reports onResult(2, true) and starts the AP
                // with 5; otherwise onResult(1, true) and 4.
                case 20: {
                    Logger.info(TAG, "switch to 5G ,mNeedSwitch5G =" + needSwitch5G);
                    if (needSwitch5G) {
                        RemainTimeManager.setUse5G(true);
                        needSwitch5G = false;
                        use5G = false;
                        if (arguments != null) {
                            if (arguments.length > 2) {
                                use5G = Boolean.parseBoolean(arguments[2]);
                            } else if (arguments.length > 1) {
                                WifiAp.getInstance().setRetryDelay(Integer.parseInt(arguments[1]));
                            }
                        }
                        if (use5G) {
                            transferCallback.onResult(2, true);
                            WifiAp.getInstance().startAp(5);
                        } else {
                            transferCallback.onResult(1, true);
                            WifiAp.getInstance().startAp(4);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            if (command != null) {
                command.perform(session);
            }
        } else if (message instanceof FileMessage) {
            // Only files with source 1 and extras are scanned, and only when both device checks
            // hold.
            if (!DeviceUtilCompat.getInstance().isOplusOsAtLeast() && DeviceFlags.isOxygenOs()) {
                FileMessage fileMessage = (FileMessage) message;
                if (fileMessage.getSource() == 1 && fileMessage.getExtras() != null) {
                    String fileName = fileMessage.getTargetPath();
                    MediaFileScanCompat.getInstance().scanFile(fileName);
                }
            }
        }
    }

    /**
     * Only error type 1 ends a plugin, and only when the plugin is known. That type is then ended
     * as failed through handlePluginEnd.
     */
    @Override
    public void onException(FilterChain.FilterDispatcher dispatcher, PluginInfo plugin, Bundle params, Context context, Throwable e) throws Exception {
        super.onException(dispatcher, plugin, params, context, e);
        Logger.exception(TAG, "exceptionCaught:" + plugin + ", " + params + ", " + e);
        int errorType = ProgressHelper.getErrorType(params);
        if (errorType == 1) {
            Bundle temp = new Bundle();
            if (plugin != null) {
                temp.putString("type", plugin.getUniqueID());
            }
            ProgressHelper.putBRResult(temp, 2);
            if (plugin != null) {
                handlePluginEnd(plugin.getUniqueID(), temp, context);
            }
        }
    }

    /**
     * Order matters: context, session and transferData are set first because the later steps use
     * them, and finished is reset so a new result can be scheduled. totalSize comes from
     * TransferData when positive (compressed false), else from the size sum (compressed true).
     * Example: sizes 100 and 250 give 350. Each selected type starts as not completed and failed.
     */
    @Override
    public void onStart(TransferData transferData, AbsPluginProcessor session) {
        CloneCacheUtils.releaseResources();
        this.context = session.getContext();

        this.transferData = transferData;
        this.finished = false;

        this.session = (BaseSendProcessor) session;
        // paused switches progress text to two decimals and is also passed to RemainTimeManager as
        // the separate-restore setting.
        this.paused = VersionUtils.bothSupport16384();
        Logger.debug(TAG, "init mSupportTransferRestoreSeparate " + this.paused);
        packageNames = transferData.selectedMedia;
        pluginTypes = transferData.selectTypes;
        sizeMap = new ConcurrentHashMap<>();
        if (transferData.sizeByType != null) {
            sizeMap.putAll(transferData.sizeByType);
        }
        countMap = transferData.countByType;
        refreshCount(countMap);

        totalSize = 0;
        if (transferData.totalSize > 0) {
            transferData.compressed = false;
            totalSize = transferData.totalSize;
        } else {
            transferData.compressed = true;
            if (sizeMap != null && sizeMap.size() > 0) {
                for (Long size : sizeMap.values()) {
                    totalSize += size;
                }
            }
        }
        Logger.d(TAG, "init, RemainTimeManager setTotalSize :" + totalSize + " mSizeMap :" + sizeMap);
        RemainTimeManager.setTotalSize(totalSize, true);
        if (pluginTypes != null) {
            for (String s : pluginTypes) {
                if (isResumableType(s)) {
                    resumableTypes.add(s);
                }
                flags.put(s, false);
                pluginCompleted.put(s, false);
            }
        }

        RemainTimeManager.setSupportTransferRestoreSeparate(paused);
        try {
            // A failure to load estimates is logged and start-up continues.
            RemainTimeManager.loadRemainTimes(pluginTypes, countMap, packageNames, sizeMap);
        } catch (Exception e) {
            Logger.e(TAG, " exception:" + e.getMessage() + ", " + countMap + ", " + packageNames);
        }
        RemainTimeManager.setRemainTimeFlag(3);
        RemainTimeManager.setProgressListener(this);

        WifiStatisticsManager.getInstance().startStatistics();
        WifiStatisticsManager.getInstance().setTransferSizeKb(transferData.totalSize / 1024);
        WifiStatisticsManager.recordStartTime();
        long remainTime = RemainTimeManager.getEstimatedRemainTime();
        StatisticsUtils.setEstimateTime(remainTime);
        Logger.debug(TAG, "init, mCountMap = " + countMap + ", remainTime = " + remainTime);
        Bundle bundle = new Bundle();
        MainTitle mainTitle = new MainTitle(R.string.phone_clone_restore_data_receiving);
        bundle.putParcelable("mainTitle", mainTitle);

        bundle.putInt("subTitle_visibility", View.INVISIBLE);

        bundle.putInt("bottom_tip", R.string.keep_current_page_ap_tip);
        bundle.putInt("bottom_tip_visibility", View.VISIBLE);
        bundle.putInt("keep_screen_on_visibility", View.VISIBLE);
        bundle.putInt("speedTitle_visibility", View.GONE);
        bundle.putInt("transfer_broken_tips_visibility", View.GONE);
        transferCallback.onComplete(bundle);
        String[] selectedApps = new String[transferData.selectedDocs.size()];
        for (int i = 0; i < transferData.selectedDocs.size(); i++) {
            selectedApps[i] = transferData.selectedDocs.get(i);
        }
        params.putStringArray("app_packages", selectedApps);
        // Command 19 carries the selected types as JSON integers. Types that fail to parse are
        // dropped; "-1" is dropped as well. Example: ["2","x","16"] gives [2,16].
        ArrayList<Integer> list = new ArrayList<>();
        if (pluginTypes != null) {
            for (String t : pluginTypes) {
                int transferType = -1;
                try {
                    transferType = Integer.parseInt(t);
                } catch (Exception e) {
                    // do nothing
                }
                if (transferType != -1) {
                    list.add(transferType);
                }
            }
        }
        String typesJson = gson.toJson(list);
        String packagesJson = gson.toJson(packageNames);
        sendCommand(19, typesJson, packagesJson);

        // needSwitch5G must be set before dispatchPlugins and before any command 20 arrives,
        // because command 20 checks it.
        needSwitch5G = WifiManagerCompat.getInstance().isSoftAp5GHzSupported();
        WifiAp.getInstance().setNeedRestartAp(true);
        dispatchPlugins(this.session, transferData);
        // Runs after dispatchPlugins, so the saved restore path is the resolved one.
        MelsaRenReceiveBreakRestoreUtils.setRestorePath(context, transferData.transferId);
        MelsaRenReceiveBreakRestoreUtils.setRestorePairedVersion(context, VersionUtils.getPairedVersion());
        // A no-media job is flagged only on R or later and only when one specific package is in
        // the selection; runBackgroundTasks clears the flag.
        if (SdkVersions.isAtLeastR() && null != packageNames && packageNames.contains("com.tencent.mm")) {
            CloneCacheUtils.setCreateWxNoMediaJobFlag(context, true);
        }
        AppInfoCache.getInstance().init(this.session.getPluginInfoList());
        CloneCacheUtils.setScanAllFlag(context, true);
        initCompatCheck();
        StatisticsUtils.setUploadAppDetails(null);
    }

    /**
     * Marks the task finished (no more progress is reported) and whether the transfer itself
     * completed (later connection changes are then ignored), before the page leaves.
     */
    public void setFinished(boolean finished, boolean transferCompleted) {
        this.finished = finished;
        this.transferCompleted = transferCompleted;
    }

    /**
     * needRestoreAgain is false, so this respects the once-only guard in stopWifiAp.
     */
    @Override
    public void setInteractive(boolean interactive) {
        stopWifiAp(interactive, false);
    }

    /**
     * Only type "384" counts as resumable.
     */
    public final boolean isResumableType(String type) {
        return String.valueOf(384).equals(type);
    }

    /**
     * Target of handler message 1.
     */
    public final void emptyHook() {
        // do nothing
    }

    /**
     * Extends WeakReferenceHandler, which passes the owning filter to onMessage. What 2 is the
     * reconnect timeout posted by onConnectionStateChanged; it ends in handleDisconnect(true).
     */
    public static class MessageHandler extends WeakReferenceHandler<ReceiveRestoreFilter> {

        public MessageHandler(ReceiveRestoreFilter owner) {
            super(owner);
        }

        @Override
        public void onMessage(Message msg, ReceiveRestoreFilter owner) {
            switch (msg.what) {
                case 2:
                    Logger.info(TAG, "handleMessage, MSG_RECONNECT_FAIL");
                    owner.handleDisconnect(true);
                    break;
                case 1:
                    owner.emptyHook();
                    break;
            }
        }
    }
}

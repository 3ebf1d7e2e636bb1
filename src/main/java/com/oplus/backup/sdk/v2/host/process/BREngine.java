/*
 * Runs one backup, restore or scan session across a set of plugins, each driven through its own
 * BRPluginProxy. initNewTask registers the selected plugins in task state 0, creates their proxies
 * on two handler threads and starts the worker pool. backup, restore or scanData then move plugins
 * to state 1. Worker runnables claim ready plugins one at a time (state 2), run them and mark them
 * 3. Task state and run type are shared across threads under mStateLock, while the volatile flags
 * mIsAllCancel and mPoolStarted are polled by the workers. Once every selected plugin reaches
 * state 3, or a cancel has drained them, taskAllEnd tears the session down so initNewTask can be
 * called again.
 */
package com.oplus.backup.sdk.v2.host.process;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.common.utils.BRLog;
import com.oplus.backup.sdk.v2.event.Event;
import com.oplus.backup.sdk.v2.host.BRPluginProxy;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.PluginInfoRelationMap;
import com.oplus.backuprestore.common.utils.DateUtil;
import com.oplus.backuprestore.compat.backupsdk.BREngineConfigCompat;
import com.oplus.backuprestore.compat.hypnusservice.HypnusServiceCompat;
import com.oplus.backuprestore.utils.PathConstants;

import app.crypto.CryptoFileUtils;

import app.filter.FilterChain;

import app.util.BoostUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.log.FileUtils2;
import app.log.Logger;

/**
 * An engine runs at most one session at a time, gated by its pool's mPoolStarted flag; both plugin
 * maps are emptied when a session ends.
 */
public class BREngine implements IBREngine {
    private static final boolean DEBUG = false;
    private static final int FIND_NEXT_PLUGIN_DELAY = 1000;
    private static final String TAG = "BREngine";
    private BREngineConfig mEngineConfig;
    private FilterChain mFilterChain;
    /**
     * Set by cancelAll and reset by initNewTask and stopPool; it is volatile because worker
     * threads read it in their polling loops without holding a lock.
     */
    private volatile boolean mIsAllCancel;
    private HandlerThread mReceiveMsgThread;
    private HandlerThread mReceiveWorkThread;
    /**
     * Keyed by plugin unique ID; this holds the PluginInfo instance whose task state the workers
     * read and write.
     */
    private ConcurrentHashMap<String, PluginInfo> mSelectPluginInfoMap = new ConcurrentHashMap<>();
    /**
     * Keyed by the PluginInfo instance stored in mSelectPluginInfoMap, so lookups must use that
     * instance; createProxy fetches it from the select map first for this reason.
     */
    private ConcurrentHashMap<PluginInfo, BRPluginProxy> mBRPluginProxyMap = new ConcurrentHashMap<>();
    private final PluginProxyThreadPool mPluginProxyThreadPool;
    /**
     * When true, backup and restore also queue non-parent plugins directly, not only through their
     * parent in startPlugin.
     */
    private boolean mSupportChildAlone;
    public Context mContext;
    /**
     * Guards each plugin's task state and mRunType; methods nest on it, which is allowed because
     * Java monitors are reentrant.
     */
    private Object mStateLock = new Object();
    /**
     * Last run type given to startPlugin: 0 from backup, 1 from restore, 2 from scanData, and -1
     * until one of these is called.
     */
    private int mRunType = -1;

    public BREngine(Context context) {
        this.mContext = context;
        // The pool's default constructor gives it four threads.
        this.mPluginProxyThreadPool = new PluginProxyThreadPool();
        this.mSupportChildAlone = false;
    }

    /**
     * Narrows the global dependency tables to the plugins present in this task. For example, if
     * the global dependent list for A is [B, C] and hashMap holds only A and B, A's dependent list
     * becomes [B]. The be-dependent list is filtered the same way. str must be a key of hashMap,
     * because its PluginInfo receives both lists.
     */
    private void adjustPluginsRelationList(String str, HashMap<String, PluginInfo> hashMap) {
        PluginInfo pluginInfo = hashMap.get(str);
        ArrayList<String> arrayList = PluginInfoRelationMap.getDependentMap().get(str);
        ArrayList<String> arrayList2 = new ArrayList<>();
        if (arrayList != null) {
            Iterator<String> it = arrayList.iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (hashMap.get(next) != null) {
                    arrayList2.add(next);
                }
            }
        }
        // An empty list, not null, is stored when nothing matches, so findNextPluginInfo sees no
        // dependencies.
        pluginInfo.setDependentPluginUniqueIDList(arrayList2);
        ArrayList<String> arrayList3 = PluginInfoRelationMap.getBeDependentMap().get(str);
        ArrayList<String> arrayList4 = new ArrayList<>();
        if (arrayList3 != null) {
            Iterator<String> it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                String next2 = it2.next();
                if (hashMap.get(next2) != null) {
                    arrayList4.add(next2);
                }
            }
        }
        pluginInfo.setBeDependentPluginUniqueIDList(arrayList4);
    }

    /**
     * Deletes the app-data cache folders for both the main and the multi-user path; each session's
     * setup task calls this before any plugin runs.
     */
    private void clearCache() {
        PathConstants pathConstants = PathConstants.INSTANCE;
        FileUtils2.deleteFileOrFolderBasic(new File(pathConstants.getDataDataMelsaRenAppCachePathValue()));
        FileUtils2.deleteFileOrFolderBasic(new File(pathConstants.getMultiUserDataDataMelsaRenAppCachePathValue()));
    }

    /**
     * Must run after initHandlerThread, because the new proxy is bound to the loopers of both
     * handler threads. If a proxy already exists for the same PluginInfo, it is reset and reused
     * instead of replaced.
     */
    private void createProxy(PluginInfo pluginInfo) {
        PluginInfo pluginInfo2 = this.mSelectPluginInfoMap.get(pluginInfo.getUniqueID());
        BRPluginProxy bRPluginProxy = this.mBRPluginProxyMap.get(pluginInfo2);
        if (bRPluginProxy == null) {
            BRPluginProxy bRPluginProxy2 = new BRPluginProxy(this, this.mContext, pluginInfo2, this.mReceiveMsgThread.getLooper(), this.mReceiveWorkThread.getLooper());
            this.mBRPluginProxyMap.put(pluginInfo2, bRPluginProxy2);
        } else {
            BRLog.d(TAG, "the proxy have added");
            bRPluginProxy.reset();
        }
    }

    /**
     * Picks the best ready plugin (state 1) in one worker's group and claims it by moving it to
     * state 2 inside the lock, so two workers sharing a group never take the same plugin. Priority
     * is 0 when a selected dependency has not reached state 3. It is 2 when the plugin is
     * unblocked and something depends on it, and 1 when it is unblocked and nothing depends on it.
     * On a tie the plugin met first in map iteration order wins; a best priority of 0 returns null
     * so the worker waits.
     */
    private PluginInfo findNextPluginInfo(HashMap<String, PluginInfo> hashMap) {
        PluginInfo pluginInfo = null;
        synchronized (this.mStateLock) {
            for (PluginInfo pluginInfo2 : hashMap.values()) {
                PluginInfo pluginInfo3 = this.mSelectPluginInfoMap.get(pluginInfo2.getUniqueID());
                if (pluginInfo3 != null && getTaskState(pluginInfo3) == 1) {
                    // The first ready plugin becomes the starting candidate; its priority is
                    // recomputed below in the same pass before any comparison.
                    if (pluginInfo == null) {
                        pluginInfo3.setPriority(0);
                        pluginInfo = pluginInfo3;
                    }
                    ArrayList<String> dependentPluginUniqueIDList = pluginInfo3.getDependentPluginUniqueIDList();
                    ArrayList<String> beDependentPluginUniqueIDList = pluginInfo3.getBeDependentPluginUniqueIDList();
                    boolean z = false;
                    if (dependentPluginUniqueIDList != null && dependentPluginUniqueIDList.size() > 0) {
                        Iterator<String> it = dependentPluginUniqueIDList.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            PluginInfo pluginInfo4 = this.mSelectPluginInfoMap.get(it.next());
                            // A dependency missing from the select map does not block.
                            if (pluginInfo4 != null && getTaskState(pluginInfo4) != 3) {
                                z = true;
                                break;
                            }
                        }
                    }
                    boolean z2 = beDependentPluginUniqueIDList != null && beDependentPluginUniqueIDList.size() > 0;
                    if (z2 && !z) {
                        pluginInfo3.setPriority(2);
                    } else if (!z2 && !z) {
                        pluginInfo3.setPriority(1);
                    } else {
                        pluginInfo3.setPriority(0);
                    }
                    // Example: A is ready and B depends on A; B is ready but A is not yet 3. A
                    // scores 2 and B scores 0, so A runs first. Once A is 3, B scores 1 and is
                    // picked next.
                    if (pluginInfo3.getPriority() > pluginInfo.getPriority()) {
                        pluginInfo = pluginInfo3;
                    }
                }
            }
            if (pluginInfo != null && pluginInfo.getPriority() > 0) {
                setTaskState(pluginInfo, 2);
                BRLog.dMask(TAG, "findNextPluginInfo -----------end: " + pluginInfo);
                return pluginInfo;
            }
            return null;
        }
    }

    /**
     * Builds the bundle passed to a proxy. It holds a "config" sub-bundle copied from the engine
     * config, plus the app cache folder, and the plugin's own "params". Without an engine config
     * it returns an empty bundle with neither key.
     */
    private Bundle getRunConfig(PluginInfo pluginInfo, boolean z) {
        BREngineConfig bREngineConfig = this.mEngineConfig;
        Bundle bundle = new Bundle();
        if (this.mEngineConfig == null) {
            return bundle;
        }
        Bundle bundle2 = new Bundle();
        bundle2.putInt("br_type", bREngineConfig.getBRType());
        bundle2.putString("source", bREngineConfig.getSource());
        bundle2.putString("backup_root_path", bREngineConfig.getBackupRootPath());
        bundle2.putString("restore_root_path", bREngineConfig.getRestoreRootPath());
        bundle2.putInt("source_flag", bREngineConfig.getSourceFlag());
        bundle2.putString("cache_app_data_folder", PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue());
        // The paired phone's OS version is written through the compat layer instead of under a key
        // set here.
        BREngineConfigCompat.getInstance().setPairedPhoneOsVersion(bundle2, bREngineConfig.getOldPhoneOSVersionInt());
        bundle2.putString("paired_phone_android_version", bREngineConfig.getOldPhoneAndroidVersion());
        bundle2.putInt("log_level", bREngineConfig.getLogLevel());
        bundle2.putBoolean("support_dir_migration", bREngineConfig.getSupportMigration());
        bundle2.putStringArrayList("features", bREngineConfig.getFeatures());
        bundle.putBundle("config", bundle2);
        bundle.putBundle("params", pluginInfo.getParams());
        return bundle;
    }

    private int getTaskState(PluginInfo pluginInfo) {
        int taskState;
        synchronized (this.mStateLock) {
            taskState = pluginInfo.getTaskState();
        }
        return taskState;
    }

    /**
     * Both threads are started here so their loopers exist before createProxy uses them. clearPool
     * quits them when the session ends, so each new session needs a fresh call.
     */
    private void initHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("mReceiverMsgThread");
        this.mReceiveMsgThread = handlerThread;
        handlerThread.start();
        HandlerThread handlerThread2 = new HandlerThread("mReceiverWorkThread");
        this.mReceiveWorkThread = handlerThread2;
        handlerThread2.start();
    }

    /**
     * Outside a cancel, returns true only when every selected plugin is in state 3, stopping at
     * the first that is not; an empty select map gives true. During a cancel it walks every plugin
     * and marks queued ones (state 1) as 3, so they never run. Claimed ones (state 2) are marked 3
     * only when the run type is 2; otherwise the result stays false until their worker marks them.
     */
    private boolean isAllSelectPluginInComplete() {
        boolean z;
        synchronized (this.mStateLock) {
            Collection<PluginInfo> values = this.mSelectPluginInfoMap.values();
            z = true;
            for (PluginInfo pluginInfo : values) {
                int taskState = getTaskState(pluginInfo);
                if (this.mIsAllCancel) {
                    if (taskState == 2) {
                        Logger.d(TAG, "isAllSelectPluginInComplete pluginInfo = " + pluginInfo.getUniqueID() + ", state=" + taskState + ", mRunType = " + this.mRunType);
                        if (this.mRunType == 2) {
                            setTaskState(pluginInfo, 3);
                        } else {
                            z = false;
                        }
                    } else if (taskState == 1) {
                        setTaskState(pluginInfo, 3);
                    }
                } else if (taskState != 3) {
                    z = false;
                    break;
                }
            }
            Logger.d(TAG, "isAllSelectPluginInComplete, isAllComplete = " + z);
        }
        return z;
    }

    /**
     * The proxy acts on the run type that startPlugin gave it earlier; the worker marks the plugin
     * 3 once this call returns.
     */
    private void runPluginProxy(PluginInfo pluginInfo) {
        BRPluginProxy proxy = getProxy(pluginInfo);
        BRLog.dMask(TAG, "runPluginProxy start:" + proxy);
        proxy.run(getRunConfig(pluginInfo, true));
    }

    private void setTaskState(PluginInfo pluginInfo, int i) {
        synchronized (this.mStateLock) {
            pluginInfo.setTaskState(i);
        }
    }

    /**
     * Queues a non-parent plugin on its own, but only when mSupportChildAlone is set and the
     * plugin is still in state 0. Parents and plugins already queued are left alone. The filter
     * chain's start notice gets a null bundle here, where startPlugin passes an empty one.
     */
    private void startChildPluginAlone(PluginInfo pluginInfo, int i) {
        if (!this.mSupportChildAlone || pluginInfo.isParent() || this.mSelectPluginInfoMap == null || !this.mSelectPluginInfoMap.containsKey(pluginInfo.getUniqueID())) {
            return;
        }
        PluginInfo pluginInfo2 = this.mSelectPluginInfoMap.get(pluginInfo.getUniqueID());
        if (pluginInfo2 == null || getTaskState(pluginInfo2) != 0) {
            BRLog.d(TAG, "startChildPluginAlone the plugin have added");
            return;
        }
        FilterChain filterChain = this.mFilterChain;
        if (filterChain != null) {
            filterChain.onStartPlugin(pluginInfo, null);
        }
        BRPluginProxy bRPluginProxy = this.mBRPluginProxyMap.get(pluginInfo2);
        if (bRPluginProxy != null) {
            bRPluginProxy.setRunType(i);
        }
        setTaskState(pluginInfo2, 1);
        BRLog.d(TAG, "startChildPluginAlone proxy.addRunType:" + i + ", proxy.size:" + this.mBRPluginProxyMap.size() + ", proxy.unique:" + pluginInfo2.getUniqueID());
    }

    /**
     * Records the run type, then acts only on parent plugins. It queues the parent if it is still
     * in state 0, then every selected plugin whose parent ID matches it. Before each is queued,
     * the filter chain is told and the proxy is given the run type. A non-parent passed here
     * changes only mRunType.
     */
    private void startPlugin(PluginInfo pluginInfo, int i) {
        synchronized (this.mStateLock) {
            this.mRunType = i;
        }
        if (pluginInfo.isParent()) {
            PluginInfo pluginInfo2 = this.mSelectPluginInfoMap.get(pluginInfo.getUniqueID());
            if (pluginInfo2 == null || getTaskState(pluginInfo2) != 0) {
                BRLog.d(TAG, "startPlugin the plugin have added");
            } else {
                FilterChain filterChain = this.mFilterChain;
                if (filterChain != null) {
                    filterChain.onStartPlugin(pluginInfo, new Bundle());
                }
                BRPluginProxy bRPluginProxy = this.mBRPluginProxyMap.get(pluginInfo2);
                if (bRPluginProxy != null) {
                    bRPluginProxy.setRunType(i);
                }
                // State 1 is what makes a plugin visible to findNextPluginInfo; it is set last,
                // after the filter chain and the proxy have been prepared.
                setTaskState(pluginInfo2, 1);
                BRLog.d(TAG, "startPlugin proxy.addRunType:" + i + ", proxy.size:" + this.mBRPluginProxyMap.size() + ", proxy.unique:" + pluginInfo2.getUniqueID());
            }
            for (PluginInfo pluginInfo3 : this.mSelectPluginInfoMap.values()) {
                if (pluginInfo3 != null) {
                    String parentID = pluginInfo3.getParentID();
                    if (parentID != null && parentID.equals(pluginInfo.getUniqueID())) {
                        BRLog.dMask(TAG, "startPlugin start offer child:" + pluginInfo3);
                        if (getTaskState(pluginInfo3) != 0) {
                            BRLog.d(TAG, "startPlugin the child plugin have added");
                        } else {
                            FilterChain filterChain2 = this.mFilterChain;
                            if (filterChain2 != null) {
                                filterChain2.onStartPlugin(pluginInfo3, new Bundle());
                            }
                            BRPluginProxy bRPluginProxy2 = this.mBRPluginProxyMap.get(pluginInfo3);
                            if (bRPluginProxy2 != null) {
                                bRPluginProxy2.setRunType(i);
                            }
                            setTaskState(pluginInfo3, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues everything for backup (run type 0): parents with their children through startPlugin,
     * and children alone when that is allowed.
     */
    @Override
    public void backup() {
        ConcurrentHashMap<String, PluginInfo> concurrentHashMap = this.mSelectPluginInfoMap;
        if (concurrentHashMap != null) {
            for (PluginInfo pluginInfo : concurrentHashMap.values()) {
                startPlugin(pluginInfo, 0);
                startChildPluginAlone(pluginInfo, 0);
            }
        }
    }

    /**
     * Cancels only a started session that is not already cancelling; a second call is logged and
     * ignored. The flag is raised under the engine lock first, so workers stop claiming new
     * plugins. The proxies are then cancelled on a separate thread, so the caller does not wait
     * for them. The loop reads the proxy map's live values view.
     */
    @Override
    public void cancelAll() {
        final Collection<BRPluginProxy> values;
        synchronized (this) {
            if (this.mPluginProxyThreadPool.mPoolStarted && !this.mIsAllCancel) {
                this.mIsAllCancel = true;
                values = this.mBRPluginProxyMap.values();
            } else {
                BRLog.w(TAG, "cancel All failed, started: " + this.mPluginProxyThreadPool.mPoolStarted + " isCancelling: " + this.mIsAllCancel);
                return;
            }
        }
        new Thread(() -> {
            for (BRPluginProxy bRPluginProxy : values) {
                BRLog.dMask(BREngine.TAG, "cancelAll  Cancel: " + bRPluginProxy);
                bRPluginProxy.cancelPlugin(new Bundle());
            }
        }).start();
    }

    /**
     * A null plugin, or one with no proxy, is ignored.
     */
    @Override
    public void cancelPlugin(PluginInfo pluginInfo) {
        BRPluginProxy proxy = pluginInfo != null ? getProxy(pluginInfo) : null;
        if (proxy != null) {
            proxy.cancelPlugin(new Bundle());
        }
    }

    /**
     * Forwards to every proxy in the session, including proxies of plugins that have not run yet;
     * pauseAll works the same way.
     */
    @Override
    public void continueAll() {
        for (BRPluginProxy bRPluginProxy : this.mBRPluginProxyMap.values()) {
            bRPluginProxy.continuePlugin(new Bundle());
        }
    }

    /**
     * Starts a session only once: while the pool is started, further calls are logged and ignored,
     * until stopPool clears the flag. When z is true, each plugin's dependency lists are narrowed
     * to the given map. Every plugin enters state 0 and gets a proxy, and then the pool starts.
     */
    @Override
    public void initNewTask(boolean z, HashMap<String, PluginInfo> hashMap) {
        synchronized (this) {
            if (this.mPluginProxyThreadPool.mPoolStarted) {
                BRLog.w(TAG, "init new Task, but is already started!!!");
                return;
            }
            this.mPluginProxyThreadPool.mPoolStarted = true;
        }
        this.mIsAllCancel = false;
        // The crypto temp dir is cleared and a new timestamped subfolder is set before any plugin
        // can write to it.
        CryptoFileUtils.clearTempDir();
        CryptoFileUtils.setTempSubDir(DateUtil.getCurrentTimeString());
        initHandlerThread();
        if (hashMap != null && this.mSelectPluginInfoMap != null) {
            for (PluginInfo pluginInfo : hashMap.values()) {
                String uniqueID = pluginInfo.getUniqueID();
                if (z) {
                    adjustPluginsRelationList(uniqueID, hashMap);
                }
                setTaskState(pluginInfo, 0);
                this.mSelectPluginInfoMap.put(uniqueID, pluginInfo);
                createProxy(pluginInfo);
            }
            BRLog.i(TAG, "mSelectPluginInfoMap: size=" + this.mSelectPluginInfoMap.size());
            this.mPluginProxyThreadPool.execute();
        }
    }

    /**
     * Calls the named method on the plugin whose unique ID is str, passing that plugin's run
     * config; returns null when the plugin or its proxy is unknown.
     */
    @Override
    public Bundle invokeOtherPluginMethod(String str, String str2, Bundle bundle) {
        if (this.mBRPluginProxyMap == null) {
            return null;
        }
        PluginInfo pluginInfo = this.mSelectPluginInfoMap.get(str);
        if (pluginInfo != null) {
            BRPluginProxy bRPluginProxy = this.mBRPluginProxyMap.get(pluginInfo);
            if (bRPluginProxy != null) {
                return bRPluginProxy.invokeMethod(getRunConfig(pluginInfo, false), str2, bundle);
            }
            BRLog.w(TAG, "invokePluginMethod error! Do not find the proxy by this id: " + str);
            return null;
        }
        BRLog.w(TAG, "invokePluginMethod error! Do not find the pluginInfo by this id: " + str);
        return null;
    }

    @Override
    public void pauseAll() {
        for (BRPluginProxy bRPluginProxy : this.mBRPluginProxyMap.values()) {
            bRPluginProxy.pausePlugin(new Bundle());
        }
    }

    /**
     * Same as backup, with run type 1.
     */
    @Override
    public void restore() {
        ConcurrentHashMap<String, PluginInfo> concurrentHashMap = this.mSelectPluginInfoMap;
        if (concurrentHashMap != null) {
            for (PluginInfo pluginInfo : concurrentHashMap.values()) {
                startPlugin(pluginInfo, 1);
                startChildPluginAlone(pluginInfo, 1);
            }
        }
    }

    /**
     * Scanning uses run type 2 and queues only parents and their children; children are never
     * started alone here.
     */
    @Override
    public void scanData() {
        ConcurrentHashMap<String, PluginInfo> concurrentHashMap = this.mSelectPluginInfoMap;
        if (concurrentHashMap != null) {
            for (PluginInfo pluginInfo : concurrentHashMap.values()) {
                startPlugin(pluginInfo, 2);
            }
        }
    }

    /**
     * Delivers the event's intent to the proxy of its receiving plugin. A null event returns
     * silently; a missing receiver ID, an unknown plugin or a missing proxy drops the event with a
     * warning.
     */
    @Override
    public void sendEvent(Event event) {
        if (event == null) {
            return;
        }
        String receivePluginID = event.getReceivePluginID();
        if (this.mBRPluginProxyMap == null) {
            return;
        }
        if (receivePluginID == null) {
            BRLog.w(TAG, "sendEvent error! this event with no receivePluginID.");
            return;
        }
        PluginInfo pluginInfo = this.mSelectPluginInfoMap.get(receivePluginID);
        if (pluginInfo != null) {
            BRPluginProxy bRPluginProxy2 = this.mBRPluginProxyMap.get(pluginInfo);
            if (bRPluginProxy2 != null) {
                bRPluginProxy2.sendIntentMsg(event.getEventIntent());
                return;
            }
            BRLog.w(TAG, "sendEvent error! Do not find the proxy by this id: " + receivePluginID);
            return;
        }
        BRLog.w(TAG, "sendEvent error! Do not find the pluginInfo by this id: " + receivePluginID);
    }

    @Override
    public void setEngineConfig(BREngineConfig bREngineConfig) {
        this.mEngineConfig = bREngineConfig;
        BRLog.dMask(TAG, "setEngineConfig: " + bREngineConfig);
    }

    /**
     * Queues one plugin for restore; as startPlugin shows, this has an effect only for a parent
     * plugin.
     */
    @Override
    public void restore(PluginInfo pluginInfo) {
        startPlugin(pluginInfo, 1);
    }

    private BRPluginProxy getProxy(PluginInfo pluginInfo) {
        return this.mBRPluginProxyMap.get(pluginInfo);
    }

    @Override
    public FilterChain getFilterChain() {
        return this.mFilterChain;
    }

    @Override
    public BREngineConfig getEngineConfig() {
        return this.mEngineConfig;
    }

    @Override
    public ConcurrentHashMap<String, PluginInfo> getSelectPluginInfo() {
        return this.mSelectPluginInfoMap;
    }

    /**
     * A null chain is ignored, so any existing chain is kept.
     */
    @Override
    public void setFilterChain(FilterChain filterChain) {
        if (filterChain != null) {
            this.mFilterChain = filterChain;
        }
    }

    /**
     * Takes effect only when set before backup or restore is called.
     */
    public void setSupportChildAlone(boolean z) {
        this.mSupportChildAlone = z;
    }

    /**
     * 将单个插件以 循环不断查询是否开始执行 任务执行线程内部
     */

    public class PluginProxyThreadPool {
        private static final int DEFAULT_SLEEP_TIME = 200;
        private static final int DEFAULT_THREAD_NUM = 4;
        private Object mFixedThreadLock = new Object();
        private ExecutorService mFixedThreadExecutor = null;
        private List<PluginRunnable> mPluginRunnable = new ArrayList<>();
        /**
         * Also serves as the engine's session flag: initNewTask sets it, stopPool clears it, and
         * each PluginRunnable loops only while it is true.
         */
        private volatile boolean mPoolStarted;

        public PluginProxyThreadPool() {
            this(4);
        }

        /**
         * Creates the fixed executor; execute rebuilds it if stopPool has nulled it, so one pool
         * object serves many sessions.
         */
        public PluginProxyThreadPool(int i) {
            synchronized (this.mFixedThreadLock) {
                if (this.mFixedThreadExecutor == null) {
                    this.mFixedThreadExecutor = Executors.newFixedThreadPool(i);
                }
            }
        }

        /**
         * Clears session maps and quits both handler loopers, so initNewTask must create fresh
         * handler threads next time. Runs before stopPool, so a session that allEnd starts is
         * never torn down with the old one.
         */
        private void clearPool() {
            if (BREngine.this.mSelectPluginInfoMap != null) {
                BREngine.this.mSelectPluginInfoMap.clear();
            }
            if (BREngine.this.mBRPluginProxyMap != null) {
                BREngine.this.mBRPluginProxyMap.clear();
            }
            // Quitting the loopers ends both handler threads; any messages still queued are
            // dropped.
            Looper looper = BREngine.this.mReceiveMsgThread.getLooper();
            if (looper != null) {
                looper.quit();
            }
            Looper looper2 = BREngine.this.mReceiveWorkThread.getLooper();
            if (looper2 != null) {
                looper2.quit();
            }
            // Unless boost is disabled, a boost request is sent to the Hypnus service once the
            // session ends.
            if (!BoostUtils.isBoostDisabled()) {
                HypnusServiceCompat.getInstance().setBoost(12, 0);
            }
        }

        /**
         * Clears the started and cancel flags so a new session can begin, then shuts down the
         * executor. Shutdown does not stop the worker that is running this call, and the nulled
         * field makes execute build a new pool next time.
         */
        private void stopPool() {
            BRLog.d(BREngine.TAG, "PluginProxyThreadPool stopPool()");
            this.mPoolStarted = false;
            BREngine.this.mIsAllCancel = false;
            synchronized (this.mFixedThreadLock) {
                this.mPluginRunnable.clear();
                if (this.mFixedThreadExecutor != null) {
                    this.mFixedThreadExecutor.shutdown();
                    this.mFixedThreadExecutor = null;
                }
            }
        }

        /**
         * Synchronized and gated on mPoolStarted, so when several workers finish together, only
         * the first one tears down; later callers find the flag false and only log. Teardown
         * clears the maps and loopers, stops the pool and clears the temp dir. Then the filter
         * chain gets a summary bundle of the engine config through beforeAllEnd and allEnd.
         */
        private synchronized void taskAllEnd() {
            BRLog.d(BREngine.TAG, "taskAllEnd, mPoolStarted = " + this.mPoolStarted);
            if (this.mPoolStarted) {
                clearPool();
                stopPool();
                // Cleared before allEnd: allEnd lets the UI start the next session, which sets a
                // new tempSubDir that a later clear would delete.
                CryptoFileUtils.clearTempDir();
                FilterChain filterChain = BREngine.this.mFilterChain;
                if (filterChain != null) {
                    BREngineConfig bREngineConfig = BREngine.this.mEngineConfig;
                    Bundle bundle = new Bundle();
                    bundle.putInt("br_type", bREngineConfig.getBRType());
                    bundle.putString("source", bREngineConfig.getSource());
                    bundle.putInt("source_flag", bREngineConfig.getSourceFlag());
                    bundle.putString("backup_root_path", bREngineConfig.getBackupRootPath());
                    bundle.putString("restore_root_path", bREngineConfig.getRestoreRootPath());
                    // beforeAllEnd always comes before allEnd.
                    filterChain.beforeAllEnd();
                    filterChain.allEnd(bundle, BREngine.this.mContext);
                }
            }
            BRLog.d(BREngine.TAG, "taskAllEnd -- execute end");
        }

        /**
         * 开始任务，按条件分配各任务线程
         */

        public void execute() {
            // Splits the selected plugins into three groups by unique ID: "560" alone, "16" and
            // "840" together, and everything else. It then submits one setup task that clears the
            // cache and launches the workers. The group of everything else gets two runnables over
            // the same map, so two of its plugins can run at once; findNextPluginInfo claims each
            // plugin under the lock, so they never run the same one. With no selected plugins, a
            // single runnable over an empty map starts and ends the session at once.
            BRLog.d(BREngine.TAG, "execute started " + this.mPoolStarted);
            final HashMap<String, PluginInfo> filePluginInfo = new HashMap<>();
            final HashMap<String, PluginInfo> otherPluginInfos = new HashMap<>();
            final HashMap<String, PluginInfo> appPluginInfos = new HashMap<>();
            final HashMap<String, PluginInfo> emptyPluginfos = new HashMap<>();
            for (PluginInfo pluginInfo : BREngine.this.mSelectPluginInfoMap.values()) {
                String uniqueID = pluginInfo.getUniqueID();
                if (String.valueOf(560).equals(uniqueID)) {
                    filePluginInfo.put(uniqueID, pluginInfo);
                } else if (!String.valueOf(16).equals(uniqueID) && !String.valueOf(840).equals(uniqueID)) {
                    otherPluginInfos.put(uniqueID, pluginInfo);
                } else {
                    appPluginInfos.put(uniqueID, pluginInfo);
                }
            }
            synchronized (this.mFixedThreadLock) {
                if (this.mFixedThreadExecutor == null) {
                    this.mFixedThreadExecutor = Executors.newFixedThreadPool(4);
                }
                // Nothing is submitted if the executor has been shut down.
                if (this.mFixedThreadExecutor != null && !this.mFixedThreadExecutor.isShutdown()) {
                    this.mFixedThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            BREngine.this.clearCache();
                            // Holding this lock keeps stopPool from shutting down or nulling the
                            // executor between these submissions.
                            synchronized (PluginProxyThreadPool.this.mFixedThreadLock) {
                                // filePluginInfo线程
                                if (!filePluginInfo.isEmpty()) {
                                    PluginRunnable runnable = new PluginRunnable(filePluginInfo);
                                    PluginProxyThreadPool.this.mFixedThreadExecutor.execute(runnable);
                                    // Each runnable is recorded so stopPool can clear the list.
                                    PluginProxyThreadPool.this.mPluginRunnable.add(runnable);
                                }
                                // otherPluginInfos线程
                                if (!otherPluginInfos.isEmpty()) {
                                    PluginRunnable runnable = new PluginRunnable(otherPluginInfos);
                                    PluginProxyThreadPool.this.mFixedThreadExecutor.execute(runnable);
                                    PluginProxyThreadPool.this.mPluginRunnable.add(runnable);

                                    // A second worker over the same group map, as described in
                                    // execute.
                                    PluginRunnable runnable1 = new PluginRunnable(otherPluginInfos);
                                    PluginProxyThreadPool.this.mFixedThreadExecutor.execute(runnable1);
                                    PluginProxyThreadPool.this.mPluginRunnable.add(runnable1);
                                }
                                // appPluginInfos线程
                                if (!appPluginInfos.isEmpty()) {
                                    PluginRunnable runnable = new PluginRunnable(appPluginInfos);
                                    PluginProxyThreadPool.this.mFixedThreadExecutor.execute(runnable);
                                    PluginProxyThreadPool.this.mPluginRunnable.add(runnable);
                                }
                                // 空线程
                                if (BREngine.this.mSelectPluginInfoMap.isEmpty()) {
                                    Logger.w(BREngine.TAG, "mSelectPluginInfoMap is empty");
                                    PluginRunnable runnable = new PluginRunnable(emptyPluginfos);
                                    PluginProxyThreadPool.this.mFixedThreadExecutor.execute(runnable);
                                    PluginProxyThreadPool.this.mPluginRunnable.add(runnable);
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * 任务执行线程
         */

        public class PluginRunnable implements Runnable {
            private HashMap<String, PluginInfo> mRunPluginInfos;

            /**
             * Keeps the group map by reference; the map for the group of everything else is read
             * by two runnables.
             */
            public PluginRunnable(HashMap<String, PluginInfo> hashMap) {
                this.mRunPluginInfos = hashMap;

            }

            @Override
            public void run() {
                // Each pass does one of three things: it ends the session, waits 200 ms for a
                // cancel to drain, or claims and runs one plugin. When no plugin is ready it
                // sleeps 1000 ms. The loop exits once mPoolStarted turns false.
                while (PluginProxyThreadPool.this.mPoolStarted) {
                    if (this.mRunPluginInfos.isEmpty()) {
                        Logger.d(BREngine.TAG, "plugin Runnable empty pluginInfos, end all task");
                        PluginProxyThreadPool.this.taskAllEnd();
                        return;
                    } else if (BREngine.this.mIsAllCancel) {
                        // This check also marks queued plugins done, so a cancel completes once
                        // the claimed plugins finish, or at once when the run type is 2.
                        if (BREngine.this.isAllSelectPluginInComplete()) {
                            PluginProxyThreadPool.this.taskAllEnd();
                            return;
                        }
                        try {
                            TimeUnit.MILLISECONDS.sleep(200L);
                        } catch (InterruptedException unused) {
                            // interrupted: keep polling
                        }
                    } else {
                        PluginInfo findNextPluginInfo = BREngine.this.findNextPluginInfo(this.mRunPluginInfos);
                        if (findNextPluginInfo != null) {
                            // A cancel raised after the claim marks the plugin done without
                            // running it.
                            if (BREngine.this.mIsAllCancel) {
                                BREngine.this.setTaskState(findNextPluginInfo, 3);
                            } else {
                                BREngine.this.runPluginProxy(findNextPluginInfo);
                                BREngine.this.setTaskState(findNextPluginInfo, 3);
                                // Whichever worker finishes the last plugin ends the session; its
                                // next loop test sees mPoolStarted false, and it exits.
                                if (BREngine.this.isAllSelectPluginInComplete()) {
                                    PluginProxyThreadPool.this.taskAllEnd();
                                }
                            }
                        } else {
                            try {
                                TimeUnit.MILLISECONDS.sleep(1000L);
                            } catch (InterruptedException unused2) {
                                // interrupted: keep polling
                            }
                        }
                    }
                }
            }
        }
    }
}

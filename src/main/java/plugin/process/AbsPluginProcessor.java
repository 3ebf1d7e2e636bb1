/*
 * Builds and drives a backup or restore engine for one session type, and lets subclasses supply
 * the source, the source flag, the backup directory and the filter chain. The constructor wires
 * the filter chain and an initial config into the engine. The config's paths are filled in later:
 * by initConfig or setRootPath for restore, and by getBackupConfig for backup. Each of these edits
 * the one shared engineConfig and then pushes it to the engine again. Plugin lists come from
 * BRPluginSource, trimmed to the plugins that support every bit of the source flag. The inner
 * CloneAppClient calls plugin 840 through the engine and caches clone-app info that
 * installCloneApp later consumes.
 */
package plugin.process;

import android.content.Context;
import android.os.Bundle;

import app.clone.filter.DebugFlags;

import app.backup.util2.VersionUtils;

import app.filter.AbstractSender;
import app.filter.DefaultFilterChain;
import app.filter.FilterChain;

import app.log.Logger;
import app.log.SdkVersions;

import app.transfer.protocol.AppInfoCache;

import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper;
import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.event.Event;
import com.oplus.backup.sdk.v2.host.BRPluginSource;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.SimplePluginInfo;
import com.oplus.backup.sdk.v2.host.process.BREngine;
import com.oplus.backup.sdk.v2.host.process.IBREngine;
import com.oplus.backuprestore.compat.app.ActivityManagerCompat;
import com.oplus.backuprestore.compat.backupsdk.ApplicationFileInfoCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.backuprestore.utils.MultiUserUtils;
import com.oplus.foundation.app.SimpleAppInfo;
import com.oplus.foundation.utils.Version;
import com.oplus.melsaren.feature.AllAndroidDataFeature;
import com.oplus.melsaren.feature.FeatureConfig;
import com.oplus.melsaren.msg.CommandMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsPluginProcessor implements BackupPluginHost {

    private static final String TAG = "AbsPluginProcessor";

    /**
     * The one engine that every delegating method below and CloneAppClient act on.
     */
    public IBREngine brEngine;

    public Context context;

    /**
     * A single mutable config shared for the whole session; after any setter call it must be
     * passed to brEngine.setEngineConfig again, as initConfig and getBackupConfig do.
     */
    public BREngineConfig engineConfig;

    public final CloneAppClient cloneAppClient;
    /**
     * Stays false until setCreateMultiUserSuccess is called; nothing in this class sets it by
     * itself.
     */
    public boolean createMultiUserSuccess;

    public FilterChain filterChain;

    /**
     * createFilterChain, getSource and getSourceFlag are virtual calls made during construction,
     * so overrides run before any subclass constructor body and must not depend on subclass
     * fields.
     */
    public AbsPluginProcessor(Context context, int brType) {
        this.context = context;
        this.filterChain = createFilterChain();
        // CloneAppClient reads the outer brEngine only when one of its methods runs, so building
        // it before the engine here is harmless.
        this.cloneAppClient = new CloneAppClient(context);
        this.brEngine = new BREngine(this.context);
        this.brEngine.setFilterChain(this.filterChain);
        this.engineConfig = new BREngineConfig();
        this.engineConfig.setBRType(brType);
        this.engineConfig.setSource(getSource());
        this.engineConfig.setSourceFlag(getSourceFlag());
        this.engineConfig.setLogLevel(Logger.getLogLevel());
        // Advertises both named capabilities to the engine for every processor, whatever its type.
        this.engineConfig.setFeatures("support_direct_send", "support_list_file");
        this.brEngine.setEngineConfig(this.engineConfig);
    }

    /**
     * Runs as the clearUserData callback for the 64-flag branch of clearSuperAppDataIfNeed; the
     * cache entry is dropped whether the clear succeeded or not.
     */
    public static void onClearCustomAppData(String packageName, boolean result) {
        Logger.d(TAG, "clearSuperAppDataIfNeed complete, pkg: " + packageName + ", result: " + result);
        AppInfoCache.getInstance().remove(packageName);
    }

    /**
     * Same effect as onClearCustomAppData, but used as the callback for the paired-OS-version
     * branch.
     */
    public static void onClearAppData(String packageName, boolean result) {
        Logger.d(TAG, "clearSuperAppDataIfNeed complete, pkg: " + packageName + ", result: " + result);
        AppInfoCache.getInstance().remove(packageName);
    }

    /**
     * Keeps a plugin only if its supported flags contain every bit of sourceFlag; the list is
     * changed in place. Example: with sourceFlag 6 (0b110), support 7 gives 7&6=6 and is kept,
     * while support 4 gives 4 and is removed. A sourceFlag of 0 keeps every plugin.
     */
    public static void filterPluginsBySourceFlag(CopyOnWriteArrayList<PluginInfo> copyOnWriteArrayList, int sourceFlag) {
        PluginInfo pluginInfo;
        ArrayList arrayList = new ArrayList();
        // Matches are gathered first and removed in one call afterwards, because a
        // CopyOnWriteArrayList iterator does not support remove.
        Iterator<PluginInfo> it = copyOnWriteArrayList.iterator();
        while (it.hasNext()) {
            pluginInfo = it.next();
            int supportSourceFlag = pluginInfo.getSupportSourceFlag() & sourceFlag;
            if (supportSourceFlag != sourceFlag) {
                Logger.w(TAG, "filterPluginWithSourceFlag, filter the plugin: id = " + pluginInfo.getUniqueID() + ", plugin support source flag = " + pluginInfo.getSupportSourceFlag() + ", sourceFlag = " + sourceFlag);
                arrayList.add(pluginInfo);
            }
        }
        copyOnWriteArrayList.removeAll(arrayList);
    }

    /**
     * When the paired version is unknown, the old-phone fields keep whatever value they held
     * before; the restore path and the migration flag are always set.
     */
    public final void initConfig(String restoreRootPath) {
        Logger.d(TAG, "initConfig engineConfig.setRestoreRootPath: restoreRootPath = " + restoreRootPath);
        this.engineConfig.setRestoreRootPath(restoreRootPath);
        Version pairedVersion = VersionUtils.getPairedVersion();
        if (pairedVersion != null) {
            this.engineConfig.setOldPhoneOSVersionInt(pairedVersion.getOsVersionInt());
            this.engineConfig.setOldPhoneAndroidVersion(pairedVersion.getAndroidVersion());
        }
        this.engineConfig.setSupportMigration(true);
        this.brEngine.setEngineConfig(this.engineConfig);
    }

    /**
     * Override point that the constructor calls; the engine receives whatever chain this returns.
     */
    public FilterChain createFilterChain() {
        return new DefaultFilterChain();
    }

    /**
     * No-op default hooks; subclasses override only the ones they need.
     */
    public void handleCommand(CommandMessage commandMessage, int type) {
    }

    public void onCommandReceived(CommandMessage commandMessage) {
    }

    public void onConfigChanged(AbstractSender abstractSender) {
    }

    public void onPrepare() {
    }

    public void onRelease() {
    }

    /**
     * The same value is used both to query BRPluginSource and as the flag for filtering, so a
     * plugin must match the source and also support all of its bits.
     */
    public List<PluginInfo> listPlugins(int type, int source) {
        Logger.info(TAG, "listPlugin BRPluginServiceInfo type = " + type + ", source = " + source);
        CopyOnWriteArrayList<PluginInfo> pluginInfoList = BRPluginSource.getPluginInfoList(this.context, type, source);
        filterPluginsBySourceFlag(pluginInfoList, source);
        return pluginInfoList;
    }

    /**
     * Resumes every task the engine holds, not one plugin.
     */
    public void resume() {
        Logger.info(TAG, "resume");
        this.brEngine.continueAll();
    }

    /**
     * Sends a command or file to the paired phone; a processor without one (a local backup or
     * restore) has nothing to send to. The phone clone's processor sends through its transfer.
     */
    public void sendMessage(AbstractSender sender) {
        Logger.w(TAG, "sendMessage, no paired phone for " + sender);
    }

    /**
     * Delegates to sendMessage, so a subclass that overrides sendMessage covers both; the Event
     * overload below goes to the engine instead.
     */
    public void sendEvent(AbstractSender sender) {
        sendMessage(sender);
    }

    /** Starts one plugin of a transfer; the phone clone's processor runs it, the others do not. */
    public void startPlugin(PluginInfo pluginInfo) {
        Logger.w(TAG, "startPlugin, not a transfer: " + (pluginInfo != null ? pluginInfo.getUniqueID() : null));
    }

    public void sendEvent(Event event) {
        // The log is written only after the engine call returns, so a throwing sendEvent leaves no
        // log line.
        this.brEngine.sendEvent(event);
        Logger.d(TAG, "sendEvent, action = " + event.getEventIntent());
    }

    public void setCreateMultiUserSuccess(boolean success) {
        this.createMultiUserSuccess = success;
        Logger.notice(TAG, "setCreateMultiUserSuccessInNewPhone: " + this.createMultiUserSuccess);
    }

    /**
     * Re-initialises only when the path actually changes. Example: with "/a" stored,
     * setRootPath("/a") does nothing, while "/b" runs initConfig, which also refreshes the
     * paired-version fields. A null stored path always counts as a change.
     */
    public void setRootPath(String rootPath) {
        Logger.d(TAG, "setRootPath:" + rootPath);
        String restoreRootPath = this.engineConfig.getRestoreRootPath();
        if (restoreRootPath == null || !restoreRootPath.equals(rootPath)) {
            initConfig(rootPath);
        }
    }

    /**
     * Cancels every task in the engine; compare skip, which cancels only the running ones.
     */
    public void stop2() {
        Logger.info(TAG, "stop() mBREngine.cancelAll");
        this.brEngine.cancelAll();
    }

    /**
     * Gets the processor ready before its session: the plugin list is read (the plugin source
     * keeps it) and the subclass prepares its side, so the processor runs alongside the connection.
     */
    public void start() {
        Logger.info(TAG, "start");
        listPluginsByConfig();
        onPrepare();
    }

    /**
     * Skips the item being restored: the plugins running now (task state 2) are cancelled one by
     * one, and the session goes on with the others.
     */
    public void skip() {
        for (PluginInfo pluginInfo : this.brEngine.getSelectPluginInfo().values()) {
            // When no selected plugin is in that state, nothing is cancelled.
            if (pluginInfo.getTaskState() == 2) {
                Logger.info(TAG, "skip " + pluginInfo.getUniqueID());
                this.brEngine.cancelPlugin(pluginInfo);
            }
        }
    }

    /**
     * Non-static, so its calls reach the outer processor's engine; every plugin call targets id
     * "840" and reads its reply out of a Bundle.
     */
    public class CloneAppClient {
        /**
         * Stays null until reloadCloneAppInfo, initCloneAppData or initMultiUser replaces it
         * wholesale; installCloneApp removes the entries it installs.
         */
        public HashMap<String, ApplicationFileInfoWrapper> cloneAppInfoMaps;
        public Context context;

        public CloneAppClient(Context context) {
            this.context = context;
        }

        /**
         * Sends the app list under "app_list" and builds a map keyed by package name from the
         * reply's "clone_app_list". A null reply or a null list yields an empty map, not null.
         * Null entries are logged and skipped, and for a duplicate package name the later entry
         * wins.
         */
        public final HashMap<String, ApplicationFileInfoWrapper> createUserAndGetRestoreList(ArrayList<String> appList) {
            Logger.d("CloneAppClient", "createUserAndGetRestoreList  appList : " + appList);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("app_list", appList);
            // 840 is the id of the multi-app plugin
            Bundle invokeOtherPluginMethod = AbsPluginProcessor.this.brEngine.invokeOtherPluginMethod(String.valueOf(840), "createUserAndGetRestoreList", bundle);
            Logger.d("CloneAppClient", " createUserAndGetRestoreList getResult : " + invokeOtherPluginMethod);
            HashMap<String, ApplicationFileInfoWrapper> hashMap2 = new HashMap<>();
            if (invokeOtherPluginMethod != null) {
                // Needed so the Bundle can unparcel ApplicationFileInfoWrapper objects, which the
                // default class loader may not resolve.
                invokeOtherPluginMethod.setClassLoader(ApplicationFileInfoWrapper.class.getClassLoader());
                List<ApplicationFileInfoWrapper> applicationFileInfos = ApplicationFileInfoCompat.getInstance().getApplicationFileInfos(invokeOtherPluginMethod, "clone_app_list");
                Logger.d("CloneAppClient", "createUserAndGetRestoreList cloneAppList :" + applicationFileInfos);
                if (applicationFileInfos != null) {
                    Logger.d("CloneAppClient", "createUserAndGetRestoreList cloneAppList size:" + applicationFileInfos.size());
                    for (ApplicationFileInfoWrapper applicationFileInfoWrapper : applicationFileInfos) {
                        if (applicationFileInfoWrapper != null) {
                            hashMap2.put(applicationFileInfoWrapper.mPackageName, applicationFileInfoWrapper);
                            Logger.d("CloneAppClient", "createUserAndGetRestoreList:" + applicationFileInfoWrapper.mPackageName);
                        } else {
                            Logger.e("CloneAppClient", "error, getCloneAppList == null");
                        }
                    }
                }
            }
            Logger.d("CloneAppClient", "createUserAndGetRestoreList cloneAppInfoMaps :" + hashMap2);
            return hashMap2;
        }

        /**
         * Builds the map the same way as createUserAndGetRestoreList, but through the plugin
         * method "getCloneAppList" and with less logging; it still returns an empty map on a null
         * reply or list.
         */
        public final HashMap<String, ApplicationFileInfoWrapper> getCloneAppList(ArrayList<String> appList) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("app_list", appList);
            Bundle invokeOtherPluginMethod = AbsPluginProcessor.this.brEngine.invokeOtherPluginMethod(String.valueOf(840), "getCloneAppList", bundle);
            HashMap<String, ApplicationFileInfoWrapper> hashMap = new HashMap<>();
            if (invokeOtherPluginMethod != null) {
                invokeOtherPluginMethod.setClassLoader(ApplicationFileInfoWrapper.class.getClassLoader());
                List<ApplicationFileInfoWrapper> applicationFileInfos = ApplicationFileInfoCompat.getInstance().getApplicationFileInfos(invokeOtherPluginMethod, "clone_app_list");
                if (applicationFileInfos != null) {
                    Logger.info("CloneAppClient", "getCloneAppBackupList cloneAppList:" + applicationFileInfos.size());
                    for (ApplicationFileInfoWrapper applicationFileInfoWrapper : applicationFileInfos) {
                        if (applicationFileInfoWrapper != null) {
                            hashMap.put(applicationFileInfoWrapper.mPackageName, applicationFileInfoWrapper);
                        } else {
                            Logger.e("CloneAppClient", "error, getCloneAppList == null");
                        }
                    }
                    return hashMap;
                }
                Logger.notice("CloneAppClient", "getCloneAppBackupList cloneAppList == null");
            }
            return hashMap;
        }

        /**
         * Replaces the cached map with the result of createUserAndGetRestoreList, not of
         * getCloneAppList.
         */
        public final void reloadCloneAppInfo(ArrayList<String> appList) {
            this.cloneAppInfoMaps = createUserAndGetRestoreList(appList);
        }

        /**
         * Returns null both before any load and for a package that is not in the map.
         */
        public ApplicationFileInfoWrapper getBackupCloneAppInfo(String packageName) {
            Logger.d("CloneAppClient", "getBackupCloneAppInfo onBackupOne:" + packageName);
            HashMap<String, ApplicationFileInfoWrapper> hashMap = this.cloneAppInfoMaps;
            if (hashMap != null) {
                return hashMap.get(packageName);
            }
            return null;
        }

        public HashMap<String, ApplicationFileInfoWrapper> initCloneAppData(ArrayList<String> appList) {
            Logger.info("CloneAppClient", "initCloneAppData");
            HashMap<String, ApplicationFileInfoWrapper> cloneAppList = getCloneAppList(appList);
            this.cloneAppInfoMaps = cloneAppList;
            return cloneAppList;
        }

        /**
         * Always calls the plugin and refreshes the cache, even when user 999 already exists; that
         * check only affects the log. The result ignores the map: it is false on a tablet layout,
         * otherwise true when SdkVersions.isSupported() or isSupportMultiUser is true, and false
         * when both are false.
         */
        public boolean initMultiUser(ArrayList<String> appList) {
            boolean result;
            Logger.info("CloneAppClient", "initMultiUser appList:" + appList);
            boolean isUserIdExist = MultiUserUtils.isUserIdExist(999);
            HashMap<String, ApplicationFileInfoWrapper> createUserAndGetRestoreList = createUserAndGetRestoreList(appList);
            this.cloneAppInfoMaps = createUserAndGetRestoreList;
            result = true;
            if (!isUserIdExist) {
                Logger.info("CloneAppClient", "initMultiUser multi user is not exist, createUser result:" + (createUserAndGetRestoreList.size() > 0) + ", next check folder available.");
            }
            if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
                return false;
            }
            boolean isSupportMultiUser = MultiUserUtils.isSupportMultiUser();
            Logger.info("CloneAppClient", "initMultiUser isSupportMultiUser : " + isSupportMultiUser);
            // Example: supported SDK but no multi-user support gives true, and neither gives
            // false.
            return !SdkVersions.isSupported() && !isSupportMultiUser ? false : result;
        }

        /**
         * Acts only on packages still in the cached map; an empty or unloaded map returns null
         * without calling the plugin.
         */
        public ApplicationFileInfoWrapper installCloneApp(String packageName) {
            Logger.d("CloneAppClient", "installCloneApp packageName : " + packageName + ", mCloneAppInfoMaps :" + this.cloneAppInfoMaps);
            HashMap<String, ApplicationFileInfoWrapper> hashMap = this.cloneAppInfoMaps;
            ApplicationFileInfoWrapper applicationFileInfo;
            if (hashMap != null && hashMap.size() > 0 && this.cloneAppInfoMaps.containsKey(packageName)) {
                Logger.info("CloneAppClient", "installCloneApp is clone app, do installMultiApp");
                Bundle bundle = new Bundle();
                bundle.putString("package", packageName);
                Bundle invokeOtherPluginMethod = AbsPluginProcessor.this.brEngine.invokeOtherPluginMethod(String.valueOf(840), "installMultiApp", bundle);
                if (invokeOtherPluginMethod != null) {
                    invokeOtherPluginMethod.setClassLoader(ApplicationFileInfoWrapper.class.getClassLoader());
                    applicationFileInfo = ApplicationFileInfoCompat.getInstance().getApplicationFileInfo(invokeOtherPluginMethod, "clone_app_file_info");
                    if (applicationFileInfo != null) {
                        // Removing the entry on success makes a second call for the same package
                        // return null without reinstalling. On failure the entry stays, so a later
                        // call retries.
                        this.cloneAppInfoMaps.remove(packageName);
                        Logger.d("CloneAppClient", "installCloneApp success, packageName:" + packageName);
                    } else {
                        Logger.d("CloneAppClient", "installCloneApp failed, ignore:" + packageName);
                    }
                } else {
                    Logger.e("CloneAppClient", "installCloneApp invokeOtherPluginMethod error, pls check plugin 840:multiapp");
                    applicationFileInfo = null;
                }
            } else {
                applicationFileInfo = null;
            }
            Logger.d("CloneAppClient", "installCloneApp packageName : " + packageName + ", result :" + applicationFileInfo);
            return applicationFileInfo;
        }

        /**
         * A helper that reloads the given client through its own reload method.
         */
        public void reload(CloneAppClient cloneAppClient, ArrayList arrayList) {
            cloneAppClient.reloadCloneAppInfo(arrayList);
        }
    }

    public void backup() {
        this.brEngine.backup();
    }

    /**
     * Clears the plugin info held by BRPluginSource, which is shared rather than per processor.
     */
    public void clearAllPluginInfo() {
        BRPluginSource.clearAllPluginInfo();
    }

    /**
     * For each package accepted by DebugFlags.isCloneFilterPackage, clears its data for user 0.
     * When both versions carry flag 64, the package must also appear in getTransferAppList; the
     * base version returns null, so nothing is cleared there unless a subclass overrides it.
     * Otherwise the paired OS version int must be at least 6. A null or empty list only logs.
     */
    public void clearSuperAppDataIfNeed(ArrayList<String> arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            boolean bothHaveFlag64 = VersionUtils.bothHaveFlag64(VersionUtils.getLocalVersion(), VersionUtils.getPairedVersion());
            boolean isAllAndroidDataFeatureEnable = FeatureConfig.hasFeature(AllAndroidDataFeature.INSTANCE);
            Logger.info(TAG, "clearSuperAppDataIfNeed bothSupportCustomAppData " + bothHaveFlag64 + ", bothSupportCloneAllAndroidData " + isAllAndroidDataFeatureEnable);
            for (String packageName : arrayList) {
                if (DebugFlags.isCloneFilterPackage(packageName)) {
                    if (bothHaveFlag64) {
                        List<String> transferAppList = getTransferAppList();
                        if (transferAppList != null && transferAppList.contains(packageName)) {
                            Logger.d(TAG, "clearSuperAppDataIfNeed: " + packageName);
                            // Invalidating before the asynchronous clear, with removal in the
                            // callback, keeps the cache from serving the package's old info while
                            // the clear is in progress.
                            AppInfoCache.getInstance().invalidate(packageName);
                            ActivityManagerCompat.getInstance().clearUserData(packageName, 0, (pkg, result) -> onClearCustomAppData(pkg, result));
                        } else {
                            Logger.info(TAG, "clearSuperAppDataIfNeed , transferAppData list is empty:" + arrayList);
                        }
                    } else {
                        Version pairedVersion = VersionUtils.getPairedVersion();
                        boolean isAboveOS30 = false;
                        if (pairedVersion != null && pairedVersion.getOsVersionInt() >= 6) {
                            isAboveOS30 = true;
                        }
                        Logger.d(TAG, "clearSuperAppDataIfNeed: " + packageName + ", isAboveOS30:" + isAboveOS30);
                        if (isAboveOS30) {
                            AppInfoCache.getInstance().invalidate(packageName);
                            ActivityManagerCompat.getInstance().clearUserData(packageName, 0, (pkg, result) -> onClearAppData(pkg, result));
                        }
                    }
                }
            }
            return;
        }
        Logger.info(TAG, "clearSuperAppDataIfNeed , applist is empty");
    }

    /**
     * prepareConfig runs first so the subclass can get ready before getBackupDir supplies the root
     * path. The returned object is the shared engineConfig itself, so a caller's changes reach the
     * engine only if setEngineConfig is called again.
     */
    public BREngineConfig getBackupConfig() {
        prepareConfig();
        this.engineConfig.setBackupRootPath(getBackupDir());
        Version pairedVersion = VersionUtils.getPairedVersion();
        if (pairedVersion != null) {
            this.engineConfig.setOldPhoneOSVersionInt(pairedVersion.getOsVersionInt());
            this.engineConfig.setOldPhoneAndroidVersion(pairedVersion.getAndroidVersion());
        }
        this.engineConfig.setSupportMigration(true);
        this.brEngine.setEngineConfig(this.engineConfig);
        return this.engineConfig;
    }

    /**
     * Defaults return null; callers must handle null unless a subclass overrides them.
     */
    public List<SimpleAppInfo> getAppInfoList() {
        return null;
    }

    public int getBrType() {
        return this.engineConfig.getBRType();
    }

    public HashMap<String, ApplicationFileInfoWrapper> initCloneAppData(ArrayList<String> arrayList) {
        return this.cloneAppClient.initCloneAppData(arrayList);
    }

    public ApplicationFileInfoWrapper getBackupAppInfo(String packageName) {
        return this.cloneAppClient.getBackupCloneAppInfo(packageName);
    }

    public String getBackupRootPath() {
        return this.engineConfig.getBackupRootPath();
    }

    public Context getContext() {
        return this.context;
    }

    public FilterChain getFilterChain() {
        return this.filterChain;
    }

    public List<String> getTransferAppList() {
        return null;
    }

    /**
     * Goes through reload, so it asks plugin 840 with "createUserAndGetRestoreList" rather than
     * "getCloneAppList".
     */
    public void updateCloneAppInfo(ArrayList<String> arrayList) {
        this.cloneAppClient.reload(this.cloneAppClient, arrayList);
    }

    public Version getOldPhoneVersion() {
        return null;
    }

    public List<SimplePluginInfo> getSimplePluginInfos() {
        return null;
    }

    public abstract String getSource();

    public abstract int getSourceFlag();

    public boolean initMultiUser(ArrayList<String> arrayList) {
        return this.cloneAppClient.initMultiUser(arrayList);
    }

    public ApplicationFileInfoWrapper installCloneApp(String packageName) {
        return this.cloneAppClient.installCloneApp(packageName);
    }

    public boolean isCreateMultiUserSuccess() {
        return this.createMultiUserSuccess;
    }

    /**
     * Passes the source flag, not getSource(), as the source argument, so listing and filtering
     * use the same value.
     */
    public List<PluginInfo> listPluginsByConfig() {
        return listPlugins(this.engineConfig.getBRType(), this.engineConfig.getSourceFlag());
    }

    public void restore() {
        this.brEngine.restore();
    }

    public void restorePlugin(PluginInfo pluginInfo) {
        this.brEngine.restore(pluginInfo);
    }

    public void scanData() {
        this.brEngine.scanData();
    }

    public String getRestoreRootPath() {
        return this.engineConfig.getRestoreRootPath();
    }

    /**
     * Hands the chosen plugin map to the engine before backup or restore runs.
     */
    public void startNewTask(boolean isNewTask, HashMap<String, PluginInfo> hashMap) {
        this.brEngine.initNewTask(isNewTask, hashMap);
    }

    /** The plugins this processor's session type and source can run. */
    public List<PluginInfo> getPluginList() {
        // Each call queries BRPluginSource again and returns a freshly filtered list.
        return listPluginsByConfig();
    }

    public List<PluginInfo> getPluginInfoList() {
        return getPluginList();
    }

    public List<PluginInfo> getPluginInfos() {
        return getPluginList();
    }

    /** Hands the engine the plugins of the next run (a restore also orders them by dependency). */
    public void setSelectedPlugins(boolean isRestore, HashMap<String, PluginInfo> plugins) {
        startNewTask(isRestore, plugins);
    }

    /**
     * Same as setSelectedPlugins and prepare: each forwards straight to startNewTask.
     */
    public void preparePlugins(boolean isNewTask, HashMap<String, PluginInfo> plugins) {
        startNewTask(isNewTask, plugins);
    }

    public void prepare(boolean isNewTask, HashMap<String, PluginInfo> plugins) {
        startNewTask(isNewTask, plugins);
    }

    /**
     * A preview is the engine's data scan.
     */
    public void startPreview() {
        scanData();
    }
}

/*
 * Builds the grouped list of items a user can pick before a backup, from the plugins the host
 * reports. loadData resets the groups, copies each supported host plugin into mPluginInfoList,
 * keeps the host's original in mPluginMap, and installs a PreviewFilter in the host's filter
 * chain. It then starts the preview and blocks the calling thread until mLoadFinished becomes
 * true. PreviewFilter callbacks write per-plugin counts and sizes, or per-app entries, into that
 * shared state, and onPluginEnd fills the contact, message and call-record groups. When every
 * plugin has ended, onAllPluginsEnd runs filterAllData, wakes the waiting loadData and hands the
 * groups to the view.
 */
package backup.loaddata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.clone.filter.DebugFlags;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.compat.OSCompatBase;
import com.oplus.backuprestore.compat.brplugin.WeatherAppCompat;
import com.oplus.backuprestore.compat.inputmethod.InputMethodBRCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.model.GroupItem;
import com.oplus.foundation.utils.PluginFilter;
import com.oplus.melsaren.file.scan.FileScannerManager;
import com.oplus.melsaren.file.scan.fileloader.MediaFileScanResult;
import com.realme.backuprestore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.backup.util2.ModuleTypeHelper;

import app.log.Logger;

import app.filter.BaseFilter;
import app.filter.FilterChain;

import plugin.process.AbsPluginProcessor;

public class BackupLoadDataEngine extends GroupListPresenter {
    /**
     * IDs of plugins whose preview bundle set the show flag to 0; a new list is made on each
     * loadData.
     */
    public List<String> hiddenPluginIds;
    /**
     * Maps each supported plugin ID to the host's own PluginInfo. Its size sets the PreviewFilter
     * counter, and it is the map handed to preparePlugins.
     */
    public HashMap<String, PluginInfo> mPluginMap;

    private static final String TAG = "BackupLoadDataEngine";
    /**
     * Holds the engine's own copies of the supported plugins. Preview results write count and size
     * into these copies, and addGroupItemDataList reads them back.
     */
    public final ArrayList<PluginInfo> mPluginInfoList = new ArrayList<>();
    /** The same list, under the name the phone clone's data list uses. */
    public final ArrayList<PluginInfo> pluginInfoList = mPluginInfoList;
    /**
     * Set to false before the preview starts and to true by onAllPluginsEnd while holding
     * mLoadEndLock. loadData waits on the lock until it turns true.
     */
    public volatile boolean mLoadFinished;
    public final Object mLoadEndLock = new Object();

    public BackupLoadDataEngine(AbsPluginProcessor host) {
        super(host);
    }

    // Copies a parcelable by writing it to a Parcel and reading it back
    public static <T> T copyParcelable(Parcelable input) {
        // Returns null if writing or reading throws. The parcel is recycled in every case.
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(input, 0);
            parcel.setDataPosition(0);
            // Reading with the input class's own class loader rebuilds an object of the same
            // runtime class. The cast to T is unchecked, so a wrong T only fails where the caller
            // uses the result.
            return (T) parcel.readParcelable(input.getClass().getClassLoader());
        } catch (Exception e) {
            Logger.e(TAG, "copy input: " + input + " , exception:" + e);
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the first entry whose unique ID equals pluginId. It returns null
     * when either argument is null or nothing matches.
     */
    public static PluginInfo findPluginById(ArrayList<PluginInfo> pluginInfos, String pluginId) {
        if (pluginInfos == null || pluginId == null) {
            return null;
        }
        for (PluginInfo pluginInfo : pluginInfos) {
            if (pluginId.equals(pluginInfo.getUniqueID())) {
                return pluginInfo;
            }
        }
        return null;
    }

    /**
     * Blocks until the preview of every plugin has ended, so the caller must not be a thread those
     * callbacks need. The decorator runs it inside an AsyncTask.
     */
    @Override
    public void loadData() {
        Logger.info(TAG, "loadData, begin");
        super.loadData();
        // Add default group items
        addDefaultGroups();
        // The view first gets the default groups, before any plugin data exists.
        view.onGroupsChanged(groups);
        List<PluginInfo> list = host.getPluginList();
        hiddenPluginIds = new ArrayList<>();
        mPluginMap = new HashMap<>();
        // Cleared so a repeated load does not keep copies from the previous one.
        mPluginInfoList.clear();
        for (PluginInfo plugin : list) {
            String packageName = plugin.getPackageName();
            String id = plugin.getUniqueID();
            // The copy carries only identity, parent and metadata and is marked included. Count
            // and size stay unset until the plugin's preview result arrives.
            PluginInfo info = new PluginInfo();
            info.setIncluded(true);
            info.setPackageName(packageName);
            info.setUniqueID(id);
            info.setParentID(plugin.getParentID());
            info.setMetaData(plugin.getMetaData());
            // Plugins rejected here still reach the log below, but they get no copy, are not
            // prepared and are not counted by the PreviewFilter.
            if (isSupportedPlugin(id) && OSCompatBase.getInstance().isTypeSupported(id, false)) {
                mPluginInfoList.add(info);
                mPluginMap.put(id, plugin);
            }
            Logger.d(TAG, "Add Plugin: " + packageName + ", id:" + id);
        }
        FilterChain filterChain = host.getFilterChain();
        // The counter starts at the number of supported plugins, one per expected preview result.
        PreviewFilter previewFilter = new PreviewFilter(mPluginMap.size());
        // The earlier registration under this name is removed before the filter for this load is
        // added.
        filterChain.remove("PreviewFilter");
        filterChain.addFilter("PreviewFilter", previewFilter);
        host.preparePlugins(true, mPluginMap);
        // Reset before startPreview so a completion that happens during that call is not
        // overwritten afterwards.
        mLoadFinished = false;
        host.startPreview();
        if (!mLoadFinished) {
            synchronized (mLoadEndLock) {
                try {
                    Logger.info(TAG, "loadData, mLoadEndLock wait scan end");
                    // Looping on the flag covers spurious wakeups. A notify sent before the wait
                    // began is still seen, because the flag is read under the same lock.
                    while (!mLoadFinished) {
                        mLoadEndLock.wait();
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        Logger.info(TAG, "loadData, end");
    }

    @Override
    public void destroy() {
        super.destroy();
        mPluginInfoList.clear();
        FilterChain filterChain = host.getFilterChain();
        if (filterChain != null) {
            filterChain.remove("PreviewFilter");
        }
    }

    /**
     * Filter placed in the host chain for one load. It passes plugin events on and turns them into
     * group data on the enclosing engine.
     */
    public class PreviewFilter extends BaseFilter {
        /**
         * Decremented once per preview result, including results with a null bundle. Here it is
         * only logged.
         */
        public AtomicInteger remainingCount;

        public PreviewFilter(int pluginCount) {
            Logger.d(TAG, "PreviewFilter pluginCount: " + pluginCount);
            remainingCount = new AtomicInteger(pluginCount);
        }

        @Override
        public String getFilterName() {
            return "PreviewFilter";
        }

        @Override
        public void onPluginFinished(FilterChain.FilterDispatcher next, PluginInfo plugInfo, Bundle bundle, Context context) throws Exception {
            // Each finished plugin is counted toward its category in onPluginEnd.
            super.onPluginFinished(next, plugInfo, bundle, context);
            BackupLoadDataEngine.this.onPluginEnd(plugInfo, context, bundle);
        }

        @Override
        public void onPreviewResult(FilterChain.FilterDispatcher next, PluginInfo plugInfo, Bundle bundle, Context context) throws Exception {
            // The next filter gets the result first, and this filter records it afterwards.
            next.onPreviewResult(plugInfo, bundle, context);
            Logger.d(TAG, "pluginPreview Plugin: " + plugInfo + ",Bundle =" + bundle);

            remainingCount.decrementAndGet();
            if (bundle == null) {
                Logger.d(TAG, "pluginPreview" + plugInfo + "bundle == null return ");
                return;
            }

            // A missing key reads as 1, so only an explicit 0 hides the plugin. A hidden plugin's
            // data is still recorded below.
            if (bundle.getInt("preview_list_show_plugin_item", 1) == 0) {
                Logger.info(TAG, "pluginPreview , needHide == 0 , plugin don't want to display ,pluginId:" + plugInfo.getUniqueID());
                hiddenPluginIds.add(plugInfo.getUniqueID());
            }

            String pluginId = plugInfo.getUniqueID();
            // A preview comes in one of two shapes. One is a list of per-item bundles, used for
            // app entries. The other is flat max_count and preview_data_size values, handled in
            // the else branch.
            List<Bundle> previewList = bundle.getParcelableArrayList("preview_list");
            if (previewList != null) {
                for (Bundle previewBundle : previewList) {
                    String title = previewBundle.getString("preview_list_item_title");
                    long size = previewBundle.getLong("preview_list_item_data_size");
                    String packageName = previewBundle.getString("preview_list_item_package");
                    int order = previewBundle.getInt("preview_list_item_icon");
                    long duration = previewBundle.getLong("preview_list_item_cache_size");
                    int count = previewBundle.getInt("preview_list_item_count");
                    // The bundle values go into DataItem fields as the code names them: data size
                    // into createdTime, cache size into modifiedTime, icon into order and count
                    // into type.
                    DataItem dataItem = new DataItem();
                    dataItem.id = pluginId;
                    dataItem.title = title;
                    dataItem.createdTime = size;
                    dataItem.modifiedTime = duration;
                    dataItem.packageName = packageName;
                    dataItem.order = order;
                    dataItem.checked = true;
                    dataItem.extras = previewBundle;
                    dataItem.type = count;
                    Logger.d(TAG, "pluginPreview, previewList bundle = " + previewBundle);
                    // For plugin 16, each package rejected by isNotSupportPackage is skipped. Each
                    // accepted one becomes an app entry with its label, APK size and app data
                    // size, and is added to both app groups.
                    if (String.valueOf(16).equals(pluginId)) {
                        if (isNotSupportPackage(packageName)) {
                            Logger.verbose(TAG, "pluginPreview, isNotSupportPackage packageName: " + packageName);
                            continue;
                        } else {
                            dataItem.type = 1;
                            dataItem.description = getAppLabel(context, packageName);
                            dataItem.size = dataItem.createdTime = previewBundle.getLong("preview_apk_size");
                            dataItem.duration = previewBundle.getLong("preview_app_data_size");
                            addPreviewAppItem(previewBundle, packageName, dataItem);
                        }
                    }
                }
                // Both app groups are sorted by title, then priority packages are moved to the
                // front. The priority list is walked from its last entry to its first, so the
                // first entry ends up at index 0. For example, priority [A, B] on sorted [x, B, A]
                // gives [B, x, A], then [A, B, x].
                if (String.valueOf(16).equals(pluginId)) {
                    // Move the priority packages to the front of the app lists
                    ArrayList<String> priorityArray = DebugFlags.getPriorityPackageList(context);
                    Collections.sort(group9.dataItems, DataItem.TITLE_COMPARATOR);
                    if (priorityArray != null && group9.dataItems != null) {
                        for (int i = priorityArray.size() - 1; i >= 0; i--) {
                            for (int j = 0; j < group9.dataItems.size(); j++) {
                                if (priorityArray.get(i).equals(group9.dataItems.get(j).packageName)) {
                                    DataItem dataItem = group9.dataItems.remove(j);
                                    group9.dataItems.add(0, dataItem);
                                }
                            }
                        }
                    }
                    Collections.sort(group10.dataItems, DataItem.TITLE_COMPARATOR);
                    if (priorityArray != null && group10.dataItems != null) {
                        for (int i = priorityArray.size() - 1; i >= 0; i--) {
                            for (int j = 0; j < group10.dataItems.size(); j++) {
                                if (priorityArray.get(i).equals(group10.dataItems.get(j).packageName)) {
                                    DataItem dataItem = group10.dataItems.remove(j);
                                    group10.dataItems.add(0, dataItem);
                                }
                            }
                        }
                    }
                }
            } else {
                // In the flat shape, message-type plugins other than 8 get their size estimated
                // from the count. A module ID that reports a size of 0 gets 10 instead. The values
                // go onto this engine's copy of the plugin.
                int count = bundle.getInt("max_count");
                long size = bundle.getLong("preview_data_size");
                if (ModuleTypeHelper.isMessageType(pluginId) && !String.valueOf(8).equals(pluginId)) {
                    size = PluginIdUtil.estimateSize(pluginId, count);
                } else if (ModuleTypeHelper.containsId(ModuleTypeHelper.getModuleIdList(), pluginId) && size == 0) {
                    size = 10;
                }
                PluginInfo info = findPlugin(mPluginInfoList, pluginId);
                if (info != null) {
                    info.setCount(count);
                    info.setSize(size);
                }
            }
            Logger.info(TAG, "pluginPreview, pluginId = " + pluginId + ", mRemainCount = " + remainingCount.get());
        }

        @Override
        public void onAllPluginsEnd(FilterChain.FilterDispatcher next, Bundle bundle, Context context) throws Exception {
            // Teardown runs in this order: drop the filter, build and prune the groups, release
            // the thread waiting in loadData, mark every group's itemCount as 1, notify the view,
            // then pass the event on.
            FilterChain filterChain = host.getFilterChain();
            if (filterChain != null) {
                filterChain.remove("PreviewFilter");
            }
            filterData(BackupLoadDataEngine.this);
            synchronized (mLoadEndLock) {
                mLoadFinished = true;
                mLoadEndLock.notifyAll();
                Logger.info(TAG, "allEnd, mLoadEndLock notifyAll ");
            }
            group4.itemCount = 1;
            group5.itemCount = 1;
            group6.itemCount = 1;
            group7.itemCount = 1;
            group1.itemCount = 1;
            group2.itemCount = 1;
            group3.itemCount = 1;
            group8.itemCount = 1;
            group9.itemCount = 1;
            group10.itemCount = 1;
            group11.itemCount = 1;
            if (view != null) {
                view.onGroupsLoaded(groups);
            }
            super.onAllPluginsEnd(next, bundle, context);
        }
    }

    /**
     * Builds one entry for a media or file type from the shared scan result. The count goes into
     * type and the byte size into createdTime. Nothing is added when no scan result exists yet.
     */
    public final void addFileDataItem(Context context, GroupItem groupItem, String type) {
        DataItem dataItem = new DataItem(type);
        dataItem.checked = true;
        dataItem.title = context.getString(ModuleTypeHelper.getModuleNameResForId(type));
        int order = ModuleTypeHelper.getLauncherIconRes(Integer.parseInt(type));
        // The icon resource is used only when it is positive and not the default app icon.
        if (order != ModuleTypeHelper.getDefaultAppIconRes() && order > 0) {
            dataItem.order = ModuleTypeHelper.getLauncherIconRes(Integer.parseInt(type));
        }
        MediaFileScanResult result = FileScannerManager.getInstance().getMediaFileScanResult();
        if (result != null) {
            dataItem.type = result.getMediaCountByType(type);
            dataItem.createdTime = result.getMediaSizeByType(type);
            dataItem.packageName = context.getPackageName();
            groupItem.dataItems.add(dataItem);
            Logger.d(TAG, "addFileDataItem, id = " + type +
                    ", title = " + dataItem.title +
                    ", size = " + dataItem.createdTime +
                    ", count = " + dataItem.type);
        }
    }

    /**
     * Adds one entry per ID to groupItem, skipping exceptId. IDs without a plugin copy get an
     * entry only if they are a media or file type that is not blacklisted. IDs with a copy can be
     * dropped by the weather and input-method checks, or by a null package name. If nothing was
     * added, groupItem is removed from groups.
     */
    public final void addGroupItemDataList(Context context, String[] ids, GroupItem groupItem, ArrayList<PluginInfo> pluginInfoList, String exceptId) {
        int pluginCount = 0;
        for (String id : ids) {
            if (exceptId != null && exceptId.equals(id)) {
                continue;
            }
            PluginInfo pluginInfo = findPlugin(pluginInfoList, id);
            if (pluginInfo == null) {
                if (ModuleTypeHelper.isMediaOrFileType(id)) {
                    boolean isAllVersionBackPlugin = DebugFlags.isAllVersionBlackPlugin(id);
                    if (!isAllVersionBackPlugin) {
                        addFileDataItem(context, groupItem, id);
                        pluginCount++;
                    } else {
                        Logger.warn(TAG, "addGroupItemDataList not add type: " + id + ", isAllVersionBlackPlugin is true!");
                    }
                } else {
                    Logger.info(TAG, "addGroupItemDataList type: " + id + ", pluginInfo is null!");
                    continue;
                }
            } else {
                PluginFilter.fixPackageName(pluginInfo);
                String packageName = pluginInfo.getPackageName();
                Logger.d(TAG, "addGroupItemDataList pluginInfo: " + pluginInfo);
                // The weather check is skipped when mPluginMap is null, and shouldAddWeather
                // decides otherwise. IDs 950, 960 and 1320 each need their own input-method
                // condition to hold.
                if (String.valueOf(320).equals(id) && (mPluginMap != null &&
                        (!shouldAddWeather(context, mPluginMap.get(id))))) {
                    continue;
                } else if (String.valueOf(950).equals(id) && !InputMethodBRCompat.getInstance().isImeEnabled()) {
                    continue;
                } else if (String.valueOf(960).equals(id) && !InputMethodBRCompat.getInstance().hasImeSettings()) {
                    continue;
                } else if (String.valueOf(1320).equals(id) && !InputMethodBRCompat.getInstance().isImeSelected()) {
                    continue;
                }
                if (packageName != null) {
                    DataItem item = new DataItem(id);
                    item.checked = true;
                    // ID 352 gets a fixed title and subtitle when plugin 930 is present, and the
                    // app name otherwise.
                    if (String.valueOf(352).equals(id)) {
                        if (mPluginMap != null && mPluginMap.containsKey(String.valueOf(930))) {
                            item.title = context.getString(R.string.launcher_title_when_has_subtitle);
                            item.summary = context.getString(R.string.launcher_subtitle);
                        } else {
                            item.title = ModuleTypeHelper.getAppName(context, pluginInfo);
                        }
                    } else {
                        item.title = ModuleTypeHelper.getAppName(context, pluginInfo);
                        if (ModuleTypeHelper.isAppOrSettingId(item.id)) {
                            item.summary = context.getString(ModuleTypeHelper.getSubtitleResForId(item.id));
                        }
                    }
                    int order = ModuleTypeHelper.getLauncherIconRes(Integer.parseInt(id));
                    if (order != ModuleTypeHelper.getDefaultAppIconRes() && order > 0) {
                        item.order = ModuleTypeHelper.getLauncherIconRes(Integer.parseInt(id));
                    }
                    item.type = pluginInfo.getCount();
                    item.createdTime = pluginInfo.getSize();
                    // A parent's size includes every non-parent plugin whose parent ID is this
                    // plugin's ID. For example, a parent of 100 with children of 30 and 20 shows
                    // 150.
                    if (pluginInfo.isParent()) {
                        for (PluginInfo childInfo : pluginInfoList) {
                            if (childInfo != null && !childInfo.isParent() && childInfo.getParentID().equals(pluginInfo.getUniqueID())) {
                                item.createdTime += childInfo.getSize();
                            }
                        }
                    }
                    item.packageName = packageName;
                    groupItem.dataItems.add(item);
                    // Marks the copy as used by a group.
                    pluginInfo.setIsAdded(true);
                    pluginCount++;
                    Logger.d(TAG, "addGroupItemDataList, id = " + id + ", title = " + item.title +
                            ", size = " + item.createdTime +
                            ", packageName = " + packageName);
                }
            }
        }
        Logger.warn(TAG, "addGroupItemDataList, pluginCount = " + pluginCount);
        if (pluginCount == 0) {
            Logger.warn(TAG, "addGroupItemDataList, remove groupItem.id:" + groupItem.id);
            groups.remove(groupItem);
        }
    }

    /**
     * The same item goes into group9, and a parcel copy goes into group10 with the app data size
     * as its createdTime. If the copy fails, only group9 gets the app.
     */
    public void addPreviewAppItem(Bundle bundle, String packageName, DataItem dataItem) {
        group9.dataItems.add(dataItem);

        DataItem superAppDataItem = copyParcelable(dataItem);
        if (superAppDataItem != null) {
            superAppDataItem.createdTime = bundle.getLong("preview_app_data_size");
            superAppDataItem.size = bundle.getLong("preview_apk_size");
            superAppDataItem.duration = bundle.getLong("preview_app_data_size");
            group10.dataItems.add(superAppDataItem);
        }
    }

    /**
     * Only groups 1, 2, 3, 8 and 9 are added up front. The other groups are not added here.
     */
    public void addDefaultGroups() {
        groups.add(group1);
        groups.add(group2);
        groups.add(group3);
        groups.add(group8);
        groups.add(group9);
    }

    /**
     * Ignores both arguments; the result depends only on the weather compatibility check.
     */
    public boolean shouldAddWeather(Context context, PluginInfo pluginInfo) {
        return WeatherAppCompat.getInstance().needsWeatherRestore();
    }

    /**
     * Prunes groups whose core plugin is missing and fills group8 with settings entries. It also
     * drops empty app groups. With no plugin copies, it returns right after beforeFilter, so
     * afterFilter and the empty-group removal do not run.
     */
    public final void filterAllData() {
        beforeFilter();
        if (mPluginInfoList.isEmpty()) {
            return;
        }
        Logger.info(TAG, "filterAllData, mPluginInfoList.size() = " + mPluginInfoList.size());
        Context context = host.getContext();
        if (!containsPlugin(String.valueOf(1))) {
            Logger.warn(TAG, "not contains contact plugin, remove");
            groups.remove(group1);
        }
        // The message group stays if either plugin 4 or plugin 2 is present.
        if (!containsPlugin(String.valueOf(4)) && !containsPlugin(String.valueOf(2))) {
            Logger.warn(TAG, "not contains message plugin, remove");
            groups.remove(group2);
        }
        if (!containsPlugin(String.valueOf(272))) {
            Logger.warn(TAG, "not contains call record plugin, remove");
            groups.remove(group3);
        }
        if (!containsPlugin(String.valueOf(560))) {
            Logger.warn(TAG, "not contains file plugin, remove");
            groups.remove(group4);
            groups.remove(group6);
            groups.remove(group5);
            groups.remove(group7);
        }
        // The ID set for group8 depends on the device. A remote package available means KNOWN_IDS.
        // Otherwise a non-legacy OS gets the module ID list without 400, and a legacy OS gets
        // EMPTY_IDS.
        boolean isRemoteAppInstalled = DeviceUtilCompat.getInstance().isRemotePackageAvailable();
        if (!isRemoteAppInstalled) {
            boolean isLegacyOs = DeviceUtilCompat.getInstance().isLegacyOs();
            if (!isLegacyOs) {
                String[] settingsArray = PluginIdUtil.toStringArray(ModuleTypeHelper.getModuleIdList());
                addGroupItemDataList(context, settingsArray, group8, mPluginInfoList, String.valueOf(400));
            } else {
                String[] knowdIds = PluginIdUtil.toStringArray(ModuleTypeHelper.EMPTY_IDS);
                addGroupItems(context, knowdIds, group8, mPluginInfoList);
            }
        } else {
            String[] knownIds = PluginIdUtil.toStringArray(ModuleTypeHelper.KNOWN_IDS);
            addGroupItems(context, knownIds, group8, mPluginInfoList);
        }

        if (group8.dataItems.size() > 0) {
            Collections.sort(group8.dataItems, DataItem.TITLE_COMPARATOR);
        }
        // afterFilter runs before the empty checks, so a subclass can still fill groups 9, 10 and
        // 11 and keep them.
        afterFilter();
        if (group9.dataItems.size() == 0) {
            groups.remove(group9);
            Logger.info(TAG, "filterAllData, mAppGroupItem have not item, remove it.");
        }
        if (group10.dataItems.size() == 0) {
            groups.remove(group10);
            Logger.info(TAG, "filterAllData, mAppDataGroupItem have not item, remove it.");
        }
        if (group11.dataItems.size() == 0) {
            groups.remove(group11);
            Logger.info(TAG, "filterAllData, mSuperAppGroupItem have not item, remove it.");
        }
    }

    /**
     * Same as addGroupItemDataList with no excluded ID.
     */
    public void addGroupItems(Context context, String[] ids, GroupItem group, ArrayList<PluginInfo> pluginInfoList) {
        addGroupItemDataList(context, ids, group, pluginInfoList, null);
    }

    /**
     * Exact ID match against the supported copies only, not against every plugin the host listed.
     */
    public final boolean containsPlugin(String pluginId) {
        if (!mPluginInfoList.isEmpty()) {
            for (PluginInfo plugin : mPluginInfoList) {
                if (plugin.getUniqueID().equals(pluginId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The base class accepts every package. Only plugin 16's per-app entries consult this method.
     */
    public boolean isNotSupportPackage(String pkg) {
        return false;
    }

    /**
     * Hook that runs at the start of filterAllData, even when there are no plugins.
     */
    public void beforeFilter() {

    }

    /**
     * Hook that runs after group8 is built and sorted, and before empty app groups are removed.
     */
    public void afterFilter() {

    }

    /**
     * Returns false for IDs 560, 900, 950, 960, 1320, 1090, 1310 and 1530. Those plugins get no
     * copy and are not prepared.
     */
    public boolean isSupportedPlugin(String id) {
        return (!String.valueOf(560).equals(id)
                && !String.valueOf(900).equals(id)
                && !String.valueOf(950).equals(id))
                && !String.valueOf(960).equals(id)
                && !String.valueOf(1320).equals(id)
                && !String.valueOf(1090).equals(id)
                && !String.valueOf(1310).equals(id)
                && !String.valueOf(1530).equals(id);
    }

    public static PluginInfo findPlugin(ArrayList<PluginInfo> pluginsInfo, String id) {
        return findPluginById(pluginsInfo, id);
    }

    /**
     * Counts ended plugins per category in the group's sortIndex. The group is filled when the
     * count reaches the category's expected total: the array length for contacts and call records,
     * and getAvailablePluginCount for messages.
     */
    public void onPluginEnd(PluginInfo plugin, Context context, Bundle bundle) {
        String id = plugin.getUniqueID();
        Logger.info(TAG, "onPluginEnd " + id);
        if (ModuleTypeHelper.containsId(ModuleTypeHelper.CONTACT_IDS, id)) {
            group1.sortIndex++;
            if (group1.sortIndex == ModuleTypeHelper.CONTACT_IDS.length) {
                String[] contactsArray = PluginIdUtil.toStringArray(ModuleTypeHelper.CONTACT_IDS);
                addGroupItems(context, contactsArray, group1, mPluginInfoList);
            }
        } else if (ModuleTypeHelper.containsId(ModuleTypeHelper.SMS_MMS_IDS, id)) {
            group2.sortIndex++;
            if (group2.sortIndex == getAvailablePluginCount()) {
                String[] smsMmsArray = PluginIdUtil.toStringArray(ModuleTypeHelper.SMS_MMS_IDS);
                addGroupItems(context, smsMmsArray, group2, mPluginInfoList);
            }
        } else if (ModuleTypeHelper.containsId(ModuleTypeHelper.CALL_RECORD_IDS, id)) {
            group3.sortIndex++;
            if (group3.sortIndex == ModuleTypeHelper.CALL_RECORD_IDS.length) {
                String[] smsMmsArray = PluginIdUtil.toStringArray(ModuleTypeHelper.CALL_RECORD_IDS);
                addGroupItems(context, smsMmsArray, group3, mPluginInfoList);
            }
        }
    }

    /**
     * The SMS/MMS total drops by one when type 4 is unsupported. For example, two IDs with type 4
     * unsupported fill the group after one plugin ends.
     */
    public int getAvailablePluginCount() {
        int pluginCount = ModuleTypeHelper.SMS_MMS_IDS.length;
        if (!OSCompatBase.getInstance().isTypeSupported(String.valueOf(4), false)) {
            pluginCount--;
        }
        return pluginCount;
    }

    /**
     * Returns an empty string when the package is not installed.
     */
    public final String getAppLabel(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        // The label is turned into a plain String whatever kind of CharSequence it is.
        return String.valueOf(pm.getApplicationLabel(info));
    }

    public static String queryAppLabel(BackupLoadDataEngine engine, Context context, String pkg) {
        return engine.getAppLabel(context, pkg);
    }

    public static void filterData(BackupLoadDataEngine engine) {
        engine.filterAllData();
    }

    public static Object getLoadEndLock(BackupLoadDataEngine engine) {
        return engine.mLoadEndLock;
    }

    /**
     * Writes the flag directly, without taking mLoadEndLock or notifying waiters, and returns the
     * value written.
     */
    public static boolean setLoadFinished(BackupLoadDataEngine engine, boolean value) {
        engine.mLoadFinished = value;
        return value;
    }
}

/*
 * Builds the backup preview: it narrows the plugin list, sorts previewed apps into the app groups,
 * builds the visible group list and reports each plugin's progress to the listener in view. The
 * constructor records the processor's simple plugin infos, the paired device OS version and the
 * excluded ids, which later checks read. loadData puts a PreviewFilter under TAG in the host
 * filter chain. Its onPluginStart stores start times in pluginStartTimes, which onPluginEnd turns
 * into elapsed times, and its onAllEnd removes the filter again. Data groups are counted through
 * sortIndex and get itemCount 1 once the expected number of their plugins has ended.
 */
package melsaren.load;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import app.clone.filter.DebugFlags;
import app.clone.filter.MelsaRenFeatureConfig;
import app.filter.BaseFilter;
import app.filter.FilterChain;
import app.json.JsonUtils;
import app.log.Logger;
import app.settingitem.SettingItemsRestoreManager;
import app.settingitem.ThirdSettingConfig;
import melsaren.statistics.LoadError;
import app.backup.util2.ModuleTypeHelper;
import app.backup.util2.PluginTypeUtils;
import app.backup.util2.VersionUtils;

import backup.loaddata.BackupLoadDataEngine;
import backup.loaddata.LoadDataListener;
import backup.loaddata.PluginIdUtil;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backup.sdk.v2.host.SimplePluginInfo;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.compat.brplugin.WeatherAppCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.inputmethod.InputMethodBRCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.foundation.app.SimpleAppInfo;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.model.GroupItem;
import com.oplus.foundation.utils.AcquireHelper;
import com.oplus.foundation.utils.PluginFilter;
import com.oplus.foundation.utils.Version;
import com.oplus.melsaren.msg.MessageFactory;
import com.oplus.melsaren.msg.TimeRule;

import plugin.process.AbsPluginProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataLoadEngine extends BackupLoadDataEngine {
    private static final String TAG = "MelsaRenLoadDataEngine";
    /**
     * Unique ids filled by collectExcludedPlugins in the constructor; filterGroup passes them to
     * PluginTypeUtils.hasAnySupportedItem.
     */
    public List<String> excludedPluginIds = new ArrayList<>();
    /**
     * Simple plugin infos from the processor. afterFilter matches app items to plugins by unique
     * id through it, and shouldAddWeather compares upgrade ids with it; both check for null first.
     */
    public List<SimplePluginInfo> oldPluginInfos;
    /**
     * Maps a plugin unique id to SystemClock.elapsedRealtime at its start. It is written by
     * PreviewFilter.onPluginStart and read by onPluginEnd, and a later start of the same id
     * overwrites the earlier time.
     */
    public HashMap<String, Long> pluginStartTimes = new HashMap<>();
    /**
     * OS version int of the paired device, or -1 when no paired version is known; shouldAddWeather
     * compares it against 11.
     */
    public int newPhoneOsVersion;

    public DataLoadEngine(AbsPluginProcessor processor) {
        super(processor);
        oldPluginInfos = processor.getSimplePluginInfos();
        Version version = VersionUtils.getPairedVersion();
        // The -1 fallback sits below 11, so shouldAddWeather takes its installed-app branch for an
        // unknown paired version.
        newPhoneOsVersion = version != null ? version.getOsVersionInt() : -1;
        // Runs after oldPluginInfos and newPhoneOsVersion are set.
        collectExcludedPlugins(processor);
    }

    /**
     * Adds the group to groups only when its numeric id maps to a plugin id set that has a
     * supported item, given excludedPluginIds. Id 1 uses CONTACT_IDS, 2 uses SMS_MMS_IDS, 3 uses
     * CALL_RECORD_IDS, and any other number uses an empty array.
     */
    public final void filterGroup(GroupItem groupItem) {
        boolean isSupport;
        int[] pluginIds;
        try {
            int groupType = Integer.parseInt(groupItem.id);
            if (groupType == 1) {
                pluginIds = ModuleTypeHelper.CONTACT_IDS;
            } else if (groupType == 2) {
                pluginIds = ModuleTypeHelper.SMS_MMS_IDS;
            } else if (groupType != 3) {
                pluginIds = new int[0];
            } else {
                pluginIds = ModuleTypeHelper.CALL_RECORD_IDS;
            }
            isSupport = PluginTypeUtils.hasAnySupportedItem(pluginIds, excludedPluginIds);
            Logger.i(TAG, "GroupItem:" + groupType + " isValid:" + isSupport);
        } catch (NumberFormatException e) {
            isSupport = false;
            Logger.w(TAG, "get NumberFormatException:" + groupItem.id);
        }
        if (isSupport) {
            groups.add(groupItem);
        }
    }

    /**
     * Applies the one rule picked by filterType to each plugin. It can only clear the included
     * flag and never sets it back, so successive passes add up. Plugins with a null unique id are
     * skipped untouched, and a filterType outside 0 to 4 leaves every plugin as it is.
     */
    public final void filterPlugins(ArrayList<PluginInfo> pluginInfos, int filterType) {
        for (PluginInfo pluginInfo : pluginInfos) {
            String pluginId = pluginInfo.getUniqueID();
            if (pluginId == null) {
                continue;
            }
            boolean isAllow = true;
            if (filterType == 0) {
                // Type 0 drops plugins whose range is exactly 0 to Integer.MAX_VALUE, unless
                // isSpecialPluginSupported or the debug flag lets that id through.
                if (pluginInfo.getMinSupportOsVersion() == 0 && pluginInfo.getMaxSupportOsVersion() == Integer.MAX_VALUE && !isSpecialPluginSupported(pluginId) && !DebugFlags.isDebugAllowed(pluginId)) {
                    isAllow = false;
                }
            } else if (filterType == 1) {
                isAllow = DebugFlags.isPluginAllowed(pluginId);
            } else if (filterType == 2) {
                isAllow = !DebugFlags.isPluginBlocked(pluginId);
            } else if (filterType == 3) {
                isAllow = !DebugFlags.isPluginForbidden(pluginId);
            } else if (filterType == 4) {
                // Reads the paired OS version fresh on each pass instead of using the cached
                // newPhoneOsVersion.
                int myVersion = VersionUtils.getPairedVersion().getOsVersionInt();
                isAllow = PluginInfo.isPluginSupport(pluginInfo, myVersion);
                if (!isAllow) {
                    Logger.i(TAG, "filterBackupPlugin not support for plugin :" + pluginId + ", newPhoneOsVersionInt:" + myVersion
                            + ", minSupport:" + pluginInfo.getMinSupportOsVersion() + ", maxSupport:" + pluginInfo.getMaxSupportOsVersion());
                }
            }
            Logger.i(TAG, "filterBackupPlugin type pluginId : " + pluginId + ", isAllow: " + isAllow + " by filterType:" + filterType);
            if (!isAllow) {
                // A plugin excluded by an earlier pass stays excluded even when this pass allows
                // it.
                pluginInfo.setIncluded(false);
            }
        }
    }

    /**
     * True only when the paired SDK is at least 30, the local SDK exceeds it by at most 2, and the
     * id is 870 or 352. For example, paired 31 with local 33 gives a gap of 2 and passes, while
     * local 34 gives 3 and fails. A local SDK below the paired one gives a negative gap, which
     * also passes.
     */
    public final boolean isSpecialPluginSupported(String pluginId) {
        return VersionUtils.getPairedVersion().getAndroidSdk() >= 30
                && VersionUtils.getLocalVersion().getAndroidSdk() - VersionUtils.getPairedVersion().getAndroidSdk() <= 2
                && (String.valueOf(870).equals(pluginId) || String.valueOf(352).equals(pluginId));
    }

    /**
     * Returns the first app whose package NoteAppCompat maps to a note plugin package. It returns
     * null for a null, empty or unmatched list.
     */
    public final SimpleAppInfo findNoteApp(List<SimpleAppInfo> apps) {
        if (apps == null || apps.size() <= 0) {
            return null;
        }
        for (SimpleAppInfo app : apps) {
            String packName = app.getPkgName();
            if (NoteAppCompat.getInstance().getNotePluginPackage(packName) != null) {
                return app;
            }
        }
        return null;
    }

    /**
     * Unlike findNoteApp, returns the weather plugin name of the first matching package instead of
     * the app itself. It returns null for a null, empty or unmatched list.
     */
    public final String findWeatherApp(List<SimpleAppInfo> apps) {
        if (apps == null || apps.size() <= 0) {
            return null;
        }
        for (SimpleAppInfo app : apps) {
            String packName = app.getPkgName();
            String name = WeatherAppCompat.getInstance().getWeatherPluginName(packName);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * Puts every plugin id from the processor into excludedPluginIds except, on a tablet per
     * isTabletCompat, plugins whose package is this context's own package. An id that appears
     * twice in the processor list is added twice.
     */
    public final void collectExcludedPlugins(AbsPluginProcessor processor) {
        boolean z;
        for (PluginInfo pluginInfo : processor.getPluginInfos()) {
            // z is false only when both the tablet check and the package match hold.
            if (DeviceUtilCompat.isTabletCompat()
                    && TextUtils.equals(context.getPackageName(), pluginInfo.getPackageName())) {
                z = false;
            } else {
                z = true;
            }
            if (z) {
                excludedPluginIds.add(pluginInfo.getUniqueID());
            }
        }
    }

    /**
     * Checks in order. A tablet layout refuses. A note plugin app is supported only if the host's
     * app list holds a note app that NoteAppCompat's restore check accepts for its package and
     * version code. The other note package check depends on the paired device name and app version
     * code. Anything else is refused.
     */
    public final boolean isNoteAppSupported(String packName) {
        if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            Logger.w(TAG, "isNoteAppSupport false, in third phone!");
            return false;
        } else if (NoteAppCompat.getInstance().isNotePluginApp(packName)) {
            SimpleAppInfo simleApp = findNoteApp(host.getAppInfoList());
            // A null app means the host's app list holds no note app, so the package is refused.
            if (simleApp != null ? true : false) {
                return NoteAppCompat.getInstance().canRestoreColorNote(true, simleApp.getPkgName(), simleApp.getVersionCode());
            }
            return false;
        } else if (NoteAppCompat.getInstance().isOnePlusNotePackage(packName)) {
            return NoteAppCompat.getInstance().isPairedCloneVersionOk(VersionUtils.getPairedVersion().getDeviceName(), VersionUtils.getPairedVersion().getAppVersionCode());
        } else {
            return false;
        }
    }

    /**
     * Registers the preview filter and starts loading
     */
    @Override
    public void loadData() {
        PreviewFilter previewFilter = new PreviewFilter();
        // Removing TAG first keeps at most one PreviewFilter registered under that key across
        // repeated loadData calls.
        host.getFilterChain().remove(TAG);
        host.getFilterChain().addFilter(TAG, previewFilter);
        // The filter is registered before super.loadData starts loading.
        super.loadData();
    }

    /**
     * Puts a previewed application item into the matching application groups
     * @param bundle       preview bundle contains app size
     * @param packagename  application package name
     * @param item         application data item
     */
    @Override
    public void addPreviewAppItem(Bundle bundle, String packagename, DataItem item) {
        // An item goes to the regular app groups when tablet layout is allowed without acquire
        // permission, or when the package is not one matched by ModuleTypeHelper's special-package
        // check. Only those matched packages on other devices go to specialAppGroup.
        if ((DeviceUtilCompat.getInstance().isTabletLayoutAllowed() && !AcquireHelper.INSTANCE.isAcquireGranted())
                || !ModuleTypeHelper.isWeChatOrQq(packagename)) {
            appGroup.dataItems.add(item);
            // A copy lets appDataGroup hold its own item with different numbers. If the copy comes
            // back null, only appGroup receives the app.
            DataItem dataItem = BackupLoadDataEngine.copyParcelable(item);
            if (dataItem != null) {
                // The app data size from the preview bundle goes into both createdTime and
                // duration, and the apk size goes into size.
                dataItem.createdTime = bundle.getLong("preview_app_data_size");
                dataItem.size = bundle.getLong("preview_apk_size");
                dataItem.duration = bundle.getLong("preview_app_data_size");
                appDataGroup.dataItems.add(dataItem);
            }
        } else {
            // Stores size plus duration in createdTime; for example, size 100 and duration 40 give
            // 140.
            item.createdTime = item.size + item.duration;
            specialAppGroup.dataItems.add(item);
        }
    }

    @Override
    public void afterFilter() {
        // Does nothing when either plugin list is null or empty.
        if (pluginInfoList == null || pluginInfoList.isEmpty()
                || oldPluginInfos == null || oldPluginInfos.isEmpty()) {
            return;
        }
        Logger.i(TAG, "filterAppIfSupportBackupPluginService");
        // Items are collected here and removed after the loops, which iterate over
        // appGroup.dataItems.
        List<DataItem> dataItems = new ArrayList<>();
        // For each current plugin that also appears in the old list, every app item is checked
        // against that old plugin's package. For ids 950, 960 and 1320 it is also checked against
        // the default IME id, the current IME id and the IME name.
        for (PluginInfo newPlugin : pluginInfoList) {
            for (SimplePluginInfo oldPlugin : oldPluginInfos) {
                if (!newPlugin.getUniqueID().equals(oldPlugin.getUniqueID())) {
                    continue;
                }
                for (DataItem dataItem : appGroup.dataItems) {
                    if (dataItem.packageName.equals(oldPlugin.getPackageName())) {
                        // An item can be added more than once; removeAll still takes out every
                        // occurrence.
                        dataItems.add(dataItem);
                        Logger.d(TAG, "filterAppIfSupportBackupPluginService, the app already has"
                                + " integrated backup SDK, remove app from application list: "
                                + dataItem.packageName + ", id:" + oldPlugin.getUniqueID());
                    }
                    if (String.valueOf(950).equals(newPlugin.getUniqueID())
                            && InputMethodBRCompat.getInstance().getDefaultImeId().equals(dataItem.packageName)) {
                        dataItems.add(dataItem);
                        // The later checks need a different plugin id, so they could not match
                        // this item for the same plugin.
                        continue;
                    }
                    if (String.valueOf(960).equals(newPlugin.getUniqueID())
                            && InputMethodBRCompat.getInstance().getCurrentImeId().equals(dataItem.packageName)) {
                        dataItems.add(dataItem);
                        continue;
                    }
                    if (String.valueOf(1320).equals(newPlugin.getUniqueID())
                            && InputMethodBRCompat.getInstance().getImeName().equals(dataItem.packageName)) {
                        dataItems.add(dataItem);
                    }
                }
            }
        }
        appGroup.dataItems.removeAll(dataItems);
        appDataGroup.dataItems.removeAll(dataItems);
        specialAppGroup.dataItems.removeAll(dataItems);
    }

    /**
     * Runs the filterPlugins passes in a fixed order. If the paired device reports a support list,
     * it then rebuilds pluginInfoList to hold only plugins that are included, listed, not hidden
     * and not OS-incompatible.
     */
    @Override
    public void beforeFilter() {
        if (!pluginInfoList.isEmpty()) {
            Version myVersion = VersionUtils.getLocalVersion();
            // Pass 1 runs only when the local and paired devices disagree on isEnabled; a null
            // local version counts as not enabled.
            if (VersionUtils.getPairedVersion().isEnabled() != (myVersion != null && myVersion.isEnabled())) {
                filterPlugins(pluginInfoList, 1);
            }
            if (VersionUtils.isVersionCompatible()) {
                filterPlugins(pluginInfoList, 0);
            }
            // Pass 2 always runs, pass 3 runs only when the app data service is not started, and
            // pass 4 always runs.
            filterPlugins(pluginInfoList, 2);
            if (!AppDataServiceCompat.getInstance().isStarted()) {
                filterPlugins(pluginInfoList, 3);
            }
            filterPlugins(pluginInfoList, 4);
            ArrayList<String> supportList = VersionUtils.getPairedVersion().getSupportPlugins();
            if (supportList == null || supportList.size() == 0) {
                // With no support list, the list is not rebuilt, so plugins whose included flag
                // was cleared stay in it.
                Logger.e(TAG, "filterBackupPlugin, new phone not support any plugins, return show the default plugins");
            } else {
                ArrayList<PluginInfo> result = new ArrayList<>();
                for (PluginInfo pluginInfo : pluginInfoList) {
                    boolean isIncompatible;
                    // Plugin 1290 is dropped early when local mode's setting item check or paired
                    // mode's third setting config refuses it. In neither mode, it goes on to the
                    // normal checks.
                    if (String.valueOf(1290).equals(pluginInfo.getUniqueID())) {
                        if (VersionUtils.isLocalMode()) {
                            if (!SettingItemsRestoreManager.getInstance().isSupported(true, false)) {
                                Logger.w(TAG, "filterBackupPlugin, not support setting item config");
                                continue;
                            }
                        } else if (VersionUtils.isPairedMode()) {
                            if (!ThirdSettingConfig.getInstance().isEnabled(true)) {
                                Logger.w(TAG, "filterBackupPlugin, third setting config is disable");
                                continue;
                            }
                        }
                    }
                    if (pluginInfo.isIncluded()
                            && supportList.contains(pluginInfo.getUniqueID())
                            && (hiddenPluginIds.isEmpty() || !hiddenPluginIds.contains(pluginInfo.getUniqueID()))) {
                        isIncompatible = PluginFilter.isIncompatible(pluginInfo);
                        if (isIncompatible) {
                            Logger.w(TAG, "filterBackupPlugin, filterBackupPluginForOSCompat, id: " + pluginInfo.getUniqueID());
                        } else {
                            result.add(pluginInfo);
                        }
                    }
                }
                // The list is cleared and refilled in place, so any holder of the same list sees
                // the result.
                pluginInfoList.clear();
                pluginInfoList.addAll(result);
            }
        }
    }

    /**
     * The contact, message and call record groups go through filterGroup and may be left out; the
     * picture, video, music, document and module groups are always added. On a tablet layout
     * without acquire permission only appGroup is shown, and addPreviewAppItem then puts every app
     * into appGroup and a copy into appDataGroup.
     */
    @Override
    public void addDefaultGroups() {
        filterGroup(contactGroup);
        filterGroup(messageGroup);
        filterGroup(callRecordGroup);
        groups.add(pictureGroup);
        groups.add(videoGroup);
        groups.add(musicGroup);
        groups.add(documentGroup);
        groups.add(moduleGroup);
        if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed() && !AcquireHelper.INSTANCE.isAcquireGranted()) {
            groups.add(appGroup);
        } else {
            groups.add(specialAppGroup);
            groups.add(appGroup);
            groups.add(appDataGroup);
        }
    }

    /**
     * Determines whether the given application package is not supported
     * @param packageName application package name
     * @return true if not support, false otherwise
     */
    @Override
    public boolean isNotSupportPackage(String packageName) {
        // Returns true at the first rule that matches. The rules are an isEnabled mismatch between
        // devices together with the downgrade debug flag, a compatible version together with the
        // paired debug flag, or a note package or plugin that isNoteAppSupported refuses.
        Version myVersion = VersionUtils.getLocalVersion();
        if (VersionUtils.getPairedVersion().isEnabled() != (myVersion != null && myVersion.isEnabled())
                && DebugFlags.isDowngradeAllowed(packageName)) {
            return true;
        }
        if (VersionUtils.isVersionCompatible() && DebugFlags.isPairedAllowed(packageName)) {
            return true;
        }
        return NoteAppCompat.getInstance().isNotePackageOrPlugin(packageName) && !isNoteAppSupported(packageName);
    }

    /**
     * Always true, so the plugin 560 branch of onPluginEnd always adds its group items.
     */
    @Override
    public boolean isSupportedPlugin(String pluginId) {
        return true;
    }

    /**
     * Determines whether to show the weather plugin item or not
     * @param context      present context
     * @param weatherInfo  weather plugin information
     * @return true if the plugin should be shown, false otherwise
     */
    @Override
    public boolean shouldAddWeather(Context context, PluginInfo weatherInfo) {
        // Refused when the weather app is neither supported nor installed.
        boolean isSupport = WeatherAppCompat.getInstance().isWeatherAppSupported();
        boolean isWeatherInstalled = WeatherAppCompat.getInstance().isWeatherInstalled();
        if (!isSupport && !isWeatherInstalled) {
            return false;
        }

        Version oldVersion = host.getOldPhoneVersion();
        // When the old device version is missing or not enabled, the weather plugin name found in
        // the host's app list decides. With no name, an installed app is refused on paired OS 11
        // or below, and a supported app is refused above 11. For example, newPhoneOsVersion -1
        // with the app installed and no name returns false.
        if ((oldVersion != null && oldVersion.isEnabled() ? true : false) == false) {
            String label = findWeatherApp(host.getAppInfoList());
            if (TextUtils.isEmpty(label) && ((isWeatherInstalled && (newPhoneOsVersion <= 11))
                    || ((isSupport && (newPhoneOsVersion > 11))))) {
                return false;
            }
        }

        // With both weatherInfo and the old plugin infos present, old plugin 320 must carry the
        // same upgrade id. Otherwise a non-null weatherInfo must have upgrade id 0, and a null
        // weatherInfo passes.
        if (weatherInfo != null && oldPluginInfos != null) {
            for (SimplePluginInfo simplePlugin : oldPluginInfos) {
                if (String.valueOf(320).equals(simplePlugin.getUniqueID())) {
                    if (weatherInfo.getUpgradeID() != simplePlugin.getUpgradeID()) {
                        Logger.i(TAG, "isWeatherSupport, false, old phone weather upgrade id =" + weatherInfo.getUpgradeID()
                                + ", new phone weather upgrade id =" + simplePlugin.getUpgradeID());
                        return false;
                    }
                }
            }
        } else {
            if (weatherInfo != null && weatherInfo.getUpgradeID() != 0) {
                Logger.i(TAG, "isWeatherSupport, false, weather upgrade id =" + weatherInfo.getUpgradeID());
                return false;
            }
        }
        return true;
    }

    /**
     * sortIndex counts ended plugins per group, and itemCount 1 marks the group ready before the
     * listener gets onGroupsUpdated. Plugin 560 readies the four media groups at once and plugin
     * 16 the three app groups. Contact and call groups wait for their full id array, messages for
     * getAvailablePluginCount, and modules for KNOWN_IDS or the module id list.
     */
    @Override
    public void onPluginEnd(PluginInfo plugin, Context context, Bundle bundle) {
        String pluginId = plugin.getUniqueID();
        Logger.i(TAG, "onPluginEnd, pluginId = " + pluginId);
        LoadDataListener listener;
        if (String.valueOf(560).equals(pluginId)) {
            pictureGroup.itemCount = 1;
            videoGroup.itemCount = 1;
            musicGroup.itemCount = 1;
            documentGroup.itemCount = 1;
            if (isSupportedPlugin(String.valueOf(560))) {
                addGroupItems(context, PluginIdUtil.toStringArray(ModuleTypeHelper.PICTURE_IDS), pictureGroup, pluginInfoList);
                addGroupItems(context, PluginIdUtil.toStringArray(ModuleTypeHelper.MUSIC_IDS), musicGroup, pluginInfoList);
                addGroupItems(context, PluginIdUtil.toStringArray(ModuleTypeHelper.VIDEO_IDS), videoGroup, pluginInfoList);
                addGroupItems(context, PluginIdUtil.toStringArray(ModuleTypeHelper.DOCUMENT_IDS), documentGroup, pluginInfoList);
                listener = this.view;
                if (listener != null) {
                    listener.onGroupsUpdated(groups);
                }
            }
        } else if (String.valueOf(16).equals(pluginId)) {
            appGroup.itemCount = 1;
            this.appDataGroup.itemCount = 1;
            specialAppGroup.itemCount = 1;
            listener = this.view;
            if (listener != null) {
                listener.onGroupsUpdated(groups);
            }
        } else if (ModuleTypeHelper.containsId(ModuleTypeHelper.CONTACT_IDS, pluginId)) {
            GroupItem groupItem = this.contactGroup;
            // With three contact ids, the third end makes sortIndex 3, which sets itemCount and
            // adds the items. The == test fires once, so further ends past the count do nothing
            // more.
            groupItem.sortIndex += 1;
            if (groupItem.sortIndex == ModuleTypeHelper.CONTACT_IDS.length) {
                this.contactGroup.itemCount = 1;
                addGroupItems(context, PluginIdUtil.toStringArray(ModuleTypeHelper.CONTACT_IDS), this.contactGroup, pluginInfoList);
                LoadDataListener listener2 = this.view;
                if (listener2 != null) {
                    listener2.onGroupsUpdated(groups);
                }
            }
        } else if (ModuleTypeHelper.containsId(ModuleTypeHelper.SMS_MMS_IDS, pluginId)) {
            GroupItem groupItem2 = this.messageGroup;
            groupItem2.sortIndex += 1;
            // The message group waits for getAvailablePluginCount instead of the array length.
            if (groupItem2.sortIndex == getAvailablePluginCount()) {
                this.messageGroup.itemCount = 1;
                addGroupItems(context, PluginIdUtil.toStringArray(ModuleTypeHelper.SMS_MMS_IDS), messageGroup, pluginInfoList);
                LoadDataListener listener3 = this.view;
                if (listener3 != null) {
                    listener3.onGroupsUpdated(groups);
                }
            }
        } else if (ModuleTypeHelper.containsId(ModuleTypeHelper.CALL_RECORD_IDS, pluginId)) {
            GroupItem groupItem3 = this.callRecordGroup;
            groupItem3.sortIndex += 1;
            if (groupItem3.sortIndex == ModuleTypeHelper.CALL_RECORD_IDS.length) {
                this.callRecordGroup.itemCount = 1;
                addGroupItems(context, PluginIdUtil.toStringArray(ModuleTypeHelper.CALL_RECORD_IDS), this.callRecordGroup, pluginInfoList);
                LoadDataListener listener4 = this.view;
                if (listener4 != null) {
                    listener4.onGroupsUpdated(groups);
                }
            }
        } else if (ModuleTypeHelper.containsId(ModuleTypeHelper.getModuleIdList(), pluginId)) {
            this.moduleGroup.sortIndex += 1;
            // The expected module count depends on isRemotePackageAvailable. Unlike the other
            // counted groups, no items are added here before notifying.
            String[] moduleIds = DeviceUtilCompat.getInstance().isRemotePackageAvailable()
                    ? PluginIdUtil.toStringArray(ModuleTypeHelper.KNOWN_IDS)
                    : PluginIdUtil.toStringArray(ModuleTypeHelper.getModuleIdList());
            if (this.moduleGroup.sortIndex == moduleIds.length) {
                this.moduleGroup.itemCount = 1;
                listener = this.view;
                if (listener != null) {
                    listener.onGroupsUpdated(groups);
                }
            }
        }
        // A plugin with no recorded start, such as one that never passed
        // PreviewFilter.onPluginStart, gets no status report.
        Long startTime = pluginStartTimes.get(pluginId);
        listener = this.view;
        if (listener != null && startTime != null) {
            // Elapsed milliseconds since the start are cast to int; a start at 5000 and an end at
            // 7500 report 2500. Complete and max counts come from the bundle.
            listener.onStatusChanged(new LoadError(pluginId, 2, 1,
                    ProgressHelper.getCompleteCount(bundle, 1),
                    ProgressHelper.getMaxCount(bundle, 1),
                    (int) (SystemClock.elapsedRealtime() - startTime), ""));
        }
    }

    /**
     * Placed in the host filter chain by loadData; it reads and writes the outer engine's
     * pluginStartTimes, view, appGroup and host.
     */
    public class PreviewFilter extends BaseFilter {
        @Override
        public void onPluginStart(FilterChain.FilterDispatcher dispatcher, PluginInfo info, Bundle bundle, Context context) throws Exception {
            super.onPluginStart(dispatcher, info, bundle, context);
            // Recorded after the super call and keyed by unique id, so onPluginEnd can measure the
            // duration.
            pluginStartTimes.put(info.getUniqueID(), SystemClock.elapsedRealtime());
            if (view != null) {
                view.onStatusChanged(new LoadError(info.getUniqueID(), 1));
            }
        }

        @Override
        public void onAllEnd(FilterChain.FilterDispatcher dispatcher, Bundle param, Context context) throws Exception {
            super.onAllEnd(dispatcher, param, context);
            ArrayList<String> appPkgs = new ArrayList<>();
            for (DataItem dataItem : appGroup.dataItems) {
                appPkgs.add(dataItem.packageName);
            }
            // A time rule is sent only when the feature is enabled, the paired version and its
            // model are known, and MelsaRenFeatureConfig has a rule for that model.
            if (VersionUtils.isTimeRuleEnabled()) {
                Version oldPhoneVersion = VersionUtils.getPairedVersion();
                if (oldPhoneVersion != null && oldPhoneVersion.getModel() != null) {
                    TimeRule timeRule = MelsaRenFeatureConfig.getTimeRule(oldPhoneVersion.getModel());
                    if (timeRule != null) {
                        // Left empty when serialization throws, so the isEmpty check below skips
                        // sending.
                        String timeRuleStr = "";
                        try {
                            timeRuleStr = JsonUtils.toExposedJson(timeRule);
                            Logger.i(TAG, "PreviewFilter allEnd , send MSG_ESTIMATE_TIME_RULE " + timeRuleStr);
                        } catch (Exception e) {
                            Logger.w(TAG, "PreviewFilter allEnd ,jsonSerializerOnlyExposedFields exception :" + e.getMessage());
                        }
                        if (!TextUtils.isEmpty(timeRuleStr)) {
                            // A paired iOS device gets an array command with the extra "NCS"
                            // entry; others get a string command. Both use command 1059.
                            if (VersionUtils.isPairedIos()) {
                                String[] params = {timeRuleStr, "NCS"};
                                host.sendEvent(MessageFactory.INSTANCE.createArrayCommand(1059, params));
                            } else {
                                host.sendEvent(MessageFactory.INSTANCE.createStringCommand(1059, timeRuleStr));
                            }
                        }
                    } else {
                        Logger.w(TAG, "PreviewFilter allEnd , getTimeRule is null! check!");
                    }
                }
            }
            // Taken out of the chain once all plugins end; each loadData call installs a fresh
            // filter.
            host.getFilterChain().remove(TAG);
        }
    }
}

/*
 * Builds the grouped list of restorable items for one backup directory and hands it to the view.
 * loadData registers the groups, then loadFromBackupDir picks a source: bare APK files, a backup
 * config database, or a scan of the data folder. That source fills allData and group9, along with
 * dbVersionInfo, downgradeAllowed and the session encryption key. fillAllData then matches each
 * allData item to a registered plugin, filters it, sets its title and sorts it into groups.
 * notifyLoadCompleted passes every non-empty group to the view, in the order addGroups registered
 * them.
 */
package backup.loaddata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.backup.util.BackupFileUtils;
import app.backup.util2.BackupFilePreview;
import app.backup.util2.ModuleTypeHelper;
import app.backup.util2.VersionUtils;
import app.clone.filter.DebugFlags;
import app.crypto.BackupCrypto;
import app.log.CloseableUtils;
import app.log.Logger;
import backupdb.BackupDataInfo;
import backupdb.BackupVersionInfo;
import backup.plugin.BackupPluginRegistry;
import plugin.process.AbsPluginProcessor;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.compat.OSCompatBase;
import com.oplus.backuprestore.compat.brplugin.ApplicationBRPluginFilterCompat;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.db.BackupDbCompat;
import com.oplus.backuprestore.compat.os.OSVersionCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.model.GroupItem;
import com.oplus.foundation.utils.PluginFilter;
import com.oplus.foundation.utils.Version;
import com.realme.backuprestore.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreLoadDataEngine extends GroupListPresenter {
    private static final String TAG = "RestoreLoadDataEngine";

    /**
     * Set only by getDataListFromDb, from isVersionDowngrade. It is read by fillAllData,
     * getApkList and notifyLoadCompleted, so it keeps its default false when the backup has no
     * database.
     */
    public boolean downgradeAllowed;

    /**
     * Stays null unless a config database was read; fillAllData uses its OS version to check each
     * plugin's supported range.
     */
    public BackupVersionInfo dbVersionInfo;


    /**
     * Holds one unsorted entry per module found in the backup; fillAllData distributes these into
     * the display groups.
     */
    public GroupItem allData = new GroupItem(String.valueOf(0));

    public File backupDir;

    public RestoreLoadDataEngine(AbsPluginProcessor pluginProcessor, File backupDir) {
        super(pluginProcessor);
        this.backupDir = backupDir;
    }

    @Override
    public void loadData() {
        // Groups must be registered before loading, because notifyLoadCompleted walks the groups
        // list after loadAndFill has filled them.
        super.loadData();
        addGroups();
        loadAndFill();
        notifyLoadCompleted();
    }

    /**
     * Runs after loadFromBackupDir, since it consumes group9, allData, dbVersionInfo and
     * downgradeAllowed as that method left them.
     */
    public final void fillAllData() {
        List<String> priorityPkgs = DebugFlags.getPriorityPackages(context);
        if (group9.dataItems != null) {
            Collections.sort(group9.dataItems, DataItem.TITLE_COMPARATOR);

            if (priorityPkgs != null) {
                // Walking the priority list backwards and moving each match to index 0 leaves the
                // first priority package on top. Example: items [A,B,C] with priorities [C,A]: A
                // moves to the front (still [A,B,C]), then C does, giving [C,A,B]. No item is
                // skipped, because after remove(j) and add(0, item), index j holds the item that
                // was at j-1.
                for (int i = priorityPkgs.size() - 1; i >= 0; i--) {
                    for (int j = 0; j < group9.dataItems.size(); j++) {
                        if (priorityPkgs.get(i).equals(group9.dataItems.get(j).packageName)) {
                            DataItem item = group9.dataItems.remove(j);
                            group9.dataItems.add(0, item);
                        }
                    }
                }
            }

            // Every app entry starts selected.
            for (DataItem item : group9.dataItems) {
                item.checked = true;
            }
        }

        // Without module entries there is nothing to match against plugins, so the plugin lookup
        // below is skipped entirely.
        if (allData.dataItems == null || allData.dataItems.isEmpty()) {
            return;
        }
        Logger.v(TAG, "fillAllData , total dataItems count = " + allData.dataItems.size());
        Map<String, PluginInfo> pluginMap = new HashMap<>();
        boolean oosSubTitle = false;
        List<PluginInfo> plugins = BackupPluginRegistry.getInstance(context, 1).getPluginInfoList();
        if (null != plugins) {
            for (PluginInfo plugin : plugins) {
                String id = plugin.getUniqueID();
                PluginFilter.fixPackageName(plugin);
                String packageName = plugin.getPackageName();
                // Only plugins with an id that the OS compat layer reports as supported can be
                // matched, so an item whose plugin is missing here is dropped below.
                if (id != null && OSCompatBase.getInstance().isTypeSupported(id, true)) {
                    //add plugins to pluginMap
                    pluginMap.put(id, plugin);
                    Logger.d(TAG, "fillAllData, Add Plugin: " + packageName + ", id:" + id);
                }
                // This flag is set whenever a plugin with id 930 is registered, even if that
                // plugin is unsupported; it decides how item 352 is titled.
                if (String.valueOf(930).equals(id)) {
                    oosSubTitle = true;
                }
            }
        }
        String[] needShowUnderSettingsIds;
        // The ids whose items are also listed in group8 come from KNOWN_IDS when the remote
        // package is available, and from the helper's module id list otherwise.
        if (DeviceUtilCompat.getInstance().isRemotePackageAvailable()) {
            needShowUnderSettingsIds = PluginIdUtil.toStringArray(ModuleTypeHelper.KNOWN_IDS);
        } else {
            needShowUnderSettingsIds = PluginIdUtil.toStringArray(ModuleTypeHelper.getModuleIdList());
        }
        for (DataItem dataItem : allData.dataItems) {
            Logger.d(TAG, "fillAllData, item = " + dataItem.toString());
            // Filtering is delegated to an overridable hook that also receives groups 4, 5 and 6.
            if (isItemFilteredOut(context, dataItem, group4, group5, group6)) {
                continue;
            }

            if (String.valueOf(818005).equals(dataItem.id)
                    && !NoteAppCompat.getInstance().isNoteAppInstalled()) {
                Logger.i(TAG, "fillAllData isRedNotePluginSupportRestore : false, skip");
                continue;
            }

            PluginInfo plugin = pluginMap.get(dataItem.id);
            if (plugin == null) {
                Logger.i(TAG, "fillAllData , pluginMap not contains :" + dataItem.id + ", skip");
                continue;
            }


            // The plugin's OS range is checked only when the backup records a non-zero OS version
            // and the plugin sets a minimum or maximum. Otherwise, in a downgrade, each id must be
            // explicitly allowed by DebugFlags.
            if (dbVersionInfo != null && ((dbVersionInfo.getOsVersionInt() != 0 && plugin.getMinSupportOsVersion() != 0)
                    || (dbVersionInfo.getOsVersionInt() != 0 && plugin.getMaxSupportOsVersion() != Integer.MAX_VALUE))) {
                int sourceSdk = dbVersionInfo.getOsVersionInt();
                boolean pluginSupport = PluginInfo.isPluginSupport(plugin, sourceSdk);
                if (!pluginSupport) {
                    Logger.i(TAG, "fillAllData ,dataSource not support for plugin :" + dataItem.id + " at oldPhoneOsVersion:" + sourceSdk + ","
                            + "because current plugin minSupport:" + plugin.getMinSupportOsVersion() + ", maxSupport:" + plugin.getMaxSupportOsVersion());
                    continue;
                }
            } else if (downgradeAllowed) {
                if (!DebugFlags.isDowngradeAllowed(dataItem.id)) {
                    Logger.i(TAG, "fillAllData, downgrade not allow plugin : " + dataItem.id);
                    continue;
                }
            }

            // The package name always comes from the matched plugin, so items read from the
            // database or data folder gain one here.
            dataItem.packageName = plugin.getPackageName();
            if (String.valueOf(352).equals(dataItem.id)) {
                if (oosSubTitle) {
                    dataItem.title = context.getString(R.string.launcher_title_when_has_subtitle);
                    dataItem.summary = context.getString(R.string.launcher_subtitle);
                } else {
                    dataItem.title = ModuleTypeHelper.getAppName(context, plugin);
                }
            } else {
                dataItem.title = ModuleTypeHelper.getAppName(context, plugin);
                // An item with no resolvable app name is dropped only when its package is not
                // installed; an installed one keeps the empty title.
                if (TextUtils.isEmpty(dataItem.title)) {
                    if (!PackageManagerCompat.getInstance().isAnyInstalled(dataItem.packageName)){
                        Logger.i(TAG, "fillAllData, the plugin app is uninstall");
                        continue;
                    }
                }
                if (ModuleTypeHelper.isAppOrSettingId(dataItem.id)) {
                    dataItem.summary = context.getString(ModuleTypeHelper.getSubtitleResForId(dataItem.id));
                }
            }

            // Ids are always built from integers by getDataListFromDb or getFromDataFolder, so
            // parsing succeeds. Ids not listed here only reach a group through the settings list
            // below.
            switch (Integer.parseInt(dataItem.id)) {
                case 1:
                    group1.dataItems.add(dataItem);
                    break;
                case 2:
                case 4:
                    group2.dataItems.add(dataItem);
                    break;
                case 32:
                    group4.dataItems.add(dataItem);
                    break;
                case 64:
                    group6.dataItems.add(dataItem);
                    break;
                case 96:
                    group5.dataItems.add(dataItem);
                    break;
                case 128:
                    group7.dataItems.add(dataItem);
                    break;
                case 272:
                    group3.dataItems.add(dataItem);
                    break;
                default:
                    break;
            }

            // An item can sit in both a switch group and group8.
            for (String id : needShowUnderSettingsIds) {
                if (id.equals(dataItem.id)) {
                    group8.dataItems.add(dataItem);
                    break;
                }
            }
            // Re-sorting after every addition keeps group8 title-ordered whenever the loop exits.
            Collections.sort(group8.dataItems, DataItem.TITLE_COMPARATOR);
        }
    }

    /**
     * A null filter accepts every APK in backupDir; otherwise only files whose exact name,
     * including ".apk", is in the list. Files that cannot be parsed as a package, restricted
     * packages during a downgrade, and apps the compat filter skips are left out.
     */
    public final ArrayList<DataItem> getApkList(ArrayList<String> filterApps) {
        List<File> apks = BackupFileUtils.listApkFiles(backupDir);
        ArrayList<DataItem> apkList = new ArrayList<>();
        if (null != apks) {
            for (File apk : apks) {
                String name = apk.getName();
                if (filterApps != null && !filterApps.contains(name)) {
                    continue;
                }

                DataItem appItem = getAppItem(context, apk.getAbsolutePath());
                if (appItem == null) {
                    continue;
                }


                if (downgradeAllowed) {
                    if (DebugFlags.isRestrictedPackage(appItem.packageName)) {
                        continue;
                    }
                }
                if (ApplicationBRPluginFilterCompat.getInstance().shouldSkipApp(appItem.packageName)) {
                    continue;
                }

                Logger.d(TAG, "getApkList, item = " + appItem.toString());
                apkList.add(appItem);
            }
        }

        return apkList;
    }

    /**
     * An App folder directly under the internal or external backup root is treated as a bare APK
     * restore. Anything else is read from backup_config_new.db, falling back to backup_config.db.
     * Only when neither file exists and incrementalRestoring is true is the data folder scanned.
     */
    public final void loadFromBackupDir(boolean incrementalRestoring) {

        String appBackupPath = backupDir.getAbsolutePath();
        String backupRootPath = File.separator + "App";
        boolean isSingleApkRestore = (appBackupPath
                .equals(PathConstants.INSTANCE.getInternalBackupPathValue() + backupRootPath)
                || (SDCardUtils.isExternalSdCardAvailable()
                && (appBackupPath.equals(PathConstants.INSTANCE.getExternalBackupPath() + backupRootPath))));
        if (isSingleApkRestore) {
            ArrayList<DataItem> tempList = getApkList(null);
            // An empty scan leaves any existing group9 entries untouched instead of clearing them.
            if (!tempList.isEmpty()) {
                group9.dataItems.clear();
                group9.dataItems.addAll(tempList);
            }

        } else {
            String newDbFilePath = backupDir.getAbsolutePath()
                    + File.separator
                    + "backup_config_new.db";
            File dbFile = new File(newDbFilePath);
            boolean newDbFileExist = dbFile.exists();
            boolean dbFileExist;
            String dbFilePath;
            if (!newDbFileExist) {
                dbFilePath = backupDir.getAbsolutePath()
                        + File.separator
                        + "backup_config.db";
                File oldDbFile = new File(dbFilePath);
                Logger.i(TAG, "new db file not exist");
                boolean oldDbFileExist = oldDbFile.exists();
                if (!oldDbFileExist) {
                    Logger.i(TAG, "old db file not exist");
                    dbFileExist = false;
                } else {
                    dbFileExist = true;
                }
            } else {
                dbFileExist = true;
            }
            if (!dbFileExist) {
                if (incrementalRestoring) {
                    getFromDataFolder();
                }
            } else {
                // The list must be read before the key, and both rely on the database directory
                // that each call sets on the application.
                getDataListFromDb();
                getEncryptKeyFromDb();
            }
        }
    }

    public final void getDataListFromDb() {
        // The compat database layer reads from the directory registered on the application object,
        // so this must be set before any query.
        BackupRestoreApplication app = (BackupRestoreApplication) context.getApplicationContext();
        app.setDatabaseDir(backupDir.getAbsolutePath());

        Logger.d(TAG, "getDataListFromDb: " + backupDir);
        ArrayList<DataItem> plugins = new ArrayList<>();
        List<BackupDataInfo> dataList = BackupDbCompat.getInstance().getDataInfoList();
        boolean isApp = false;
        for (BackupDataInfo data : dataList) {
            // Id 16 entries are not added as modules; they only signal that APKs belong to this
            // backup, which is the same id getAppItem gives app entries.
            if (data.getId() == 16) {
                isApp = true;
                continue;
            }

            DataItem dataItem = new DataItem();
            dataItem.id = String.valueOf(data.getId());
            dataItem.checked = true;
            dataItem.type = data.getCount();
            int titleId = ModuleTypeHelper.getModuleNameRes(data.getId());
            // Ids without a module name resource get a null title; fillAllData later replaces
            // titles with plugin app names.
            dataItem.title = titleId != 0 ? context.getString(titleId) : null;
            plugins.add(dataItem);
        }

        dbVersionInfo = BackupDbCompat.getInstance().getVersionInfo();
        Logger.i(TAG, "getDataListFromDb, db versionInfo:" + dbVersionInfo);
        // downgradeAllowed is set here, before getApkList runs below, so the restricted-package
        // check in getApkList sees the value for this backup.
        downgradeAllowed = isVersionDowngrade(dbVersionInfo);

        // Entries are appended to allData, unlike getFromDataFolder, which replaces its contents.
        if (!plugins.isEmpty()) {
            allData.dataItems.addAll(plugins);
            Logger.d(TAG, "getDataListFromDb, data list: " + allData.dataItems);
        } else {
            Logger.w(TAG, "getDataListFromDb, data list is empty");
        }

        if (isApp) {
            // get app list
            String appConfFilePath = backupDir.getName() + ".conf";
            // The conf file lives in an App folder beside the backup's parent. Example: backupDir
            // /r/Backup/Data/x resolves to /r/Backup/App/x.conf. backupDir must therefore have a
            // grandparent directory.
            appConfFilePath = backupDir.getParentFile().getParent()
                    + File.separator + "App"
                    + File.separator + appConfFilePath;
            Logger.d(TAG, "getDataListFromDb, appConfFilePath = " + appConfFilePath);

            File appConf = new File(appConfFilePath);
            if (!appConf.exists()) { // app id with no DATA
                group9.dataItems.clear();
            } else {
                Logger.d(TAG, "getDataListFromDb, appConfFilePath = " + appConfFilePath + "---exist");
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(appConf);
                } catch (FileNotFoundException e) {
                    Logger.i(TAG, "FileNotFoundException");
                }

                if (fis != null) {
                    ArrayList<String> keepApps = new ArrayList<>();
                    InputStreamReader reader = null;
                    BufferedReader br = null;
                    try {
                        reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
                        br = new BufferedReader(reader);
                        String temp;
                        while ((temp = br.readLine()) != null) {
                            // Each line is a file name without extension, so ".apk" is appended to
                            // compare it with the names in getApkList. A blank line becomes
                            // ".apk".
                            temp = temp.trim() + ".apk";
                            keepApps.add(temp);
                        }

                    } catch (IOException e) {
                        Logger.i(TAG, "IOException");
                    } finally {
                        CloseableUtils.safeCloseAll(false, fis, br, reader);
                    }

                    // An empty or unreadable conf file leaves group9 as it was.
                    if (!keepApps.isEmpty()) {
                        ArrayList<DataItem> tempList = getApkList(keepApps);
                        if (!tempList.isEmpty()) {
                            group9.dataItems.clear();
                            group9.dataItems.addAll(tempList);
                        }
                    }
                }
            }

        }
    }

    public final void loadAndFill() {
        // Passing true means a backup with no database still gets its modules from a scan of the
        // data folder.
        loadFromBackupDir(true);
        fillAllData();
    }

    public final void getEncryptKeyFromDb() {
        BackupRestoreApplication app = (BackupRestoreApplication) context.getApplicationContext();
        app.setDatabaseDir(backupDir.getAbsolutePath());

        Logger.d(TAG, "getEncryptKeyFromDb: " + backupDir);
        // The random value and IV are passed on as the database returned them, including null when
        // a key is absent.
        HashMap<String, String> encryptKey = BackupDbCompat.getInstance().getEncryptKeyFromDataBase();
        String random = encryptKey.get("random");
        String iv = encryptKey.get("iv");
        BackupCrypto.setSessionSecret(random, iv);
    }

    public void getFromDataFolder() {
        BackupFilePreview backupFilePreview = new BackupFilePreview(backupDir);
        ArrayList<Integer> keys = backupFilePreview.getItemTypes(context);
        ArrayList<DataItem> plugins = new ArrayList<>();
        for (Integer moduleType : keys) {
            Logger.v(TAG, "getFromDataFolder, moduleType =  " + moduleType);
            // Types that are not backupable are given a count of one before the count is read, so
            // their item still shows a single entry.
            if (!ModuleTypeHelper.isBackupableType(moduleType)) {
                backupFilePreview.setItemCount(moduleType, 1);
            }

            DataItem dataItem = new DataItem();
            dataItem.id = String.valueOf(moduleType);
            dataItem.checked = true;
            dataItem.type = backupFilePreview.getItemCount(moduleType);

            plugins.add(dataItem);
            Logger.d(TAG, "getFromDataFolder, dataItem = " + dataItem.toString());

        }

        allData.dataItems.clear();
        allData.dataItems.addAll(plugins);
    }

    /**
     * The order added here is the order in which non-empty groups reach the view.
     */
    public void addGroups() {
        groups.add(group1);
        groups.add(group2);
        groups.add(group3);
        groups.add(group4);
        groups.add(group5);
        groups.add(group6);
        groups.add(group7);
        groups.add(group8);
        groups.add(group9); //app & data group
    }

    /**
     * A null version info counts as a downgrade. Otherwise the backup's OS name, Android release
     * and OS API level are compared against the running device's through
     * Version.isCurrVersionHigher.
     */
    public final boolean isVersionDowngrade(BackupVersionInfo backupVersionInfo) {
        if (backupVersionInfo == null) {
            return true;
        }

        Version version = new Version();
        version.setOsVersion(backupVersionInfo.getOsVersion());
        version.setAndroidVersion(backupVersionInfo.getAndroidVersion());
        version.setOsVersionInt(backupVersionInfo.getOsVersionInt());

        Version version1 = new Version();
        version1.setAndroidVersion(VersionUtils.getAndroidRelease());
        version1.setOsVersion(VersionUtils.getOsName());
        version1.setOsVersionInt(OSVersionCompat.getInstance().getApiLevel());
        boolean isDowngrade = version.isCurrVersionHigher(version1);
        Logger.i(TAG, "isVersionDowngrade: " + isDowngrade);
        return isDowngrade;
    }

    // This class offers no filter of its own.
    public boolean isItemFilteredOut(Context context, final DataItem item, GroupItem apps,
                                     GroupItem appdata, GroupItem appCtrl) {
        throw null;
    }

    /**
     * Groups with no items are dropped. onLoadFinished is called only in the downgrade case, so
     * otherwise the view hears only onGroupsLoaded.
     */
    public final void notifyLoadCompleted() {
        Logger.i(TAG, "notifyLoadCompleted");
        ArrayList<GroupItem> dataItems = new ArrayList<>();
        for (GroupItem item : groups) {
            if (item.dataItems != null && item.dataItems.size() > 0) {
                dataItems.add(item);
            }
        }
        if (view != null) {
            view.onGroupsLoaded(dataItems);
        }

        if (view != null && downgradeAllowed) {
            view.onLoadFinished();
        }
    }

    /**
     * Reads the APK as an archive with no extra flags, and returns null when it has no application
     * info.
     */
    public static DataItem getAppItem(Context context, String path) {
        PackageInfo packageInfo = PackageManagerCompat.getInstance().getPackageArchiveInfo(path, 0);
        ApplicationInfo appInfo = null;
        if (packageInfo != null) {
            appInfo = packageInfo.applicationInfo;
        }

        if (appInfo != null) {
            // An archive read leaves the source paths unset, so they point at the file here so
            // that the label can be loaded from the APK's own resources.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            String label = PackageManagerCompat.getInstance().getApkLabel(appInfo);
            DataItem appItem = new DataItem();
            appItem.id = String.valueOf(16);
            appItem.packageName = appInfo.packageName;
            appItem.title = label;
            appItem.description = label;
            // App entries always count as a single item.
            appItem.type = 1;
            appItem.path = path;

            return appItem;
        } else {
            Logger.w(TAG, "getAppItem, appInfo =null");
            return null;
        }
    }

}

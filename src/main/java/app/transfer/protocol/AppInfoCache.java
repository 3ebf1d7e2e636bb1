package app.transfer.protocol;

import android.content.pm.ApplicationInfo;

import com.oplus.backup.sdk.v2.host.PluginInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger;

/**
 * The new phone's view of the apps of one restore: the ApplicationInfo of each app installed so
 * far (by package key; clone apps under their multi-user key), the apps whose data is being
 * cleared before their data comes in, and the labels of the apps skipped as unsupported.
 */
public class AppInfoCache {
    private static final String TAG = "AppInfoCache";
    private static final AppInfoCache INSTANCE = new AppInfoCache();

    private final ConcurrentHashMap<String, ApplicationInfo> installedApps = new ConcurrentHashMap<>();
    private final Set<String> clearingPkgs = ConcurrentHashMap.newKeySet();
    private final List<String> appList = new CopyOnWriteArrayList<>();

    public static AppInfoCache getInstance() {
        return INSTANCE;
    }

    /** Starts a restore of the given plugins with an empty cache. */
    public void init(List<PluginInfo> plugins) {
        clear();
        Logger.d(TAG, "init, plugins: " + (plugins == null ? 0 : plugins.size()));
    }

    public void put(String key, ApplicationInfo info) {
        if (key != null && info != null) {
            installedApps.put(key, info);
            clearingPkgs.remove(key);
        }
    }

    public void putAppInfo(String packageName, ApplicationInfo info) {
        put(packageName, info);
    }

    public Collection<ApplicationInfo> getAll() {
        return new ArrayList<>(installedApps.values());
    }

    public Map<String, ApplicationInfo> getInstalledApps() {
        return new HashMap<>(installedApps);
    }

    /** The app's data is being cleared: its cached info no longer holds. */
    public void invalidate(String packageName) {
        if (packageName != null) {
            installedApps.remove(packageName);
            clearingPkgs.add(packageName);
        }
    }

    /** The app's data has been cleared. */
    public void remove(String packageName) {
        if (packageName != null) {
            clearingPkgs.remove(packageName);
        }
    }

    public Set<String> getClearingPkgs() {
        return clearingPkgs;
    }

    public void addUnsupportedAppLabel(String label) {
        if (label != null) {
            appList.add(label);
        }
    }

    /** The labels of the apps skipped as unsupported on this phone. */
    public List<String> getAppList() {
        return appList;
    }

    public void clear() {
        installedApps.clear();
        clearingPkgs.clear();
        appList.clear();
    }
}

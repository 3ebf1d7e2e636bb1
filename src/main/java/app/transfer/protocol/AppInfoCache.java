package app.transfer.protocol;

import android.content.pm.ApplicationInfo;

import com.oplus.backup.sdk.v2.host.PluginInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger;

/**
 * What a restore session knows about the apps it handles: the apps installed so far (their data
 * may be unpacked), the apps whose data is being cleared (their data must wait), and the labels
 * of apps skipped as not supported (counted out of the app progress).
 */
public final class AppInfoCache {
    private static final String TAG = "AppInfoCache";
    private static final AppInfoCache INSTANCE = new AppInfoCache();

    private final Map<String, ApplicationInfo> installedApps = new ConcurrentHashMap<>();
    private final Set<String> clearingPkgs = ConcurrentHashMap.newKeySet();
    private final List<String> appList = new CopyOnWriteArrayList<>();

    private AppInfoCache() {
    }

    public static AppInfoCache getInstance() {
        return INSTANCE;
    }

    /** Starts a restore session of these plugins with an empty cache. */
    public void init(List<PluginInfo> plugins) {
        clear();
        Logger.d(TAG, "init, plugins: " + (plugins == null ? 0 : plugins.size()));
    }

    public void put(String key, ApplicationInfo info) {
        installedApps.put(key, info);
    }

    public void putAppInfo(String key, ApplicationInfo info) {
        put(key, info);
    }

    public Map<String, ApplicationInfo> getAll() {
        return installedApps;
    }

    public Map<String, ApplicationInfo> getInstalledApps() {
        return installedApps;
    }

    /** The app's data is being cleared: its info is dropped and its data waits until remove. */
    public void invalidate(String pkg) {
        installedApps.remove(pkg);
        clearingPkgs.add(pkg);
    }

    /** The app's data clear has ended. */
    public void remove(String pkg) {
        clearingPkgs.remove(pkg);
        installedApps.remove(pkg);
    }

    public Set<String> getClearingPkgs() {
        return clearingPkgs;
    }

    public void addUnsupportedAppLabel(String label) {
        appList.add(label);
    }

    /** The labels of the apps skipped as not supported. */
    public List<String> getAppList() {
        return appList;
    }

    public void clear() {
        installedApps.clear();
        clearingPkgs.clear();
        appList.clear();
    }
}

/*
 * Holds one process-wide manager that binds to the application context and owns the config, data
 * and settings stores. getInstance creates the single instance lazily. initialize must run before
 * checkAccess, because dataStore stays null until then. Inside initialize, the compat and shield
 * set-up runs only when the app's own package equals the one getSystemPackage picks. isEnabled
 * reads ShieldManager directly and does not depend on initialize.
 */
package app.platform.access;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.oplus.shield.utils.ShieldInitializer;
import com.oplus.shield.utils.ShieldManager;
import com.oplus.shield.utils.ShieldStatus;

import w7.CompatInitializer;
import x7.ConfigStore;
import x7.DataStore;
import x7.SettingsStore;

public class PlatformManager {

    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly constructed
     * instance.
     */
    public volatile static PlatformManager instance;

    public static PlatformManager getInstance() {
        if (instance == null) {
            synchronized (PlatformManager.class) {
                if (instance == null) {
                    instance = new PlatformManager();
                }
            }
        }
        return instance;
    }

    public Context context;
    public ConfigStore configStore;
    public DataStore dataStore;
    public SettingsStore settingsStore;

    public volatile boolean initialized = false;

    public synchronized void initialize(@NonNull Context applicationContext) {
        if (initialized) {
            return;
        }
        // The flag is set before anything else, so a repeated call returns at once. Because the
        // method is synchronized, a concurrent call waits and then also returns, and the stores
        // are built at most once.
        initialized = true;
        // Any context that is not an Application is swapped for its application context.
        if (applicationContext instanceof Application) {
            this.context = applicationContext;
        } else {
            this.context = applicationContext.getApplicationContext();
        }
        // Example: on a system-core platform only the app named by the system-core package runs
        // the shield steps. Elsewhere, the match is against PlatformConfig's choice.
        if (this.context != null && TextUtils.equals(this.context.getPackageName(), getSystemPackage())) {
            CompatInitializer.init();
            ShieldInitializer.init(context);
            ShieldManager.getInstance().init(context);
        }
        configStore = new ConfigStore(context);
        dataStore = new DataStore(context);
        settingsStore = new SettingsStore(context);
    }

    public final String getSystemPackage() {
        if (ShieldStatus.isSystemCorePlatform()) {
            return "com.oplus.systemcore";
        }
        return PlatformConfig.getPlatformPackage();
    }

    public boolean isEnabled() {
        return !ShieldManager.getInstance().isDisabled();
    }

    public boolean checkAccess(String packageName, int uid) {
        return dataStore.checkAccess(packageName, uid);
    }
}

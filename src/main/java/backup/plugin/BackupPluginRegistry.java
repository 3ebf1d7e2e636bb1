/*
 * Keeps one BackupRestorePlugin for each source value, 0 or 1. It creates each one lazily on first
 * request and hands the same one to every later caller.
 */
package backup.plugin;

import android.content.Context;

import java.util.HashMap;

public class BackupPluginRegistry {
    public static HashMap<String, BackupRestorePlugin> instances = new HashMap<>();

    public static BackupRestorePlugin getInstance(Context context, int source) {

        // Any other source is rejected before the map is touched.
        if ((source != 0) && (source != 1)) {
            throw new IllegalArgumentException();
        }

        String flag = "BackupRestore" + source;
        // Locking the map makes check-then-create atomic, so concurrent callers get the same
        // instance.
        synchronized (instances) {
            BackupRestorePlugin instance = instances.get(flag);
            if (instance == null) {
                // Only the application context reaches the cached plugin, since the instance
                // outlives this call.
                context = context.getApplicationContext();
                instance = new BackupRestorePlugin(context, source);
                instances.put(flag, instance);
            }
            return instance;
        }
    }
}

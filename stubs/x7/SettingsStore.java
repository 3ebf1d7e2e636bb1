// Stands in for the app-platform SDK's SettingsStore (x7): a store bound to the application context.
package x7;

import android.content.Context;

public class SettingsStore {
    public final Context context;

    public SettingsStore(Context context) {
        this.context = context;
    }
}

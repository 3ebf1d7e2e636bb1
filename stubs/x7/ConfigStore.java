// Stands in for the app-platform SDK's ConfigStore (x7): a store bound to the application context.
package x7;

import android.content.Context;

public class ConfigStore {
    public final Context context;

    public ConfigStore(Context context) {
        this.context = context;
    }
}

// Stand-in for the vendor package manager extension. The freeze state it reports comes from the
// platform's enabled setting: a disabled package counts as frozen (2), any other as not (0).
package android.content.pm;

import android.content.Context;

public class OplusPackageManager {
    public static final int STATE_NOT_FROZEN = 0;
    public static final int STATE_FROZEN = 2;
    private final Context context;

    public OplusPackageManager(Context context) {
        this.context = context;
    }

    public int getOplusFreezePackageState(String packageName, int userId) {
        int setting = context.getPackageManager().getApplicationEnabledSetting(packageName);
        return setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ? STATE_FROZEN : STATE_NOT_FROZEN;
    }
}

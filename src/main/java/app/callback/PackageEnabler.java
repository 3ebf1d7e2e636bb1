package app.callback;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Sets a package's enabled state (PackageManager.COMPONENT_ENABLED_STATE_*) for a user.
 */
public final class PackageEnabler {
    private PackageEnabler() {
    }

    public static void setEnabledState(Context context, String pkgName, int newState, int userId) {
        Context userContext = context;
        if (userId != context.getUserId()) {
            userContext = context.createContextAsUser(android.os.UserHandle.of(userId), 0);
        }
        userContext.getPackageManager().setApplicationEnabledSetting(pkgName, newState, 0);
    }
}

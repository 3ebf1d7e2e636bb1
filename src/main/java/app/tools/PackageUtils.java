package app.tools;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

/**
 * Package facts the account configuration reads.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    /**
     * PackageManager.PERMISSION_GRANTED (0) when the running app holds the permission,
     * PERMISSION_DENIED (-1) otherwise.
     */
    public static int getPermissionState(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * The name of the running user's folder under /data/user, e.g. "0" for the owner.
     */
    public static String getUserDirName(Context context) {
        return String.valueOf(UserHandle.getUserId(Process.myUid()));
    }
}

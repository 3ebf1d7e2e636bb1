/*
 * Works out whether the cloud app's full-backup guide can be shown and starts it. startGuide and
 * startGuideForResult both go through startGuideWithAction, which picks the guide action and jump
 * type. It then calls launchGuide, which checks support, validates the inputs, builds an intent
 * bound to the cloud package, and starts it either for a result or as a plain start. The status
 * queries read integers from CloudStatusHelper under the "full_backup" module, and each throws
 * NullPointerException for a null context.
 */
package app.backup3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Objects;

import app.cloud2.CloudLog;
import app.cloud2.CloudStatusHelper;

public class BackupGuideHelper {
    /**
     * Returns null for a null context, the empty string when the cloud package is not installed,
     * and the package name otherwise.
     */
    public static String getCloudPackageName(Context context) {
        if (context == null) {
            CloudLog.logError("BackupGuideHelper", "getCloudPackageName. context == null");
            return null;
        }
        return !isPackageInstalled(context, "com.heytap.cloud") ? "" : "com.heytap.cloud";
    }

    /**
     * Only a stored status of exactly 1 counts as supported; any other value reads as unsupported.
     */
    public static boolean isFullBackupSupported(Context context) {
        Objects.requireNonNull(context, "context can not be null!");
        return CloudStatusHelper.getStatus(context, "full_backup", "key_module_support") == 1;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The return value is ignored; reaching the next line without NameNotFoundException is
            // what proves the package exists.
            pm.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            CloudLog.logError("BackupGuideHelper", "isPackageInstalled failed. error = " + e.getMessage());
            return false;
        }
    }

    public static void launchGuide(Context context, String entryFrom, String guideAction, int jumpType, boolean forResult) {
        // The support check runs before any argument is validated, so an unsupported device
        // returns here even with a bad entryFrom; no early return starts anything.
        if (!isFullBackupSupported(context)) {
            CloudLog.logError("BackupGuideHelper", "not support !");
            return;
        }
        Intent intent;
        if (TextUtils.isEmpty(entryFrom)) {
            CloudLog.logError("BackupGuideHelper", "entryFrom is null!");
            return;
        } else if (guideAction == null) {
            CloudLog.logError("BackupGuideHelper", "action is null!");
            return;
        } else {
            CloudLog.logDebug("BackupGuideHelper", "checkLicense start license page");
            intent = new Intent(guideAction);
            // Limits resolution to the package chosen by getCloudPackageName, so no other app can
            // answer the guide action.
            intent.setPackage(getCloudPackageName(context));
            intent.putExtra("enter_from", entryFrom);
            intent.putExtra("extra_function", 9);
            intent.putExtra("extra_jump_type", jumpType);
            if (!forResult || !(context instanceof Activity)) {
                // Added for plain starts and for non-Activity contexts; a result-returning launch
                // from an Activity must stay in the caller's task to deliver its result.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }

        // A result launch needs both forResult and an Activity context, and the caller's
        // onActivityResult sees request code 11. For example, forResult true with an Application
        // context falls back to startActivity with the new-task flags added above.
        if (context instanceof Activity && forResult) {
            ((Activity) context).startActivityForResult(intent, 11);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Only a status of exactly 0 counts as off, so every other value, including error codes, reads
     * as on.
     */
    public static boolean isAutoBackupOff(Context context) {
        Objects.requireNonNull(context, "context can not be null!");
        return (CloudStatusHelper.getStatus(context, "full_backup", "key_full_backup_auto") == 0);
    }

    public static int getFullBackupState(Context context) {
        Objects.requireNonNull(context, "context can not be null!");
        return CloudStatusHelper.getStatus(context, "full_backup", "key_full_backup_state");
    }

    public static void startGuide(Context context, String entryFrom, boolean backup) {
        startGuideWithAction(context, entryFrom, backup, false);
    }

    public static void startGuideForResult(Context context, String entryFrom, boolean backup) {
        startGuideWithAction(context, entryFrom, backup, true);
    }

    /**
     * A true backup gives jump type 1 and the BACKUP_OPEN_GUIDE action; false gives 2 and
     * RECOVERY_OPEN_GUIDE.
     */
    public static void startGuideWithAction(Context context, String entryFrom, boolean backup, boolean forResult) {
        int jumpType;
        String action;
        if (backup) {
            jumpType = 1;
            action = "com.heytap.cloud.action.BACKUP_OPEN_GUIDE";
        } else {
            jumpType = 2;
            action = "com.heytap.cloud.action.RECOVERY_OPEN_GUIDE";
        }
        launchGuide(context, entryFrom, action, jumpType, forResult);
    }
}

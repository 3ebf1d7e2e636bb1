/*
 * Checks whether a fixed cloud service package is installed and marked as a system app, using
 * PackageManager lookups. isCloudServiceLegal joins both checks and logs the outcome.
 */
package app.cloud2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class DeviceUtil {
    public static String TAG = "DeviceUtil";

    /**
     * 是否安装了云服务，并且是系统应用
     * 先检测云服务是否安装  然后检测云服务是否是系统应用，是系统应用才返回true
     */
    public static boolean isCloudServiceLegal(Context context) {
        boolean flag = false;

        // The && short-circuits, so isSystemApp runs only after the install lookup succeeds. A
        // missing package therefore costs one lookup.
        if (isPackageInstalled(context, "com.heytap.cloud") && isSystemApp(context, "com.heytap.cloud")) {
            flag = true;
        }
        CloudLog.logInfo(TAG, "cloudServiceLegal:" + flag);
        return flag;
    }

    public static boolean isPackageInstalled(Context context, String packName) {
        final PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only whether this call throws matters, and the returned info is discarded. Any
            // exception, not just NameNotFoundException, counts as not installed.
            pm.getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 判断是否系统应用<br />
     * PS: 从flags判断
     */
    public static boolean isSystemApp(Context context, String packageName) {
        // A null context or an empty package name skips the lookup and falls through to false.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            ApplicationInfo appInfo;
            try {
                appInfo = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "isSystemApp NameNotFoundException, packageName is " + packageName + " return false");
                return false;
            }
            // Masking with FLAG_SYSTEM keeps only that bit. Flags that have only other bits set
            // give 0 and return false.
            if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                Log.d(TAG, " " + packageName + " is system app");
                return true;
            }
        }
        Log.d(TAG, " " + packageName + " is not system app");
        return false;
    }

}

/*
 * Decides where the app goes when a transfer session ends, using two static values shared by all
 * callers: the transfer result and the Intent that started the app. Callers store these first with
 * setMelsaRenResult and setStartIntent. getStartSource then classifies the launch, startBootReg
 * picks a setup page by result and platform, and returnToCaller closes the page with an exit
 * animation. Setup success is also persisted in a private SharedPreferences file so it outlives
 * the process. Each page opener finishes the current activity on success, and falls back to
 * another page or to finishAndRemoveTask if the launch throws.
 */
package app.melsaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.backuprestore.compat.os.OSVersionCompat;
import com.realme.backuprestore.R;

import app.log.Logger;

public class MelsaRenHelper {

    /**
     * Read by startBootReg; false until setMelsaRenResult is called.
     */
    public static boolean melsaRenResult;

    /**
     * Null means the app was opened locally; see getStartSource.
     */
    public static Intent startIntent;

    public static void setMelsaRenResult(boolean cloneResult) {
        melsaRenResult = cloneResult;
    }

    /**
     * Returns false when the flag was never written.
     */
    public static boolean isBootRegSuccess(Context context) {
        SharedPreferences sPsf = context.getSharedPreferences("backup_restore_pref",
                Context.MODE_PRIVATE);
        return sPsf.getBoolean("boot_reg_phone_clone_success", false);
    }

    public static void markBootRegSuccess(Context context) {
        SharedPreferences mySharedPreferences = context.
                getSharedPreferences("backup_restore_pref",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = mySharedPreferences.edit();
        prefs.putBoolean("boot_reg_phone_clone_success", true);
        // apply writes asynchronously, so the flag is visible in memory at once but reaches disk
        // later.
        prefs.apply();
    }

    public static boolean hasStartIntent() {
        return (startIntent != null);
    }

    public static void setStartIntent(Intent intent) {
        startIntent = intent;
    }

    public static Intent getStartIntent() {
        return startIntent;
    }

    /**
     * Precedence: a "package" extra wins, then isStartByNotification, then isDirectlyExit. E.g. an
     * intent with no package, isStartByNotification false and isDirectlyExit true yields
     * "OTHER_APP_BUT_UNKNOW"; with both flags false it yields "BOOT_REG"; no intent at all yields
     * "LOCAL".
     */
    public static String getStartSource() {
        //判断启动来源
        if (startIntent != null) {
            String packageName = startIntent.getStringExtra("package");
            if (packageName == null) {
                boolean isDirectExit = startIntent.getBooleanExtra(
                        "isDirectlyExit", false);

                boolean isFromNotification = startIntent.getBooleanExtra(
                        "isStartByNotification", false);
                if (isFromNotification) {
                    return "NOTIFICATION";
                }

                return isDirectExit ? "OTHER_APP_BUT_UNKNOW" : "BOOT_REG";
            } else {
                return packageName;
            }
        } else {
            return "LOCAL";
        }
    }

    /**
     * 启动Bootreg对应界面
     * 该方法会结束当前Activity
     */
    public static void startBootReg(Activity activity, boolean hasStartIntent) {
        Logger.a("MelsaRenContants", "startBootReg sMelsaRenResult: " + melsaRenResult);
        // Success is persisted only when the app had a start intent and the transfer succeeded. A
        // failed result skips page selection entirely and removes the whole task.
        if (hasStartIntent && melsaRenResult) {
            MelsaRenHelper.markBootRegSuccess(activity);
        }
        if (!melsaRenResult) {
            Logger.a("MelsaRenContants", "startBootReg finishAndRemoveTask");
            activity.finishAndRemoveTask();
        } else {
            //应该恢复到哪个页面
            //如果是定制系统,则回导航页
            //如果是Android R及之后, 则回个人数据页
            //否则还是回欢迎页
            if (OSVersionCompat.getInstance().isVendorOs()) {
                openBootRegNavigationPage(activity);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Vendor OS is checked first, so the SDK level matters only elsewhere. Below
                // Android R only the welcome page is tried; from R on, the personal page is tried
                // first and falls back to the welcome page.
                openBootRegWelcomePage(activity, hasStartIntent);
            } else {
                openBootRegPersonalPage(activity, hasStartIntent);
            }
        }
    }

    /**
     * Opens the navigation page through an implicit action in a new task; if startActivity throws,
     * the whole task is closed instead.
     */
    public static void openBootRegNavigationPage(Activity activity) {
        Logger.a("MelsaRenContants", "startBootRegNavigationPage");
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.oplus.phone_clone_to_bootreg");
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            Logger.a("MelsaRenContants", "start bootReg navigation page failed, return migrate page. " + e.getMessage());
            activity.finishAndRemoveTask();
        }
    }

    public static void openBootRegPersonalPage(Activity activity, boolean hasStartIntent) {
        Logger.a("MelsaRenContants", "startBootRegPersonalPage");
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.oplus.bootreg.action.backuprestore_to_bootreg");
            activity.startActivity(intent);
            // Must follow startActivity so the slide animations apply to this transition.
            activity.overridePendingTransition(R.anim.activity_open_slide_enter_reg,
                    R.anim.activity_open_slide_exit_reg);
            activity.finish();
        } catch (Exception e) {
            Logger.a("MelsaRenContants", "start bootReg personal page failed, start welcome page. " + e.getMessage());
            // The fallback passes hasStartIntent on, so the welcome page gets the same
            // activityfrom value.
            openBootRegWelcomePage(activity, hasStartIntent);
        }
    }

    public static void openBootRegWelcomePage(Activity activity, boolean hasStartIntent) {
        Logger.a("MelsaRenContants", "startBootRegWelcomePage");
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(ConstantCompat.getInstance().getCompletePageClass());
            // activityfrom is 0 when the app had a start intent and 1 when it did not.
            intent.putExtra("activityfrom", hasStartIntent ? 0 : 1);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_slide_enter_reg,
                    R.anim.activity_open_slide_exit_reg);
            activity.finish();
        } catch (Exception e) {
            Logger.a("MelsaRenContants", "start bootReg welcome page failed, return migrate page. " + e.getMessage());
            activity.finishAndRemoveTask();
        }
    }

    /** The transfer ended inside the setup wizard: records the result and hands back to it. */
    public static void finishSetupWizard(Activity activity, boolean success) {
        // The result must be set before startBootReg, which reads it to choose between closing the
        // task and opening a setup page.
        setMelsaRenResult(success);
        startBootReg(activity, hasStartIntent());
    }

    /** Started by an external caller: closes this page and goes back to it. */
    public static void returnToCaller(Activity activity, boolean hasStartIntent) {
        activity.finish();
        // overridePendingTransition after finish sets the animation used for closing this
        // activity.
        applyExitAnimation(activity, hasStartIntent);
    }

    public static void applyExitAnimation(Activity activity, boolean hasStartIntent) {
        // Only a direct-exit launch whose package extra equals the gallery package gets the custom
        // close animation; any other launch keeps the default.
        if (startIntent != null) {
            //判断是否画廊过来的。
            boolean isDirectExit = startIntent.
                    getBooleanExtra("isDirectlyExit", false);
            Logger.o("MelsaRenContants", "doWhenFinishMelsaRen isDirectlyExit:" + isDirectExit);
            if (isDirectExit) {
                String packageName = startIntent.getStringExtra("package");
                if (ConstantCompat.getInstance().getGalleryPackage().equals(packageName)) {
                    activity.overridePendingTransition(R.anim.activity_close_slide_enter,
                            R.anim.fragment_close_slide_exit);
                }
            }
        }
    }
}

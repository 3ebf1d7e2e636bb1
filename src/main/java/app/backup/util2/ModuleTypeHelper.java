/*
 * Static lookup tables that turn backup module ids, given as ints or as their decimal strings,
 * into string and drawable resource ids, key strings, sort weights and group tests. Several string
 * entry points go through parseIntOrDefault, so an unreadable id becomes 0 and falls to each
 * table's default. Two numberings live side by side: getModuleNameRes, getLauncherAppIconRes,
 * getModuleKey and the int tests take module ids, while getModuleTitleRes and getModuleIconRes
 * take a small 1 to 11 numbering of their own. Names and icons combine these tables with lookups
 * through ApplicationBRPluginFilterCompat, InputMethodBRCompat and the PackageManager. No state is
 * kept beyond the constant arrays.
 */
package app.backup.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.log.Logger;
import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.compat.brplugin.ApplicationBRPluginFilterCompat;
import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.backuprestore.compat.inputmethod.InputMethodBRCompat;
import com.oplus.backuprestore.compat.os.OSVersionCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.foundation.utils.AcquireHelper;
import com.realme.backuprestore.R;

public class ModuleTypeHelper {
    public static final int[] CONTACT_IDS = {1};
    public static final int[] SMS_MMS_IDS = {2, 4};
    public static final int[] CALL_RECORD_IDS = {272};
    public static final int[] PICTURE_IDS = {32};
    public static final int[] VIDEO_IDS = {96};
    public static final int[] MUSIC_IDS = {64};
    public static final int[] DOCUMENT_IDS = {128};
    public static final int[] APP_IDS = {16};
    /**
     * Gathers the ids of the four single-id arrays PICTURE_IDS, VIDEO_IDS, MUSIC_IDS and
     * DOCUMENT_IDS (32, 96, 64, 128), the same set that isMediaType and isMediaOrFileType test.
     */
    public static final int[] MEDIA_AND_FILE_IDS = {32, 96, 64, 128};
    public static final int[] KNOWN_IDS = {288, 320, 384, 352, 592, 1040, 1240, 1290, 818010, 818006, 818005, 1370, 1350, 1430, 919006, 919010};
    /**
     * The table isSystemGroup scans and getSystemTypes returns.
     */
    public static final int[] SYSTEM_GROUP_IDS = {384, 870, 352};
    /**
     * A shared zero-length array, usable wherever an empty id list is needed without allocating a
     * new one.
     */
    public static final int[] EMPTY_IDS = new int[0];
    public static final int[] ALL_MODULE_IDS = {288, 320, 400, 384, 352, 592, 8, 304, 624, 870, 900, 950, 960, 1320, 1040, 1501, 1090, 1180, 1220, 1230, 1240, 1290, 1310, 818010, 818006, 818005, 919006, 1360, 1370, 1350, 1400, 1410, 1430, 1530, 1600, 1560};
    /**
     * The same ids as ALL_MODULE_IDS in the same order, minus 8, 1501 and every id after 1290,
     * giving 20 entries instead of 36.
     */
    public static final int[] MODULE_IDS_COMPAT = {288, 320, 400, 384, 352, 592, 304, 624, 870, 900, 950, 960, 1320, 1040, 1090, 1180, 1220, 1230, 1240, 1290};
    /** Module types shown in the message group (816): SMS and MMS. */
    public static final int[] MESSAGE_TYPES = SMS_MMS_IDS;
    /**
     * These aliases are the very same array objects as APP_IDS and MEDIA_AND_FILE_IDS, not copies,
     * so a write through one is seen through the other.
     */
    public static final int[] APPLICATION_TYPES = APP_IDS;
    public static final int[] MULTI_MEDIA_TYPES = MEDIA_AND_FILE_IDS;
    /** Third-party input method plugins, named after their app. */
    public static final int[] INPUT_METHOD_IDS = {950, 960, 1320};

    /**
     * Returns the decimal value of text, or i when text is null, empty or not a valid int: "272"
     * gives 272, while "abc", " 16" and "3000000000" (beyond int range) each throw
     * NumberFormatException inside and give i.
     */
    public static int parseIntOrDefault(String text, int i) {
        Integer num = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                num = Integer.valueOf(Integer.parseInt(text));
            } catch (NumberFormatException e) {
            }
        }
        return num == null ? i : num.intValue();
    }

    /**
     * When both VersionUtils checks hold the shorter compat list is returned, otherwise the full
     * list; either way the caller gets the shared static array itself and must not write into it.
     */
    public static int[] getModuleIdList() {
        if (VersionUtils.isLocalMode() && VersionUtils.isPairedIos()) {
            return MODULE_IDS_COMPAT;
        }
        return ALL_MODULE_IDS;
    }

    /**
     * res starts as system_setting and the default branch sets it to 0, so only 384, 818010 and
     * 919010, whose case just breaks, keep that name. Example: 352 gives launcher_layout, while
     * 950 gives 0, which getAppName reads as an id with no table entry.
     */
    public static int getModuleNameRes(int i) {
        int res = R.string.system_setting;
        switch (i) {
            case 1:
                res = R.string.contact_module;
                break;
            case 2:
                res = R.string.sms_module;
                break;
            case 4:
                res = R.string.mms_module;
                break;
            case 8:
                res = R.string.calendar_module;
                break;
            case 16:
                res = R.string.app_module;
                break;
            case 32:
                res = R.string.picture_module;
                break;
            case 64:
                res = R.string.music_module;
                break;
            case 96:
                res = R.string.video_title;
                break;
            case 128:
                res = R.string.document_title;
                break;
            case 272:
                res = R.string.callrecord_module;
                break;
            case 288:
                res = R.string.clock_module;
                break;
            case 304:
                res = R.string.browser_module;
                break;
            case 320:
                res = R.string.weather_module;
                break;
            case 352:
            case 818006:
            case 919006:
                res = R.string.launcher_layout;
                break;
            case 384:
            case 818010:
            case 919010:
                break;
            case 400:
            case 818005:
                res = R.string.cloud_note;
                break;
            case 608:
                res = R.string.sim_settings;
                break;
            case 624:
                res = R.string.user_oplus_center;
                break;
            case 640:
                res = R.string.number_settings;
                break;
            case 656:
                res = R.string.oplus_gesture;
                break;
            case 1290:
                res = R.string.third_setting_config;
                break;
            case 2304:
                res = R.string.ios_pic;
                break;
            case 2305:
                res = R.string.ios_music;
                break;
            case 2306:
                res = R.string.ios_video;
                break;
            default:
                res = 0;
                break;
        }
        return res;
    }

    /**
     * An id string parseIntOrDefault cannot read becomes 0, which has no case and yields 0.
     */
    public static int getModuleNameResForId(String str) {
        return getModuleNameRes(parseIntOrDefault(str, 0));
    }

    /**
     * Takes its own numbering, not module ids: 4 here gives picture_title although module id 4
     * means MMS in getModuleNameRes. Any value outside 1 to 11 gives 0.
     */
    public static int getModuleTitleRes(int i, boolean selectable) {
        if (i == 1) {
            return R.string.contact_title;
        }
        if (i == 2) {
            return R.string.sms_title;
        }
        if (i == 3) {
            return R.string.callrecord_title;
        }
        if (i == 4) {
            return R.string.picture_title;
        }
        if (i == 5) {
            return R.string.video_title;
        }
        if (i == 6) {
            return R.string.music_module;
        }
        if (i == 7) {
            return R.string.document_title;
        }
        if (i == 8) {
            return R.string.system_preferences;
        }
        // For 9 the title depends on selectable; when selectable, devices that allow tablet layout
        // and lack the acquire grant get backup_app_only, all others select_all_app_android.
        if (i == 9) {
            if (!selectable) {
                return R.string.backup_app;
            }
            if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed() && !AcquireHelper.INSTANCE.isAcquireGranted()) {
                return R.string.backup_app_only;
            }
            return R.string.select_all_app_android;
        } else if (i == 10) {
            return R.string.app_data;
        } else {
            if (i != 11) {
                return 0;
            }
            return R.string.wechat_qq_including_chating_data;
        }
    }

    /**
     * Same 1 to 11 numbering as getModuleTitleRes; 9 has no branch of its own, so it and any
     * unknown value end on sym_def_app_icon, while 11 gets ic_super_app_icon.
     */
    public static int getModuleIconRes(int i) {
        if (i == 1) {
            return R.drawable.contact_icon;
        }
        if (i == 2) {
            return R.drawable.message_icon;
        }
        if (i == 3) {
            return R.drawable.call_record_icon;
        }
        if (i == 4) {
            return R.drawable.file_image_icon;
        }
        if (i == 5) {
            return R.drawable.file_video_icon;
        }
        if (i == 6) {
            return R.drawable.file_audio_icon;
        }
        if (i == 7) {
            return R.drawable.file_file_icon;
        }
        if (i == 8) {
            return R.drawable.system_setting_icon;
        }
        if (i == 10) {
            return R.drawable.ic_app_data_icon;
        }
        if (i != 11) {
            return R.drawable.sym_def_app_icon;
        }
        return R.drawable.ic_super_app_icon;
    }

    /**
     * Keyed by module ids; 2304, 2305 and 2306 share the image, audio and video icons of 32, 64
     * and 96, and ids without a case keep sym_def_app_icon.
     */
    public static int getLauncherAppIconRes(int i) {
        int res = R.drawable.sym_def_app_icon;
        switch (i) {
            case 1:
                res = R.drawable.contact_icon;
                break;
            case 8:
                // On ColorOS the calendar gets res 0, which names no drawable, so loading it in
                // getLauncherAppIcon throws and that method returns null.
                res = !OSVersionCompat.getInstance().isColorOs() ? R.drawable.calendar_icon : 0;
                break;
            case 32:
            case 2304:
                res = R.drawable.file_image_icon;
                break;
            case 64:
            case 2305:
                res = R.drawable.file_audio_icon;
                break;
            case 96:
            case 2306:
                res = R.drawable.file_video_icon;
                break;
            case 128:
                res = R.drawable.file_file_icon;
                break;
            case 272:
                res = R.drawable.call_record_icon;
                break;
            case 816:
                res = R.drawable.message_icon;
                break;
            case 832:
            case 1290:
            case 818010:
                res = R.drawable.system_setting_icon;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * With no package name the icon comes from getLauncherAppIconRes; with one, the plugin
     * filter's app icon is preferred and the resource is only the fallback. Any exception, a
     * missing resource included, is logged and gives null, so callers must handle a null Drawable.
     */
    public static Drawable getLauncherAppIcon(Context context, int i, String str) {
        try {
            if (str == null) {
                return ContextCompat.getDrawable(context, getLauncherAppIconRes(i));
            }
            Drawable appIcon = ApplicationBRPluginFilterCompat.getInstance().getAppIcon(str);
            return appIcon == null ? ContextCompat.getDrawable(context, getLauncherAppIconRes(i)) : appIcon;
        } catch (Exception e) {
            Logger.error("ModuleTypeHelper", "getLauncherAppsIcons, type: " + i + " packageName: " + str + " exception: " + e.getMessage());
            return null;
        }
    }

    // The recorder module's size is capped at 1 MiB.
    public static long getLimitedSize(String str, long size) {
        // Compares against the exact string "1040": size 5,000,000 gives 1,048,576, size 500 stays
        // 500, and any other id, null included, returns size unchanged.
        if (String.valueOf(1040).equals(str)) {
            return Math.min(1048576L, size);
        }
        return size;
    }

    public static int getSubtitleResForId(String str) {
        return getSubtitleRes(parseIntOrDefault(str, 0));
    }

    /**
     * Only 16, 288 and 384 have a subtitle; every other id, including the 0 that an unreadable
     * string becomes, returns 0.
     */
    public static int getSubtitleRes(int i) {
        if (i == 16) {
            return R.string.app_subtitle;
        }
        if (i != 288) {
            if (i != 384) {
                return 0;
            }
            return R.string.settings_subtitle;
        }
        return R.string.clock_subtitle;
    }

    public static int getDefaultAppIconRes() {
        return R.drawable.sym_def_app_icon;
    }

    public static String getAutoFillPluginName(Context context) {
        return context.getString(R.string.auto_fill_plugin_name);
    }

    /**
     * The name is resolved in order: the module name table, then the auto-fill id 1530, then the
     * input method ids 950, 960 and 1320, then the plugin's own package, the last two steps ending
     * in an app label lookup. A null pluginInfo gives an empty string, not null.
     */
    public static String getAppName(Context context, PluginInfo pluginInfo) {
        if (pluginInfo == null) {
            Logger.warn("ModuleTypeHelper", "getAppName, pluginInfo is null");
            return "";
        }
        String uniqueID = pluginInfo.getUniqueID();
        int moduleNameResForId = getModuleNameResForId(uniqueID);
        // A nonzero res means the id has a table entry, so the table name wins over any app label.
        if (moduleNameResForId != 0) {
            return context.getString(moduleNameResForId);
        }
        if (isAutoFillId(uniqueID)) {
            return getAutoFillPluginName(context);
        }
        String packageName;
        // Each of the three input method ids asks InputMethodBRCompat a different thing (default
        // IME id, current IME id, IME name), and the answer is what getAppLabel receives below.
        if (String.valueOf(950).equals(uniqueID)) {
            packageName = InputMethodBRCompat.getInstance().getDefaultImeId();
        } else if (String.valueOf(960).equals(uniqueID)) {
            packageName = InputMethodBRCompat.getInstance().getCurrentImeId();
        } else if (String.valueOf(1320).equals(uniqueID)) {
            packageName = InputMethodBRCompat.getInstance().getImeName();
        } else {
            packageName = pluginInfo.getPackageName();
        }
        return ApplicationBRPluginFilterCompat.getInstance().getAppLabel(packageName);
    }

    /**
     * Example: 384 gives 300, 352 gives 100, 32 gives 10, while 1, 2 and any id without a case
     * keep the starting weight 1.
     */
    public static int getModuleWeight(int i) {
        int weight = 1;
        if (i != 1 && i != 2) {
            switch (i) {
                case 16:
                case 288:
                case 304:
                case 320:
                case 352:
                case 400:
                case 624:
                    weight = 100;
                    break;
                case 32:
                case 64:
                case 96:
                case 128:
                    weight = 10;
                    break;
                case 384:
                    weight = 300;
                    break;
                default:
                    break;
            }
        }
        return weight;
    }

    /**
     * Returns a fixed key string per module id; 352 and 930 share "Layout", 384 and 790 share
     * "Setting", 656 asks ConstantCompat for its tag, and an id without a case returns null, which
     * getTypeFolderName passes straight on.
     */
    public static String getModuleKey(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i == 4) {
                    return "Mms";
                }
                if (i == 8) {
                    return "Calendar";
                }
                if (i == 16) {
                    return "App";
                }
                switch (i) {
                    case 272:
                        return "CallRecord";
                    case 288:
                        return "Clock";
                    case 304:
                        return "Browser";
                    case 320:
                        return "Weather";
                    case 352:
                    case 930:
                        return "Layout";
                    case 384:
                    case 790:
                        return "Setting";
                    case 592:
                        return "ContactBlacklist";
                    case 608:
                        return "SimSettings";
                    case 624:
                        return "UserCenter";
                    case 640:
                        return "NumberRecognition";
                    case 656:
                        return ConstantCompat.getInstance().getGestureTag();
                    case 870:
                        return "SafeCenter";
                    case 1040:
                        return "Recorder";
                    default:
                        return null;
                }
            }
            return "Sms";
        }
        return "Contact";
    }

    public static boolean isAppId(String str) {
        return String.valueOf(16).equals(str);
    }

    /**
     * TextUtils.equals accepts null, so a null id just gives false.
     */
    public static boolean isAutoFillId(String str) {
        return TextUtils.equals(str, String.valueOf(1530));
    }

    /**
     * Exact package-name match; a null str gives false because the literals are the receivers of
     * equals.
     */
    public static boolean isWeChatOrQq(String str) {
        return "com.tencent.mm".equals(str) || "com.tencent.mobileqq".equals(str);
    }

    /**
     * Parses str and scans SYSTEM_GROUP_IDS: "870" is true, "16" false, and a non-numeric or null
     * str throws NumberFormatException, which is logged at debug level and answered false.
     */
    public static boolean isSystemGroup(String str) {
        try {
            int id = Integer.parseInt(str);
            for (int i : SYSTEM_GROUP_IDS) {
                if (id == i) {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            Logger.debug("ModuleTypeHelper", "isSystemGroup err parse " + str);
        }
        return false;
    }

    /**
     * True only for "384" and "16"; a string that does not parse becomes 0 and gives false.
     */
    public static boolean isAppOrSettingId(String str) {
        return isAppOrSetting(parseIntOrDefault(str, 0));
    }

    public static int parseModuleId(String str) {
        return parseIntOrDefault(str, 0);
    }

    public static boolean isAppOrSetting(int i) {
        return i == 384 || i == 16;
    }

    /**
     * Matches the decimal strings of the four ids in MEDIA_AND_FILE_IDS; isMediaType tests the
     * same set as ints.
     */
    public static boolean isMediaOrFileType(String str) {
        return String.valueOf(32).equals(str) || String.valueOf(64).equals(str) || String.valueOf(96).equals(str)
                || String.valueOf(128).equals(str);
    }

    /**
     * Besides 2 and 4 this also accepts 1, 8 and 272, so it is wider than MESSAGE_TYPES.
     */
    public static boolean isMessageType(String str) {
        return String.valueOf(1).equals(str) || String.valueOf(2).equals(str) || String.valueOf(4).equals(str)
                || String.valueOf(272).equals(str) || String.valueOf(8).equals(str);
    }

    /**
     * True for 1, 2, 4, 8, 32, 64 and 272; 96 and 128, though part of MEDIA_AND_FILE_IDS, give
     * false.
     */
    public static boolean isBackupableType(int i) {
        if (i == 1 || i == 2) {
            return true;
        }
        if (i == 4 || i == 8) {
            return true;
        }
        if (i == 32 || i == 64) {
            return true;
        }
        return i == 272;
    }

    public static boolean isMediaType(int i) {
        return i == 96 || i == 32 || i == 128 || i == 64;
    }

    /**
     * Compares each id's decimal string with str, so form matters: "16" matches 16 but "016" or "
     * 16" does not, and a null str matches nothing. The loop stops at the first hit.
     */
    public static boolean containsId(int[] ids, String str) {
        boolean z = false;
        for (int i = 0; i < ids.length; i++) {
            if (String.valueOf(ids[i]).equals(str)) {
                z = true;
                break;
            }
        }
        return z;
    }

    // Loads the installed app's icon (iconRes == 0) or a drawable from the package, falling back to defaultIconRes.
    public static Drawable loadDrawable(Context context, String str, int iconRes, int defaultIconRes) {
        // When context is null or str is empty nothing is tried, not even the default, and null is
        // returned.
        Drawable drawable = null;
        if (context != null && !TextUtils.isEmpty(str)) {
            if (iconRes == 0) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    // An uninstalled package makes getApplicationInfo throw NameNotFoundException;
                    // that is logged and drawable stays null, so the default below is used.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(str, 0);
                    if (applicationInfo != null) {
                        drawable = applicationInfo.loadIcon(packageManager);
                    }
                    drawable = BitmapConverter.convertAdaptiveDrawable(drawable);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.warn("ModuleTypeHelper", "loadDrawable:" + e.toString());
                }
            } else {
                try {
                    // Resolves iconRes against the other package's resources through a context
                    // created for that package; any failure is logged and leaves drawable null.
                    drawable = ContextCompat.getDrawable(context.createPackageContext(str, 2), iconRes);
                } catch (Exception e) {
                    Logger.warn("ModuleTypeHelper", "loadDrawable: e1 =" + e.toString());
                }
            }
            // Fallback shared by both branches whenever the first lookup gave null or failed.
            if (drawable == null) {
                try {
                    drawable = ContextCompat.getDrawable(context, defaultIconRes);
                } catch (Exception e2) {
                    Logger.warn("ModuleTypeHelper", "loadDrawable: e2 =" + e2.toString());
                }
            }
        }
        return drawable;
    }

    // ---- the forms the callers use ----

    /** Module types shown in the system group (832). */
    public static int[] getSystemTypes() {
        return SYSTEM_GROUP_IDS;
    }

    /** The plugin modules, whose data sits in the plugin's own backup folder. */
    public static int[] getPluginModuleTypes() {
        // Returns whatever getModuleIdList returns, so it depends on the same two VersionUtils
        // checks.
        return getModuleIdList();
    }

    /** Folder of a module inside a backup record ("Contact", "Sms", "CallRecord" ...). */
    public static String getTypeFolderName(int i) {
        // Can return null for ids getModuleKey has no case for.
        return getModuleKey(i);
    }

    /**
     * This and getIconRes both take module ids, not the 1 to 11 numbering of getModuleIconRes.
     */
    public static int getLauncherIconRes(int i) {
        return getLauncherAppIconRes(i);
    }

    public static int getIconRes(int i) {
        return getLauncherAppIconRes(i);
    }

    public static int getDefaultIconRes() {
        return getDefaultAppIconRes();
    }

    /**
     * A string that does not parse gives 0.
     */
    public static int parseIdOrZero(String str) {
        return parseModuleId(str);
    }

    public static String getAutoFillTitle(Context context) {
        return getAutoFillPluginName(context);
    }

    /** Input method plugins take their name from their app's label, not from the module table. */
    public static boolean isSpecialModuleId(String str) {
        // Example: "960" gives true, "1530" false.
        return containsId(INPUT_METHOD_IDS, str);
    }
}

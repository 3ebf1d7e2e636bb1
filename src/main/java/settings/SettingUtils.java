/*
 * Restores a set of device settings from a JSON string held in settingContent.
 * restoreSettingsBroadcast parses that string and writes the auto time, auto time zone, 12/24 hour
 * format and status bar icon blacklist values straight to the system settings providers. The
 * remaining values are gathered into a map, and the five draw gesture keys go through
 * putDrawAppName, which falls back to the value the device already holds when the JSON lacks one.
 * buildSettingsContent flattens the map into one string, which is sent as a permission-guarded
 * broadcast to a single package. settingContent must be set before the call and is cleared
 * afterwards.
 */
package settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import app.log.ReflectUtils2;

public class SettingUtils {
    /**
     * Class names are used through ReflectUtils2; the "$Secure" suffix added later names the
     * nested Settings.Secure class.
     */
    private static final String SETTING_CLASS_NAME = "android.provider.Settings";

    private static final String ACTIVITY_MANAGER_CLASS_NAME = "android.app.ActivityManager";

    /**
     * Broadcast action for the flattened settings string; the receiver reads it from the "content"
     * extra.
     */
    private static final String ACTION_RESTORE_SETTINGS = "com.ixlalor.backuprestore.remote.restore";

    /**
     * Passed to sendBroadcast, so only receivers that hold this permission get the settings
     * string.
     */
    private static final String PERMISSION_RESTORE_SETTINGS =
            "oem.backuprestore.remoteservice.RESTORE_SETTINGS";

    /**
     * Set as the intent's package so the broadcast goes to this one package only.
     */
    private static final String REMOTE_SERVICE_PACKAGE_NAME =
            "com.ixlalor.backuprestore.remoteservice";

    private static final String TAG = "SettingUtils";

    // Quick draw start application
    private static final String KEY_OEM_ACC_BLACKSCREEN_GESTURE_O = "oem_acc_blackscreen_gesture_o";

    /**
     * Each gesture key is both the Settings.System name read by the getters and the JSON key
     * looked up in the backup content.
     */
    private static final String KEY_OEM_ACC_BLACKSCREEN_GESTURE_V = "oem_acc_blackscreen_gesture_v";

    private static final String KEY_OEM_ACC_BLACKSCREEN_GESTURE_S = "oem_acc_blackscreen_gesture_s";

    private static final String KEY_OEM_ACC_BLACKSCREEN_GESTURE_M = "oem_acc_blackscreen_gesture_m";

    private static final String KEY_OEM_ACC_BLACKSCREEN_GESTURE_W = "oem_acc_blackscreen_gesture_w";

    /**
     * Input to restoreSettingsBroadcast, which treats null or "" as nothing to restore and resets
     * it to "" after each call.
     */
    public static String settingContent;

    /**
     * get O Draw special struct start application.
     */
    public static String getDrawOStartAppName(Context context) {
        // Settings.System.getString returns null when the key has never been set, so callers must
        // allow a null result.
        String drawOStartApp = Settings.System.getString(context.getContentResolver(),
                KEY_OEM_ACC_BLACKSCREEN_GESTURE_O);
        Logger.info(TAG, "getDrawOStartAppName : " + drawOStartApp);
        return drawOStartApp;
    }

    /**
     * get V Draw special struct start application.
     */
    public static String getDrawVStartAppName(Context context) {
        String drawVStartApp = Settings.System.getString(context.getContentResolver(),
                KEY_OEM_ACC_BLACKSCREEN_GESTURE_V);
        Logger.info(TAG, "getDrawVStartAppName : " + drawVStartApp);
        return drawVStartApp;
    }

    /**
     * get S Draw special struct start application.
     */
    public static String getDrawSStartAppName(Context context) {
        String drawSStartApp = Settings.System.getString(context.getContentResolver(),
                KEY_OEM_ACC_BLACKSCREEN_GESTURE_S);
        Logger.info(TAG, "getDrawSStartAppName : " + drawSStartApp);
        return drawSStartApp;
    }

    /**
     * get M Draw special struct start application.
     */
    public static String getDrawMStartAppName(Context context) {
        String drawMStartApp = Settings.System.getString(context.getContentResolver(),
                KEY_OEM_ACC_BLACKSCREEN_GESTURE_M);
        Logger.info(TAG, "getDrawMStartAppName : " + drawMStartApp);
        return drawMStartApp;
    }

    /**
     * get W Draw special struct start application.
     */
    public static String getDrawWStartAppName(Context context) {
        String drawWStartApp = Settings.System.getString(context.getContentResolver(),
                KEY_OEM_ACC_BLACKSCREEN_GESTURE_W);
        Logger.info(TAG, "getDrawWStartAppName : " + drawWStartApp);
        return drawWStartApp;
    }

    /**
     * Joins the map entries as key##value, separated by @@.
     */
    public static String buildSettingsContent(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        String content;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            stringBuilder.append(key).append("##").append(value).append("@@");
        }
        content = stringBuilder.toString();
        // Every entry ends with "@@", so cutting at the last "@@" drops only the trailing
        // separator; e.g. {a=1, b=2} builds "a##1@@b##2@@" and returns "a##1@@b##2", while an
        // empty map returns "". HashMap iteration order decides the entry order.
        return TextUtils.isEmpty(content) ? "" : content.substring(0,
                content.lastIndexOf("@@"));
    }

    /**
     * put draw value in map
     */
    public static void putDrawAppName(Context context, JSONObject json, String key,
            Map<String, String> restoreValues) {
        try {
            // throws JSONException when the key is absent
            json.get(key);
            // Reached only when the key exists, so the JSON value wins over the device's current
            // setting.
            String drawAppName = json.getString(key);
            Logger.info(TAG, "drawAppName : " + drawAppName);
            restoreValues.put(key, drawAppName);
        } catch (JSONException e) {
            Logger.info(TAG, "DrawAppNameWhenValueIsNull: " + getDefaultDrawAppName(
                    context, key) + ",key: " + key);
            // The fallback is added only when the device holds a value, so a gesture missing from
            // both the JSON and the device is left out of the map rather than stored as null.
            if (getDefaultDrawAppName(context, key) != null) {
                restoreValues.put(key,
                        Objects.requireNonNull(getDefaultDrawAppName(context, key)));
            }
            // Logged at warn even on the normal fallback path, since a missing key is reported
            // through the same JSONException.
            Logger.warn(TAG, "putDrawAppName, exception: " + e);
        }
    }

    /**
     * Reads the start application currently set for the given draw gesture key, or null.
     */
    public static String getDefaultDrawAppName(Context context, String key) {
        try {
            // Starts outside the range 0 to 4, so a key that matches no case falls to the default
            // branch of the second switch and the method returns null.
            char value = 65535;
            // A null key makes the String switch throw NullPointerException, which the catch below
            // logs before returning null.
            switch (key) {
                case KEY_OEM_ACC_BLACKSCREEN_GESTURE_M:
                    value = 3;
                    break;
                case KEY_OEM_ACC_BLACKSCREEN_GESTURE_O:
                    value = 0;
                    break;
                case KEY_OEM_ACC_BLACKSCREEN_GESTURE_S:
                    value = 2;
                    break;
                case KEY_OEM_ACC_BLACKSCREEN_GESTURE_V:
                    value = 1;
                    break;
                case KEY_OEM_ACC_BLACKSCREEN_GESTURE_W:
                    value = 4;
                    break;
                default:
                    break;
            }
            // The second switch maps the index back to its getter, e.g. the M key sets 3, which
            // calls getDrawMStartAppName.
            switch (value) {
                case 0:
                    return getDrawOStartAppName(context);
                case 1:
                    return getDrawVStartAppName(context);
                case 2:
                    return getDrawSStartAppName(context);
                case 3:
                    return getDrawMStartAppName(context);
                case 4:
                    return getDrawWStartAppName(context);
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "setDrawAppNameWhenValueIsNull, exception: " + e);
        }
        return null;
    }

    /**
     * Restore blacklist settings to SettingsProvider.
     */
    public static void setStatusBarIconBlacklist(Context mContext, String blacklist) {
        ContentResolver cr = mContext.getContentResolver();
        // ActivityManager.getCurrentUser is called reflectively with a null target, as a static
        // method; its result is cast to Integer and unboxed.
        int currentUser = (Integer) ReflectUtils2.invokeMethodWithNoParams(null,
                ACTIVITY_MANAGER_CLASS_NAME, "getCurrentUser");
        // Writes "icon_blacklist" into Settings.Secure for the user id just read, through the
        // four-argument putStringForUser overload.
        ReflectUtils2.invokeMethodWithParams(null, SETTING_CLASS_NAME + "$Secure",
                "putStringForUser", new Class[]{ContentResolver.class, String.class,
                        String.class, Integer.TYPE}, new Object[]{cr, "icon_blacklist", blacklist,
                        currentUser});

        Logger.info(TAG, "setStatusBarIconBlacklist currentUser = " + currentUser
                + ", blacklist = " + blacklist);
    }

    /**
     * Restore auto time settings to Settings.Global
     */
    public static void setAutoTime(Context mContext, int value) {
        // Writing Settings.Global needs a platform permission; a SecurityException here is not a
        // JSONException, so it escapes restoreSettingsBroadcast, though its finally block still
        // clears settingContent.
        Settings.Global.putInt(mContext.getContentResolver(), "auto_time", value);
    }

    /**
     * Restore auto get time zone switch to Settings.Global
     */
    public static void setAutoGetTimeZoneSwitchStatus(Context mContext, int value) {
        Settings.Global.putInt(mContext.getContentResolver(), "auto_time_zone", value);
        Logger.info(TAG, "setAutoGetTimeZoneSwitchStatus : " + value);
    }

    /**
     * Restore 24 hour format settings to Settings.System
     */
    public static void set24HourFormat(Context mContext, String value) {
        Settings.System.putString(mContext.getContentResolver(), Settings.System.TIME_12_24, value);
        Logger.info(TAG, "set24HourFormat : " + value);
    }

    /**
     * Restore Settings from json stored string.
     */
    public static void restoreSettingsBroadcast(Context mContext) {
        // Guards both null and "", so a second call after a completed restore returns here.
        if (TextUtils.isEmpty(settingContent)) {
            Logger.warn(TAG, "restoreSettingsBroadcast settingContent is empty");
            return;
        }
        // Values are applied in order; a JSONException part way through, such as getInt on a
        // non-numeric value, stops the rest and skips the broadcast, but settings already written
        // stay written.
        try {
            Map<String, String> restoreValues = new HashMap<>();
            JSONObject json = new JSONObject(settingContent);
            // Ints are stored as decimal strings because the map and the broadcast content carry
            // only strings.
            if (json.has("status_bar_battery_style")) {
                restoreValues.put("status_bar_battery_style",
                        Integer.toString(json.getInt("status_bar_battery_style")));
            }
            if (json.has(Settings.Global.AUTO_TIME)) {
                setAutoTime(mContext, json.getInt(Settings.Global.AUTO_TIME));
            }
            if (json.has(Settings.Global.AUTO_TIME_ZONE)) {
                setAutoGetTimeZoneSwitchStatus(mContext, json.getInt(Settings.Global.AUTO_TIME_ZONE));
            }
            if (json.has(Settings.System.TIME_12_24)) {
                set24HourFormat(mContext, json.getString(Settings.System.TIME_12_24));
            }
            if (json.has("oem_font_mode")) {
                restoreValues.put("oem_font_mode", Integer.toString(
                        json.getInt("oem_font_mode")));
            }
            if (json.has("oem_black_mode")) {
                restoreValues.put("oem_black_mode",
                        json.getString("oem_black_mode"));
            }
            if (json.has("op_customization_theme_style")) {
                restoreValues.put("op_customization_theme_style",
                        json.getString("op_customization_theme_style"));
            }
            if (json.has("icon_blacklist")) {
                setStatusBarIconBlacklist(mContext,
                        json.getString("icon_blacklist"));
            }
            // Repeats the put above with the same key, so the map entry is simply overwritten with
            // the same value.
            if (json.has("status_bar_battery_style")) {
                int value = json.getInt("status_bar_battery_style");
                Logger.info(TAG, "value : " + value);
                restoreValues.put("status_bar_battery_style",
                        Integer.toString(value));
            }
            if (json.has("oem_acc_sensor_rotate_silent")) {
                int rotateSilentValue = json.getInt("oem_acc_sensor_rotate_silent");
                Logger.info(TAG, "rotateSilentValue : " + rotateSilentValue);
                restoreValues.put("oem_acc_sensor_rotate_silent",
                        Integer.toString(rotateSilentValue));
            }
            if (json.has("oem_acc_sensor_three_finger")) {
                int threeSwipeScreenShotValue = json.getInt("oem_acc_sensor_three_finger");
                Logger.info(TAG, "threeSwipeScreenShotValue : " + threeSwipeScreenShotValue);
                restoreValues.put("oem_acc_sensor_three_finger",
                        Integer.toString(threeSwipeScreenShotValue));
            }
            if (json.has("oem_acc_blackscreen_gestrue_enable")) {
                int blackGestureValue = json.getInt("oem_acc_blackscreen_gestrue_enable");
                Logger.info(TAG, "blackGestureValue : " + blackGestureValue);
                restoreValues.put("oem_acc_blackscreen_gestrue_enable",
                        Integer.toString(blackGestureValue));
            }
            if (json.has("op_fingerprint_long_press_camera_shot")) {
                int longPressCameraValue = json.getInt("op_fingerprint_long_press_camera_shot");
                Logger.info(TAG, "longPressCameraValue : " + longPressCameraValue);
                restoreValues.put("op_fingerprint_long_press_camera_shot",
                        Integer.toString(longPressCameraValue));
            }
            // The five gesture calls run after the other keys and fill the same map, each adding
            // either the JSON value or the device's current one.
            putDrawAppName(mContext, json, KEY_OEM_ACC_BLACKSCREEN_GESTURE_O, restoreValues);
            putDrawAppName(mContext, json, KEY_OEM_ACC_BLACKSCREEN_GESTURE_V, restoreValues);
            putDrawAppName(mContext, json, KEY_OEM_ACC_BLACKSCREEN_GESTURE_S, restoreValues);
            putDrawAppName(mContext, json, KEY_OEM_ACC_BLACKSCREEN_GESTURE_M, restoreValues);
            putDrawAppName(mContext, json, KEY_OEM_ACC_BLACKSCREEN_GESTURE_W, restoreValues);
            // Sent even when the map is empty, in which case the content extra is "".
            String content = buildSettingsContent(restoreValues);
            Intent intent = new Intent(ACTION_RESTORE_SETTINGS);
            intent.putExtra("content", content);
            intent.setPackage(REMOTE_SERVICE_PACKAGE_NAME);
            mContext.sendBroadcast(intent, PERMISSION_RESTORE_SETTINGS);
        } catch (JSONException e) {
            Logger.warn(TAG, "restoreSettingsBroadcast, exception: " + e);
        } finally {
            // Cleared in finally so each stored content is consumed once, whether parsing
            // succeeded or failed.
            settingContent = "";
        }
    }
}

/*
 * Keeps, in one private SharedPreferences store, what a receiving device needs to resume an
 * interrupted restore: the backup folder, each plugin type with its data folder, each app package
 * with its label, a send-complete flag and the paired version. The per-item keys are a fixed
 * prefix plus the type or package name, so the add and remove methods work on one entry each.
 * getReceiveRestoreData reads the whole store and keeps only entries whose files still exist.
 * buildContinueRestoreIntent packs that result into extras for ContinueRestoreProgressActivity,
 * and resume data is offered only after setSendComplete(true); otherwise the read wipes the store.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.Logger;

import com.oplus.backuprestore.activity.restore.ContinueRestoreProgressActivity;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.foundation.utils.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 接收端还原数据断点续传工具类
 */
public class MelsaRenReceiveBreakRestoreUtils {
    private static final String TAG = "MelsaRenReceiveBreakRestoreUtils";
    private static final String RESTORE_PREF_NAME = "phone_clone_receive_restore_pref";
    private static final String RESTORE_PREF_PATH_KEY = "phone_clone_receive_restore_path";
    /**
     * The plugin type is appended, e.g. type 1 gives phone_clone_receive_restore_plugin_type_1,
     * and the value is that type's data folder.
     */
    private static final String RESTORE_PREF_TYPE_KEY = "phone_clone_receive_restore_plugin_type_";
    /**
     * The package name is appended, and the value is the app label.
     */
    private static final String RESTORE_PREF_APP_KEY = "phone_clone_receive_restore_app_";
    private static final String RESTORE_PREF_SEND_COMPLETE_KEY = "phone_clone_receive_restore_send_complete";
    private static final String RESTORE_PREF_PAIRED_VERSION_KEY = "phone_clone_receive_restore_paired_version";

    public static void setRestorePath(Context context, String restorePath) {
        Logger.d(TAG, "setRestorePath path:" + restorePath);
        // A path under the public backup root is rewritten to the same relative path under the
        // internal backup root before storing.
        if (!TextUtils.isEmpty(restorePath) && restorePath.startsWith(PathConstants.INSTANCE.getInternalPublicBackupPathValue())) {
            restorePath = restorePath.replaceFirst(PathConstants.INSTANCE.getInternalPublicBackupPathValue(), PathConstants.INSTANCE.getInternalBackupPathValue());
            Logger.d(TAG, "setRestorePath repath:" + restorePath);
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(RESTORE_PREF_PATH_KEY, restorePath);
        editor.apply();
    }

    public static void addRestorePluginType(Context context, String modulePluginType, String path) {
        Logger.d(TAG, "addRestorePluginType pluginType:" + modulePluginType + ",path =" + path);
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Adding a type again overwrites its path; the folder must still exist and be listable
        // when read back for the type to be resumed.
        editor.putString(RESTORE_PREF_TYPE_KEY + modulePluginType, path);
        editor.apply();
    }

    public static void removeRestorePluginType(Context context, String modulePluginType) {
        Logger.a(TAG, "removeRestorePluginType pluginType:" + modulePluginType);
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(RESTORE_PREF_TYPE_KEY + modulePluginType);
        editor.apply();
    }

    public static void addRestoreApp(Context context, String packageName, String label) {
        Logger.d(TAG, "addRestoreApp packageName:" + packageName + ",labelName:" + label);
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(RESTORE_PREF_APP_KEY + packageName, label);
        editor.apply();
    }

    public static void removeRestoreApp(Context context, String packageName) {
        Logger.d(TAG, "removeRestoreApp path:" + packageName);
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(RESTORE_PREF_APP_KEY + packageName);
        editor.apply();
    }

    public static void setSendComplete(Context context, boolean complete) {
        Logger.a(TAG, "setSendComplete =:" + complete);
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RESTORE_PREF_SEND_COMPLETE_KEY, complete);
        editor.apply();
    }

    public static void setRestorePairedVersion(Context context, Version pairedVersion) {
        Logger.d(TAG, "setRestorePairedVersion pairedVersion:" + pairedVersion);
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // pairedVersion must be non-null; its serialized string is stored and later returned
        // unparsed.
        editor.putString(RESTORE_PREF_PAIRED_VERSION_KEY, pairedVersion.serialize());
        editor.apply();
    }

    public static void clearRestoreData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key, including the send-complete flag and the restore path.
        editor.clear();
        editor.apply();
    }

    public static Intent buildContinueRestoreIntent(Context context) {
        // Returns null when nothing can be resumed; otherwise the lists go in a bundle under
        // break_restore_data, with the folder name as its own extra.
        ReceiveRestoreData data = getReceiveRestoreData(context);
        if (data != null) {
            String path = data.getFolderName();
            ArrayList<String> types = data.getTypes();
            ArrayList<String> packages = data.getPackages();
            ArrayList<String> labels = data.getLabels();
            ArrayList<String> apkPaths = data.getApkPaths();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selected_type", types);
            bundle.putStringArrayList("selected_app_packages", packages);
            bundle.putStringArrayList("selected_app_label", labels);
            bundle.putStringArrayList("selected_apk_path", apkPaths);
            bundle.putString("paired_version", data.getPairedVersion());
            Intent intent = new Intent(context, ContinueRestoreProgressActivity.class);
            intent.putExtra("break_restore_data", bundle);
            intent.putExtra("folderName", path);
            return intent;
        }
        return null;
    }

    public static ReceiveRestoreData getReceiveRestoreData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESTORE_PREF_NAME, Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        String path = "";
        String pairedVersion = "";
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> packages = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        final ArrayList<String> apkPaths = new ArrayList<>();
        // Without a completed send the store is cleared and path stays empty, so the method
        // returns null.
        boolean sendComplete = sharedPreferences.getBoolean(RESTORE_PREF_SEND_COMPLETE_KEY, false);
        Logger.a(TAG, "getReceiveRestoreData sendComplete:" + sendComplete);
        if (!sendComplete) {
            clearRestoreData(context);
        } else {
            // Keys are tested by substring in this order: plugin type prefix, app prefix, restore
            // path key, paired version key.
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                if (key.contains(RESTORE_PREF_TYPE_KEY)) {
                    String tag = key.replace(RESTORE_PREF_TYPE_KEY, "");
                    if (isBackUpFileExist((String) entry.getValue())) {
                        types.add(tag);
                        Logger.a(TAG, "getReceiveRestoreData item types:" + tag);
                    }
                } else if (key.contains(RESTORE_PREF_APP_KEY)) {
                    String tag = key.replace(RESTORE_PREF_APP_KEY, "");
                    String label = (String) entry.getValue();
                    // The APK location comes from the package name, e.g. a.b gives the app path
                    // plus /a.b.apk, passed through SessionWriteUtils.migrateApkSavePath.
                    // packages, labels and apkPaths grow together, so equal indexes describe one
                    // app.
                    String path1 = SessionWriteUtils.migrateApkSavePath(PathConstants.INSTANCE.getInternalMelsaRenAppPathValue() + File.separator + tag + ".apk");
                    // 检查apk文件是否存在, 存在则为断点信息
                    if (isApkFileExist(path1)) {
                        packages.add(tag);
                        labels.add(label);
                        apkPaths.add(path1);
                        Logger.d(TAG, "getReceiveRestoreData item packageName:" + tag + ",label =" + label);
                    }
                } else if (key.contains(RESTORE_PREF_PATH_KEY)) {
                    path = (String) entry.getValue();
                    Logger.d(TAG, "getReceiveRestoreData restorePath:" + path);
                } else if (key.contains(RESTORE_PREF_PAIRED_VERSION_KEY)) {
                    pairedVersion = (String) entry.getValue();
                }
            }
        }
        // Any resumable app appends type 16 after the plugin types, e.g. types [1] plus one app
        // give [1, 16].
        if (!packages.isEmpty()) {
            types.add(String.valueOf(16));
        }
        // Both a restore path and at least one type are required; otherwise null.
        if (TextUtils.isEmpty(path) || types.isEmpty()) {
            return null;
        }
        return new ReceiveRestoreData(path, types, packages, labels, apkPaths, pairedVersion);
    }

    /**
     * True only for a non-empty path naming an existing directory whose listFiles call returns
     * non-null; an empty directory still counts.
     */
    public static boolean isBackUpFileExist(String path) {
        boolean exist = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isDirectory() && file.listFiles() != null) {
                exist = true;
            }
        }
        Logger.d(TAG, "isBackUpFileExist path:" + path + ",result =" + exist);
        return exist;
    }

    /**
     * Any existing file or directory at the path counts; size and content are not checked.
     */
    public static boolean isApkFileExist(String path) {
        boolean exist = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                exist = true;
            }
        }
        Logger.d(TAG, "isApkFileExist path:" + path + ",result =" + exist);
        return exist;
    }
}

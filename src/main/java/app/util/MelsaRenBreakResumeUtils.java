/*
 * Keeps the state needed to resume an interrupted phone-clone transfer and to show how much of it
 * is left. initAllBreakResumeData stores pending plugin types and app packages as false-valued
 * keys in the main preferences file, and initTransferAppDataList stores app-data packages in a
 * separate file. Each key is removed as its item completes, so getBreakResumeData rebuilds the
 * pending lists from whatever keys remain. Static in-memory maps hold per-item sizes (filled by
 * initAllDataList) and the size and count already sent per media type (loaded from the database by
 * initSentSizeAndCount). getResumeDataSize combines these maps with the pending lists to estimate
 * the remaining bytes. The maps live for the process and are reset by clearSentSizeAndCount.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.VisibleForTesting;

import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.model.GroupItem;
import com.oplus.melsaren.db.MelsaRenDatabase;
import com.oplus.melsaren.file.scan.FileScannerManager;
import com.oplus.melsaren.file.scan.fileloader.MediaFileScanResult;
import com.realme.backuprestore.R;

import app.backup.util2.ModuleTypeHelper;
import app.database.SentEntityDao;
import app.log.Logger;
import app.log.SizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MelsaRenBreakResumeUtils {
    private static final String TAG = "MelsaRenBreakResumeUtils";

    private static final String MAIN_PREF_NAME_BREAK_RESUME = "phone_clone_break_resume_pref";
    private static final String PREF_NAME_BREAK_RESUME_PICTURE = "picture_break_resume_pref";
    private static final String PREF_NAME_BREAK_RESUME_AUDIO = "audio_break_resume_pref";
    private static final String PREF_NAME_BREAK_RESUME_VIDEO = "video_break_resume_pref";
    private static final String PREF_NAME_BREAK_RESUME_DOCUMENT = "document_break_resume_pref";
    private static final String PREF_NAME_GROUP_DATA_LIST = "app_data_list_break_resume_pref";

    /**
     * Lists every preference file that clearAllBreakResumeData wipes; a new file has to be added
     * here as well to be cleared.
     */
    public static final String[] breakResumePrefNames = {MAIN_PREF_NAME_BREAK_RESUME, PREF_NAME_BREAK_RESUME_PICTURE,
            PREF_NAME_BREAK_RESUME_AUDIO, PREF_NAME_BREAK_RESUME_VIDEO, PREF_NAME_BREAK_RESUME_DOCUMENT, PREF_NAME_GROUP_DATA_LIST};

    /**
     * Keyed by media type id; getSentSize and getSentCount return 0 for ids never loaded.
     */
    public static final Map<Integer, Long> alreadySentSize = new HashMap<>();
    public static final Map<Integer, Integer> alreadySentCount = new HashMap<>();

    /**
     * Keys are plugin type ids, package names, and package names with an _appData suffix, as
     * written by initAllDataList.
     */
    public static Map<String, Long> dataSizeMap = new ConcurrentHashMap<>();

    public static void clearAllBreakResumeData(Context context) {
        Logger.info(TAG, "clearAllBreakResumeData ");
        for (String spName : breakResumePrefNames) {
            SharedPreferences pre = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.clear();
            // apply writes to disk asynchronously, but the in-memory preferences are emptied at
            // once, so later reads in this process see empty files.
            editor.apply();
        }
    }

    public static void clearMainResumeData(Context context) {
        Logger.info(TAG, "clearMainBreakResumeData ");
        SharedPreferences pre = context.getSharedPreferences(MAIN_PREF_NAME_BREAK_RESUME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Leaves the preference files alone and resets only the process-wide maps.
     */
    public static void clearSentSizeAndCount() {
        Logger.info(TAG, "clearSentSizeAndCount start");
        alreadySentSize.clear();
        alreadySentCount.clear();
        dataSizeMap.clear();
    }

    public static MelsaRenBreakResumeData getBreakResumeData(Context context) {
        // main
        SharedPreferences pref = context.getSharedPreferences(MAIN_PREF_NAME_BREAK_RESUME, Context.MODE_PRIVATE);
        // Example: keys phone_clone_break_resume_plugin_type_12 and
        // phone_clone_break_resume_app_a.b yield types [12] and packages [a.b]; only whether a key
        // is present matters, not its stored boolean.
        Map<String, ?> map = pref.getAll();
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> packages = new ArrayList<>();
        ArrayList<String> groupPackages = new ArrayList<>();
        // Defaults used when the matching key is absent: start time 0, null imei, and third-party
        // app data not allowed.
        long startTime = 0L;
        String imei = null;
        boolean isThirdAppDataAllowed = false;
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.contains("phone_clone_break_resume_plugin_type_")) {
                String type = key.replace("phone_clone_break_resume_plugin_type_", "");
                types.add(type);
                Logger.info(TAG, "getBreakResumeData item plugin types:" + type);
            } else if (key.contains("phone_clone_break_resume_app_")) {
                String packageName = key.replace("phone_clone_break_resume_app_", "");
                packages.add(packageName);
                Logger.d(TAG, "getBreakResumeData item apptypes, packageName:" + packageName);
            } else if (key.equals("phone_clone_break_resume_imei_")) {
                imei = (String) entry.getValue();
            } else if (key.equals("phone_clone_break_resume_start_time_")) {
                startTime = (Long) entry.getValue();
            } else if (key.equals("phone_clone_break_resume_third_app_data_allow")) {
                isThirdAppDataAllowed = (Boolean) entry.getValue();
            }
        }

        // This read can also write, because it may drop the gallery type and delete its key from
        // the main preferences.
        removeGalleryWithoutDependency(context, types);

        // group
        SharedPreferences groupPref = context.getSharedPreferences(PREF_NAME_GROUP_DATA_LIST, Context.MODE_PRIVATE);
        Map<String, ?> groupMap = groupPref.getAll();
        for (Map.Entry<String, ?> groupEntry : groupMap.entrySet()) {
            String groupKey = groupEntry.getKey();
            if (groupKey.contains("phone_clone_break_resume_transfer_app_data_")) {
                String groupPackage = groupKey.replace("phone_clone_break_resume_transfer_app_data_", "");
                groupPackages.add(groupPackage);
            }
        }

        return new MelsaRenBreakResumeData(startTime, imei, types, packages, groupPackages, isThirdAppDataAllowed);
    }

    /**
     * Drops the gallery type (850) when no media or file type is left to resume,
     * and marks it as done in the main preferences.
     */
    public static void removeGalleryWithoutDependency(Context context, ArrayList<String> types) {
        // Example: with types [850, t], where ModuleTypeHelper does not count t as a media or file
        // type, 850 is removed from the list and its key deleted; if t were a media type, nothing
        // changes.
        if (!types.isEmpty() && types.contains(String.valueOf(850))) {
            boolean result = true;
            for (String type : types) {
                if (ModuleTypeHelper.isMediaOrFileType(type)) {
                    result = false;
                    break;
                }
            }
            if (result) {
                Logger.info(TAG, "removeGalleryWithoutDependency");
                types.remove(String.valueOf(850));
                MelsaRenBreakResumeUtils.succeedPluginType(context, String.valueOf(850));
            }
        }
    }


    public static String getBreakResumeSizeString(Context context) {
        SharedPreferences mainPref = context.getSharedPreferences(MAIN_PREF_NAME_BREAK_RESUME, Context.MODE_PRIVATE);
        MelsaRenBreakResumeData resumeData = getBreakResumeData(context);
        // No method shown writes this key, and a missing key reads as 0.
        long totalSize = mainPref.getLong("phone_clone_break_resume_total_data_size", 0);
        // The remaining size depends on dataSizeMap, so initAllDataList, and initSentSizeAndCount
        // for sent media, need to have run in this process for a meaningful figure.
        long remainSize = getResumeDataSize(resumeData, dataSizeMap);
        Logger.info(TAG, "getBreakResumeSizeString: totalSize = " + totalSize + ", remainSize = " + remainSize);
        String remainSizeString = SizeFormatter.formatSizeDefault(context, remainSize);
        // The ratio divides the package's apk and _appData entries in dataSizeMap by totalSize;
        // e.g. 950 of 1000 gives 0.95, which selects the remaining-only message.
        if (resumeData.getPackages().contains("com.tencent.mm") && dataSizeMap.containsKey("com.tencent.mm")) {
            float percent = (float) (dataSizeMap.get("com.tencent.mm") + dataSizeMap.get("com.tencent.mm" + "_appData")) / totalSize;
            Logger.info(TAG, "wechatPercent = " + percent);
            if (percent > 0.9F) {
                // 微信占比大于0.9, 则只返回称为${remainSize}
                return context.getString(R.string.old_phone_transfer_only_remain_info, remainSizeString);
            }
        }
        // Example: total 1000 and remaining 400 give the break message with 600 sent and 400 left;
        // a remaining size of 1000 or more gives only the remaining message.
        if (totalSize <= remainSize) {
            return context.getString(R.string.old_phone_transfer_only_remain_info, remainSizeString);
        } else {
            return context.getString(R.string.old_phone_transfer_break_info, SizeFormatter.formatSizeDefault(context, totalSize - remainSize), remainSizeString);
        }
    }

    @VisibleForTesting
    public static long getResumeDataSize(MelsaRenBreakResumeData breakResumeData, Map<String, Long> map) {
        // The scan result is consulted only for app-data packages, to find media that sits inside
        // an app's folder.
        MediaFileScanResult fileResult = FileScannerManager.getInstance().getMediaFileScanResult();
        long totalSize = 0;
        long audioSize = 0;
        long musicSize = 0;
        // Only pending types with a recorded size contribute; a type missing from map adds
        // nothing.
        for (String key : breakResumeData.getTypes()) {
            if (map.containsKey(key)) {
                Logger.d(TAG, "getResumeDataSize: " + key + " : size : " + map.get(key));
                totalSize += map.get(key);
                if (String.valueOf(1040).equals(key)) {
                    audioSize = map.get(key);
                }
                if (String.valueOf(64).equals(key)) {
                    musicSize = map.get(key);
                }
            }
        }
        // When both the audioSize and musicSize types are pending, the smaller of the two is
        // subtracted once; e.g. 500 and 300 sum to 800, which drops to 500.
        if (audioSize > 0 && musicSize > 0) {
            totalSize -= Math.min(audioSize, musicSize);
            if (audioSize > musicSize) {
                Logger.e(TAG, "getPreviewTimeAndSize music size error ms=$audioSize");
            }
        }
        // For each pending media or file type, the bytes already sent are taken off; if
        // alreadySentSize was never loaded, getSentSize yields 0 and nothing is subtracted.
        for (int id : ModuleTypeHelper.MEDIA_AND_FILE_IDS) {
            if (breakResumeData.getTypes().contains(String.valueOf(id))) {
                totalSize -= getSentSize(id);
            }
        }
        // Each pending app adds its apk size, stored under the bare package name.
        for (String key : breakResumeData.getPackages()) {
            if (map.containsKey(key)) {
                long lastPkgSize = map.get(key);
                Logger.d(TAG, "getResumeDataSize: " + key + " : apk size : " + lastPkgSize);
                totalSize += lastPkgSize;
            }
        }
        // Each app-data package adds the size stored under its name plus _appData, then subtracts,
        // for each pending media type, the media the scan found inside that app's folder.
        for (String transferAppDataStr : breakResumeData.getTransferAppDataPackages()) {
            if (map.containsKey(transferAppDataStr + "_appData")) {
                long lastAppDataSize = map.get(transferAppDataStr + "_appData");
                Logger.d(TAG, "getResumeDataSize: " + transferAppDataStr + " : app data size : " + lastAppDataSize);
                totalSize += lastAppDataSize;
                for (int id : ModuleTypeHelper.MEDIA_AND_FILE_IDS) {
                    if (breakResumeData.getTypes().contains(String.valueOf(id))) {
                        // 多媒体文件断点续传这里获取存放在 AppData 文件夹下的总大小
                        long lastMediaSize = fileResult.getMediaSizeInAppFolder(String.valueOf(id), transferAppDataStr);
                        Logger.d(TAG, "getResumeDataSize: " + transferAppDataStr + " : fix media size : " + lastMediaSize + ", type : " + id);
                        //多媒体文件断点续传需要减掉 AppData 文件夹下的重复的大小
                        totalSize -= lastMediaSize;
                    }
                }

            }
        }
        return totalSize ;
    }

    /**
     * The null check lets an id that was never loaded read as 0 instead of failing on unboxing.
     */
    public static long getSentSize(int id) {
        Long sentSize = alreadySentSize.get(id);
        if (sentSize == null) {
            return 0;
        }
        return sentSize;
    }

    /**
     * Same null guard as getSentSize, for counts.
     */
    public static int getSentCount(int id) {
        Integer sentCount = alreadySentCount.get(id);
        if (sentCount == null) {
            return 0;
        }
        return sentCount;
    }

    public static void initAllBreakResumeData(Context context, String imei, ArrayList<Integer> needTransferList,
                                              ArrayList<String> needTransferApps, boolean isThirdAppDataAllowed) {
        // Clearing first drops keys left by an earlier session, so afterwards only the lists given
        // here are pending; the app-data file is not touched.
        clearMainResumeData(context);
        Logger.info(TAG, "initAllBreakResumeData");
        SharedPreferences mainPref = context.getSharedPreferences(MAIN_PREF_NAME_BREAK_RESUME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mainEditor = mainPref.edit();

        mainEditor.putString("phone_clone_break_resume_imei_", imei);
        mainEditor.putBoolean("phone_clone_break_resume_third_app_data_allow", isThirdAppDataAllowed);
        // getBreakResumeData reads this value back as a Long.
        mainEditor.putLong("phone_clone_break_resume_start_time_", System.currentTimeMillis());
        for (Integer type : needTransferList) {
            // false marks a type as pending; succeedPluginType deletes the key when the type
            // completes.
            mainEditor.putBoolean("phone_clone_break_resume_plugin_type_" + type, false);
        }

        // A null app list just leaves no apps pending, whereas needTransferList has to be non-null
        // because it is iterated directly.
        if (needTransferApps != null) {
            for (String pkg : needTransferApps) {
                mainEditor.putBoolean("phone_clone_break_resume_app_" + pkg, false);
            }
        }
        mainEditor.apply();
    }

    public static void initAllDataList(ArrayList<GroupItem> dataList) {
        Logger.info(TAG, "initAllDataList");
        for (GroupItem groupItem : dataList) {
            // A later item with the same id or package overwrites an earlier one.
            for (DataItem item : groupItem.dataItems) {
                if (String.valueOf(16).equals(item.id)) {
                    // 应用, 大小需要包括apk和data, apk => size, data => duration
                    dataSizeMap.put(item.packageName, item.size);
                    dataSizeMap.put(item.packageName + "_appData", item.duration);
                } else {
                    // For non-app items the id is the key and createdTime holds the size, which
                    // getResumeDataSize adds as bytes.
                    dataSizeMap.put(item.id, item.createdTime);
                }
            }
        }
    }

    public static void initSentSizeAndCount(Context context) {
        Logger.info(TAG, "initSentSizeAndCount start");
        SentEntityDao dao = MelsaRenDatabase.Companion.getDatabase().getSentEntityDao();
        // Only these four type ids are loaded; any other id reads as 0 from getSentSize and
        // getSentCount.
        alreadySentSize.put(32, dao.sumFileSize(32));
        alreadySentSize.put(64, dao.sumFileSize(64));
        alreadySentSize.put(96, dao.sumFileSize(96));
        alreadySentSize.put(128, dao.sumFileSize(128));
        Logger.info(TAG, "initAlreadySentSize sAlreadySentSize=" + alreadySentSize);
        alreadySentCount.put(32, dao.countByType(32));
        alreadySentCount.put(64, dao.countByType(64));
        alreadySentCount.put(96, dao.countByType(96));
        alreadySentCount.put(128, dao.countByType(128));
        Logger.info(TAG, "initAlreadySentSize sAlreadySentCount=" + alreadySentCount);
    }

    public static void initTransferAppDataList(Context context, ArrayList<String> appList) {
        SharedPreferences appDataListPref = context.getSharedPreferences(PREF_NAME_GROUP_DATA_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appDataListPref.edit();
        // An editor's clear() takes effect before its puts regardless of call order, so the file
        // ends up holding exactly this list.
        editor.clear();
        if (appList != null) {
            for (String pkg : appList) {
                editor.putBoolean("phone_clone_break_resume_transfer_app_data_" + pkg, false);
            }
        }

        editor.apply();
    }

    /**
     * Removing the key, rather than setting it to true, is what drops the app from the pending
     * list built by getBreakResumeData.
     */
    public static void succeedApp(Context context, String appPackageName) {
        Logger.d(TAG, "succeedApp appPackageName:" + appPackageName);
        SharedPreferences pref = context.getSharedPreferences(MAIN_PREF_NAME_BREAK_RESUME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("phone_clone_break_resume_app_" + appPackageName);
        editor.apply();
    }


    /**
     * Same removal scheme for plugin types; removeGalleryWithoutDependency also calls this for the
     * gallery type.
     */
    public static void succeedPluginType(Context context, String typeName) {
        Logger.info(TAG, "succeedPluginType pluginType:" + typeName);
        SharedPreferences pref = context.getSharedPreferences(MAIN_PREF_NAME_BREAK_RESUME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("phone_clone_break_resume_plugin_type_" + typeName);
        editor.apply();
    }


    /** Forgets the interrupted transfer, so the next one starts anew. */
    public static void clearBreakResumeState(Context context) {
        // Wipes all six preference files but leaves the in-memory size maps, which
        // clearSentSizeAndCount resets.
        clearAllBreakResumeData(context);
    }
}

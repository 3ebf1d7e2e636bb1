/*
 * Static helpers used around a phone clone transfer: they place .nomedia markers in subfolders of
 * the MicroMsg directories on primary storage and under /storage/ace-999, then ask the media
 * scanner to rescan. They also clear the app's cache and tar staging directories while sparing
 * files still needed, resolve per-user storage roots, read battery state, Base64-encode and decode
 * strings, spot error-code packets, and keep a few boolean flags in SharedPreferences.
 * createWxNoMediaIfNeed drives the marker flow: createWxNoMedia calls createNoMedia for each
 * matching folder, and notifyWxNoMedia runs only when a new marker was created.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import app.clone.filter.DebugFlags;
import app.log.FileUtils2;
import app.log.Logger;
import app.transfer.protocol.Packet;
import app.transfer.protocol.PacketCommand;

import com.oplus.backuprestore.compat.app.ActivityManagerCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.feature.FeatureCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.backuprestore.utils.MultiUserUtils;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.foundation.utils.RuntimePermissionAlert;
import com.oplus.melsaren.db.MelsaRenDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;

/**
 * 克隆缓存文件工具类
 */
public class CloneCacheUtils {

    private static final String TAG = "Utils";

    /**
     * Maps a user id to its storage root as filled by getUserPath; entries are added on first
     * lookup and never removed, and an empty stored string is treated as absent.
     */
    public static final SparseArray<String> userPathCache = new SparseArray<>();

    /**
     * 在微信目录下包含黑名单文件的子目录中创建 .nomedia 文件。
     *
     * @param cloneMessage 为 true 时使用 /storage/ace-999 下的微信目录
     */
    public static boolean createWxNoMedia(boolean cloneMessage) {
        Logger.a(TAG, "createWxNoMedia clonePhone " + cloneMessage);

        String nonePath;
        if (cloneMessage) {
            nonePath = "/storage/ace-999/tencent/MicroMsg/";
        } else {
            nonePath = "/storage/emulated/0/tencent/MicroMsg/";
        }

        boolean result = false;

        File file = new File(nonePath);
        // A missing root returns false, so createWxNoMediaIfNeed sends no scan broadcast for it.
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }

        // Names in this set mark a subfolder: if any entry directly inside a subfolder has one of
        // these names, that subfolder gets a .nomedia file. Without a set nothing is marked.
        HashSet<String> blackSets = DebugFlags.getNoMediaBlackSet();
        if (blackSets == null || blackSets.isEmpty()) {
            Logger.w(TAG, "createWxNoMedia blackSets is isEmpty!");
            return false;
        }

        File[] files = file.listFiles();
        if ((files == null) || (files.length <= 0)) {
            return false;
        }

        // Only two levels are inspected: each direct subfolder of the root and the entries
        // directly inside it.
        for (File child : files) {
            if (child.isDirectory()) {
                File[] childFiles = child.listFiles();
                if ((childFiles == null) || (childFiles.length <= 0)) {
                    continue;
                }

                for (File grand : childFiles) {
                    String grandName = grand.getName();
                    if (!TextUtils.isEmpty(grandName)
                            && blackSets.contains(grandName)) {
                        // result is an OR over all marked subfolders: once any createNoMedia call
                        // creates a marker it stays true, e.g. false, true, false gives true. A
                        // subfolder that already had .nomedia contributes false.
                        boolean isTmpResult = createNoMedia(child);
                        if (!result && !isTmpResult) {
                            result = false;
                        } else {
                            result = true;
                        }

                        // One match is enough for a subfolder, so the scan moves on to the next
                        // subfolder.
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns true only when this call created the marker; a non-directory argument, an existing
     * .nomedia or an IOException all give false, the last two only logged.
     */
    public static boolean createNoMedia(File cloneMessage) {
        boolean nomediaFile = false;
        if (cloneMessage.isDirectory()) {
            File nomedia = new File(cloneMessage, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomediaFile = nomedia.createNewFile();
                    Logger.a(TAG, "createNoMedia nomediaFile : " + nomediaFile + "," + cloneMessage.getName());
                } catch (IOException e) {
                    Logger.w(TAG, "createNoMedia clonePhone " + e.getMessage() + "," + cloneMessage.getName());
                }
            } else {
                Logger.a(TAG, "createNoMedia nomediaFile exit : " + cloneMessage.getName());
            }
        }
        return nomediaFile;
    }

    /**
     * 为两个微信目录创建 .nomedia 文件，创建成功的目录发送媒体扫描广播。
     */
    public static void createWxNoMediaIfNeed(Context context) {
        if (context == null) {
            return;
        }

        // Each root is handled on its own, and each broadcast below depends only on its own root
        // gaining a new marker, so repeating the call after all markers exist sends nothing.
        boolean nomediaFile = createWxNoMedia(false);
        boolean cloneNomediaFile = createWxNoMedia(true);
        Logger.a(TAG, "createWxNoMediaIfNeed createWxNoMedia " + nomediaFile + "," + cloneNomediaFile);
        if (nomediaFile) {
            notifyWxNoMedia(context, false);
        }

        if (cloneNomediaFile) {
            notifyWxNoMedia(context, true);
        }
    }

    /**
     * 获取指定用户空间的根路径，结果会被缓存。
     */
    public static String getUserPath(Context context, int userId) {
        // User 0 resolves to the internal root and any other id to its multi-user directory; the
        // result is cached per id.
        String path = userPathCache.get(userId);
        if (TextUtils.isEmpty(path)) {
            if (userId == 0) {
                path = PathConstants.INSTANCE.getInternalRootPathValue();
            } else {
                path = MultiUserUtils.getMultiUserDirPath(userId);
            }
            userPathCache.put(userId, path);
        }

        return path;
    }

    /**
     * 返回文件在指定用户空间下的顶层目录路径。
     */
    public static String getTopLevelDir(Context context, File file, int userId) {
        // Returns the first path segment below the user root. Example with root
        // /storage/emulated/0 and file /storage/emulated/0/DCIM/Camera/a.jpg: removing
        // /storage/emulated/0/ leaves DCIM/Camera/a.jpg, the first separator is at index 4, so the
        // result is /storage/emulated/0/DCIM.
        String raw = getUserPath(context, userId);
        String path = file.getAbsolutePath();

        // A file lying directly in the root is its own top-level entry, so its path is returned
        // unchanged.
        if (raw.equals(file.getParent())) {
            return path;
        }

        String length = raw + File.separator;
        String result = path.replaceFirst(length, "");
        int index = result.indexOf(File.separator);

        return length + result.substring(0, index);
    }

    /**
     * 对微信目录发送媒体扫描广播。
     *
     * @param clonePhone 为 true 时使用 /storage/ace-999 下的微信目录
     */
    public static void notifyWxNoMedia(Context context, boolean clonePhone) {
        if (context == null) {
            return;
        }

        String nomediaPath;
        if (clonePhone) {
            nomediaPath = "/storage/ace-999/tencent/MicroMsg/";
        } else {
            nomediaPath = "/storage/emulated/0/tencent/MicroMsg/";
        }

        File file = new File(nomediaPath);
        if (!file.exists()) {
            return;
        }

        Logger.a(TAG, "notifyWxNoMedia clonePhone : " + clonePhone);
        // The scan request names the MicroMsg directory itself, whose subfolders received the new
        // .nomedia files.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public static int getBatteryLevel(Context context) {
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage from 0 to 100.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isCharging(Context context) {
        // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // subscribing; a null intent leaves the answer false. A full battery is treated as
        // charging.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean isCharging = false;
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        }

        return isCharging;
    }

    public static boolean isWeChatInstalled(Context context) {
        PackageManagerCompat pm = PackageManagerCompat.getInstance();
        return pm.isPackageInstalled("com.tencent.mm");
    }

    /**
     * 强制停止需要释放资源的应用。
     */
    public static void releaseResources() {
        // 平板上不强制停止应用
        if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            return;
        }

        // A null list means nothing to stop; otherwise each listed package is force-stopped in
        // turn with the reason release_resource.
        if (DebugFlags.getForceStopPackages() == null) {
            return;
        }

        for (String pkg : DebugFlags.getForceStopPackages()) {
            ActivityManagerCompat.getInstance().forceStopPackage(pkg, 0, "release_resource");
        }
    }

    /**
     * 清理应用数据缓存，不保留媒体 tar 包
     */
    public static void cleanAppData(Context context) {
        cleanAppDataCache(context, false);
    }

    /**
     * Deletes in a fixed order: the app cache for the main user and for the multi-user space,
     * which run before the permission check, then the tar cache except reserved files, the tar
     * file directory and the Android data root directory. With keepMediaTar the reserved files are
     * TAR-FILE- files ending in .tmp or .sent found on disk; otherwise they are the paths the
     * database still lists for unpacking.
     */
    public static void cleanAppDataCache(Context context, boolean keepMediaTar) {
        String dataCachePath = PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue();
        if (!TextUtils.isEmpty(dataCachePath)) {
            FileUtils2.deleteFileOrFolderBasic(new File(dataCachePath));
            Logger.d(TAG, "cleanAppDataCache, cachePath =" + dataCachePath);
        }

        String cloneDataCachePath = PathConstants.INSTANCE.getMultiUserDataDataMelsaRenAppCachePathValue();
        if (!TextUtils.isEmpty(cloneDataCachePath)) {
            FileUtils2.deleteFileOrFolderBasic(new File(cloneDataCachePath));
            Logger.d(TAG, "cleanAppDataCache, cloneCachePath =" + cloneDataCachePath);
        }

        // The remaining paths are touched only with storage permission; without it the method
        // returns after the two cache deletions.
        if (!RuntimePermissionAlert.isStoragePermissionGranted(context)) {
            return;
        }

        String tarPackageCachePath = PathConstants.INSTANCE.getInternalMelsaRenTarFileCachePathValue();
        Logger.d(TAG, "cleanAppDataCache, tarCachePath =" + tarPackageCachePath
                + ", ignoreMediaTar =" + keepMediaTar);
        List<String> tarPackageReserved;
        if (keepMediaTar) {
            Iterator<File> fileIterator = FilesKt.walk(new File(tarPackageCachePath), FileWalkDirection.TOP_DOWN).iterator();
            tarPackageReserved = new ArrayList<>();
            while (fileIterator.hasNext()) {
                File file = fileIterator.next();
                if (!file.isFile()) {
                    continue;
                }

                String name = file.getName();
                // Example: TAR-FILE-3.tmp and TAR-FILE-3.sent are reserved, while TAR-FILE-3 or
                // other.tmp are not. Directories were skipped above, so only regular files are
                // tested.
                if (!TextUtils.isEmpty(name)
                        && name.startsWith("TAR-FILE-")
                        && (name.endsWith(".tmp") || name.endsWith(".sent"))) {
                    String path = file.getAbsolutePath();
                    Logger.d(TAG, "deleteFileOrFolder skip =" + path);
                    tarPackageReserved.add(path);
                }
            }
        } else {
            try {
                // 数据库中记录的未解包 tar 文件不删除
                MelsaRenDatabase db = MelsaRenDatabase.Companion.getDatabase();
                tarPackageReserved = db.getUnTarEntityDao().getRealFilePaths();
                if (!tarPackageReserved.isEmpty()) {
                    for (String tarPackageReservedPath : tarPackageReserved) {
                        Logger.d(TAG, "deleteFileOrFolder skip =" + tarPackageReservedPath);
                    }
                }
            } catch (Exception exception) {
                Logger.d(TAG, "getAllUnTarEntitiesPath error: " + exception);
                // If the database read fails, the tar cache is left untouched.
                tarPackageReserved = null;
            }
        }

        // A null list skips this deletion, while an empty list still runs it with no reserved
        // paths.
        if (tarPackageReserved != null) {
            Logger.a(TAG, "deleteFileOrFolder skipFiles size=" + tarPackageReserved.size());
            FileUtils2.deleteFileOrFolder(new File(tarPackageCachePath), null, tarPackageReserved);
        }

        // These two directories are removed without any reserve list, whatever keepMediaTar is.
        String tarCachePath = PathConstants.INSTANCE.getInternalMelsaRenTarFilePathValue();
        if (!TextUtils.isEmpty(tarCachePath)) {
            Logger.d(TAG, "cleanAppDataCache, tarPath =" + tarCachePath);
            FileUtils2.deleteFileOrFolderBasic(new File(tarCachePath));
        }

        String targetTarCachePath = PathConstants.INSTANCE.getInternalMelsaRenAndroidDataRootPathValue();
        Logger.d(TAG, "cleanAppDataCache, targetTar =" + targetTarCachePath);
        FileUtils2.deleteFileOrFolderBasic(new File(targetTarCachePath));
    }

    /**
     * base64 解码为UTF-8格式
     *
     * @param srcStr   待解码字符串
     * @param toLocale 是否将结果转为小写
     * @return 解码内容
     */
    public static String getBase64DecodeString(String srcStr, boolean toLocale) {
        // Null or empty input gives an empty string, the same value a decode failure returns.
        if (TextUtils.isEmpty(srcStr)) {
            return "";
        }
        try {
            // The decoded bytes are read as UTF-8; invalid Base64 makes Base64.decode throw
            // IllegalArgumentException, which the catch turns into an empty string. toLowerCase
            // uses the default locale.
            String tempStr = new String(Base64.decode(srcStr, Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
            return toLocale ? tempStr.toLowerCase() : tempStr;
        } catch (Exception exception) {
            Logger.a(TAG, "getBase64DecodeString exception. srcStr:" + srcStr + ", e:" + exception);
            return "";
        }
    }

    /**
     * base64 编码UTF-8格式的字符串
     *
     * @param srcStr          待编码字符串
     * @param srcToLocale     是否先将源字符串转为小写
     * @param encodedToLocale 是否将编码结果转为小写
     * @return 编码内容
     */
    public static String getBase64EncodeString(String srcStr, boolean srcToLocale, boolean encodedToLocale) {
        try {
            if (TextUtils.isEmpty(srcStr)) {
                return "";
            }
            // Output has no line breaks and no trailing padding: abc encodes to YWJj and ab to YWI
            // rather than YWI=. With encodedToLocale YWJj becomes ywjj, which no longer decodes to
            // abc.
            String encodedStr = Base64.encodeToString(
                    (srcToLocale ? srcStr.toLowerCase() : srcStr).getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP | Base64.NO_PADDING);
            return encodedToLocale ? encodedStr.toLowerCase() : encodedStr;
        } catch (Exception exception) {
            Logger.a(TAG, "getBase64EncodeString exception. srcStr:" + srcStr + ", e:" + exception);
            return "";
        }
    }

    /**
     * 判断接收到的包是否为包装的错误码
     *
     * @param packet 接收到的包
     * @return 包装的错误码时为true，否则为false
     */
    public static boolean isWrappedErrorCode(Packet packet) {
        // Only a PacketCommand payload can carry the wrapped code; any other payload, or none,
        // gives false.
        if (packet == null) {
            return false;
        }
        Object payload = packet.getPayload();
        if (payload == null || !(payload instanceof PacketCommand)) {
            return false;
        }
        PacketCommand cmd = (PacketCommand) payload;
        return isErrorCode21Or22(cmd);
    }

    public static boolean isErrorCode21Or22(PacketCommand cmd) {
        // Exactly codes 21 and 22 count; a null command gives false.
        return cmd != null && (cmd.getCode() == 21 || cmd.getCode() == 22);
    }

    /**
     * Logs up to number elements in iteration order without removing them: number 3 on five items
     * logs three. With number 0 or below, index never equals dumpCount, so every element is
     * logged. Any exception during iteration is swallowed.
     */
    public static <T> void dumpQueue(Queue<T> queue, int number, String tag) {
        try {
            if (queue == null || queue.isEmpty()) {
                Logger.a(TAG, " dumpQueue " + tag + " is empty");
                return;
            }
            int dumpCount = Math.min(number, queue.size());
            int index = 0;
            Logger.a(TAG, "dumpQueue : " + tag);
            for (T item : queue) {
                Logger.d(TAG, "dumpQueue , remain: " + item);
                index++;
                if (index == dumpCount) {
                    break;
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static boolean getCreateWxNoMediaJobFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wx_shared_preferences", Context.MODE_PRIVATE);
        boolean flag = sp.getBoolean("nomedia_flag", false);
        Logger.a(TAG, "getCreateWxNoMediaJobFlag " + flag);
        return flag;
    }

    public static void setCreateWxNoMediaJobFlag(Context context, boolean flag) {
        if (context == null) {
            return;
        }
        Logger.a(TAG, "setCreateWxNoMediaJobFlag " + flag);
        SharedPreferences sp = context.getSharedPreferences("wx_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("nomedia_flag", flag);
        // apply writes asynchronously: a later read in this process sees the value at once, but it
        // may not be on disk yet.
        editor.apply();
    }

    public static void setScanAllFlag(Context context, boolean flag) {
        if (context == null) {
            return;
        }

        Logger.a(TAG, "setScanAllFlag for mediaScanAll interrupt " + flag);
        // getScanAllFlag reads this same store name and key, so both must change together.
        SharedPreferences sp = context.getSharedPreferences("meidia_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("scan_all_flag", flag);
        editor.apply();
    }

    public static boolean getScanAllFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("meidia_shared_preferences", Context.MODE_PRIVATE);
        boolean flag = sp.getBoolean("scan_all_flag", false);

        Logger.a(TAG, "getScanAllFlag for mediaScanAll " + flag);
        return flag;
    }

    /**
     * True only when the battery check is supported, the level is below 30 and the device is not
     * charging: 25 unplugged gives true, while 25 charging or 80 unplugged gives false. Without
     * support the battery is never queried.
     */
    public static boolean canRunNoMediaJob(Context context) {
        return FeatureCompat.getInstance().isBatteryCheckSupported()
                && getBatteryLevel(context) < 30 && !isCharging(context);
    }


    /**
     * Delegates to getBase64EncodeString with the same flags and the same empty-string results.
     */
    public static String encodeString(String srcStr, boolean srcToLocale, boolean encodedToLocale) {
        return getBase64EncodeString(srcStr, srcToLocale, encodedToLocale);
    }
}

/*
 * Manages per-app key and IV strings stored in a private SharedPreferences file, with a
 * process-wide cache in front of it. It decides which plugins and data sources take part in
 * encryption and maps plugin paths into a temporary tree under the app's data directory. Folder
 * encryption and decryption walk a directory recursively and pass each regular file to
 * BackupCrypto; the four backup_config database files are copied unchanged on encrypt and skipped
 * on decrypt. A marker file named "cryto" flags a directory as encrypted: saveCryptoFlag writes
 * it, hasCryptoFlag checks for it, and decryptFolder's listing filter leaves it out. The temp root
 * includes tempSubDir, so setTempSubDir should run before getTempPath, getTempRootPath or
 * clearTempDir so that all of them resolve the same directory.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.melsaren.feature.CryptoFeature;
import com.oplus.melsaren.feature.Feature;
import com.oplus.melsaren.feature.FeatureConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.backup.util2.VersionUtils;
import com.oplus.foundation.utils.Version;

import app.log.FileUtils2;
import app.log.Logger;

import stream.AppConfOutputStream;

public class CryptoFileUtils {
    // Plugins that are always encrypted, regardless of the feature config
    public static final int[] cryptoPluginIds = {1, 2, 4, 8, 272, 592};
    /**
     * Holds "<appName>_key" and "<appName>_iv" entries read from preferences. Nothing here removes
     * entries, so values read before clearEncryptKeys keep being returned afterwards.
     */
    public static Map<String, String> ivKeyCache = new ConcurrentHashMap<>();
    /**
     * Empty until setTempSubDir runs, in which case the temp root ends at "backupTemp/"; once set,
     * it always ends with a slash.
     */
    public static String tempSubDir = "";

    public static void setTempSubDir(String dirPath) {
        // Null or empty input becomes "", so the field becomes "/" and the root ends with
        // "backupTemp//". For example, "job1" gives "job1/".
        String path = TextUtils.isEmpty(dirPath) ? "" : dirPath;
        tempSubDir = path + "/";
    }

    /**
     * Removes every entry in the preference file through apply, which writes asynchronously. The
     * in-memory ivKeyCache is not touched.
     */
    public static void clearEncryptKeys(Context context) {
        Logger.info("CryptoFileUtils", "remove sp encryptKey and encryptIv");
        SharedPreferences preferences = context.getSharedPreferences("encrypt_sp", 0);
        SharedPreferences.Editor removerEditor = preferences.edit();
        removerEditor.clear();
        removerEditor.apply();
    }

    /**
     * The first write wins: if "<appName>_key" already exists, neither the key nor the IV is
     * replaced. A null appName stores nothing, and the key and IV are only ever written together.
     */
    public static void saveEncryptKeyAndIv(Context context, String encryptKey, String encryptIv, String appName) {
        SharedPreferences preferences = context.getSharedPreferences("encrypt_sp", 0);
        if (appName != null && !preferences.contains(appName + "_key")) {
            SharedPreferences.Editor enrcryptEditor = preferences.edit();
            enrcryptEditor.putString(appName + "_key", encryptKey);
            enrcryptEditor.putString(appName + "_iv", encryptIv);
            Logger.info("CryptoFileUtils", "set sp encryptKey and encryptIv");
            enrcryptEditor.apply();
        }
    }

    /**
     * Works as a read-through cache. On a miss the value is loaded from preferences and cached
     * only when it is non-null, so a missing key is looked up again on every call and the method
     * returns null. A null appName produces the lookup key "null_key".
     */
    public static String getEncryptKey(Context context, String appName) {
        String encryKryPoint = appName + "_key";
        if (!ivKeyCache.containsKey(encryKryPoint)) {
            SharedPreferences preferences = context.getSharedPreferences("encrypt_sp", 0);
            String key = preferences.getString(encryKryPoint, null);
            if (key != null) {
                ivKeyCache.put(encryKryPoint, key);
            }
        }
        return ivKeyCache.get(encryKryPoint);
    }

    /**
     * Uses the same read-through caching as getEncryptKey, with the "_iv" suffix.
     */
    public static String getEncryptIv(Context context, String appName) {
        String encryIvPoint = appName + "_iv";
        if (!ivKeyCache.containsKey(encryIvPoint)) {
            SharedPreferences preferences = context.getSharedPreferences("encrypt_sp", 0);
            String iv = preferences.getString(encryIvPoint, null);
            if (iv != null) {
                ivKeyCache.put(encryIvPoint, iv);
            }
        }
        return ivKeyCache.get(encryIvPoint);
    }

    /**
     * Returns path unchanged when it is empty, or when writing a backup for a plugin that
     * shouldCryptoPlugin rejects. In every other case the result is a directory under the temp
     * root named by package and unique ID, for example root + "pkg/8/". Note that cryptoKey is
     * passed as the source argument of shouldCryptoPlugin.
     */
    public static String getTempPath(PluginInfo plugin, String path, boolean isWriteBackup, boolean isSecond, String cryptoKey) {
        if (!TextUtils.isEmpty(path)) {
            Logger.debug("CryptoFileUtils", "getTempPath " + path + ",isBackupPath " + isWriteBackup + ",isRootPath " + isSecond + ",getBackupPath " + plugin.getBackupPath() + ",hasCryToData " + hasCryptoFlag(plugin.getBackupPath()));
            String destPath = path;
            // Calls that are not backup writes are always redirected to the temp tree; backup
            // writes are redirected only for plugins that are encrypted.
            if (!isWriteBackup || shouldCryptoPlugin(plugin.getUniqueID(), cryptoKey)) {
                if (isWriteBackup || isSecond) {
                    destPath = getTempRootPath() + plugin.getPackageName() + File.separator + plugin.getUniqueID() + File.separator;
                } else {
                    File file = new File(path);
                    // Appends the last name of path, so "/sdcard/x/data" gives root +
                    // "pkg/uid/data/". When the parent ID is 384, an extra "Setting" level is
                    // inserted before that name.
                    destPath = getTempRootPath() + plugin.getPackageName() + File.separator + plugin.getUniqueID() + File.separator + file.getName() + File.separator;
                    if (String.valueOf(384).equals(plugin.getParentID())) {
                        destPath = getTempRootPath() + plugin.getPackageName() + File.separator + plugin.getUniqueID() + File.separator + "Setting" + File.separator + file.getName() + File.separator;
                    }
                }
            }
            return destPath;
        }
        return path;
    }

    /**
     * Deletes only the temp root for the current tempSubDir. If a different sub-directory was set
     * in between, the earlier tree is left in place.
     */
    public static void clearTempDir() {
        String tempRootPath = getTempRootPath();
        if (!TextUtils.isEmpty(tempRootPath)) {
            Logger.info("CryptoFileUtils", "clearTempPath " + tempRootPath);
            FileUtils2.deleteFileOrFolderBasic(new File(tempRootPath));
        }
    }

    /**
     * Built from the package data path, "/backupTemp/" and tempSubDir, so the result always ends
     * with "/".
     */
    public static String getTempRootPath() {
        String tempRoot = PathConstants.INSTANCE.getDataDataPackagePath();
        return tempRoot + "/backupTemp/" + tempSubDir;
    }

    /**
     * The first source string always returns true. The second returns true only when
     * VersionUtils.bothHaveFlag1024 accepts both versions, and any other source, including null,
     * returns false.
     */
    public static boolean supportCryptoData(String source) {
        boolean isSupportCryTo = false;
        if ("BackupRestore".equals(source)) {
            isSupportCryTo = true;
        } else if ("MelsaRen".equals(source)) {
            Version pairedVersion = VersionUtils.getLocalVersion();
            Version localVersion = VersionUtils.getPairedVersion();
            isSupportCryTo = VersionUtils.bothHaveFlag1024(pairedVersion, localVersion);
        }
        Logger.info("CryptoFileUtils", "sourceType " + source + " : supportCryptoData = " + isSupportCryTo);
        return isSupportCryTo;
    }

    /**
     * Returns true only when every condition holds: a config bundle exists, its source equals the
     * backup source, restorePath is non-null and contains "MobileBackup", and runType is 1. A
     * missing runType reads as 0 and so gives false.
     */
    public static boolean supportCryptoRestore(Bundle arguments, String restorePath) {
        Bundle config = arguments.getBundle("config");
        String source = config != null ? config.getString("source") : "";
        int operType = arguments.getInt("runType");
        boolean isSupportCryTo = true;
        if (config == null || !"BackupRestore".equals(source) || restorePath == null || !restorePath.contains("MobileBackup") || operType != 1) {
            isSupportCryTo = false;
        }
        Logger.debug("CryptoFileUtils", "supportCryTo restorePath：" + restorePath + ", support: " + isSupportCryTo + ", runType:" + operType);
        return isSupportCryTo;
    }

    /**
     * Creates destPath, lists srcPath without the marker file, decrypts each remaining regular
     * file, and recurses into sub-directories. Returns false when srcPath cannot be listed or when
     * an exception escapes, which is not logged; files already decrypted stay written. A false
     * result from a nested call does not change this call's result.
     */
    public static boolean decryptFolder(String srcPath, String destPath, String ivString, String keyString) {
        boolean result = false;
        try {
        	File srcFile = new File(srcPath); File destFile = new File(destPath); mkdirsFast(destFile);
            // This filter keeps the marker file from being passed to decryption.
            File[] fileList = srcFile.listFiles((d, f) -> isNotCryptoFlag(d, f));
            if (fileList == null) {
                return false;
            }
            for (File file : fileList) {
                String fileName = file.getName();
                File destPathFile = new File(destPath + File.separator + fileName);
                if (file.isFile()) {
                    // These database files are skipped because encryptFolder copies them
                    // unencrypted, so they are not run through decryption.
                    if (!"backup_config.db".equals(fileName) && !"backup_config.db-journal".equals(fileName) && !"backup_config_new.db".equals(fileName) && !"backup_config_new.db-journal".equals(fileName)) {
                        Logger.debug("CryptoFileUtils", "doDecryptFolder fileName:" + fileName + ", fileLength: " + file.length());
                        BackupCrypto.decryptFile(file, destPathFile, ivString, keyString);
                    }
                } else if (file.isDirectory()) {
                    decryptFolder(file.getAbsolutePath(), destPathFile.getAbsolutePath(), ivString, keyString);
                }
            }
            result = true;
        } catch (Exception e) {
        }
        Logger.debug("CryptoFileUtils", "renameFolder , srcFile:" + srcPath + " -> " + destPath + ", result:" + result);
        return result;
    }

    /**
     * Mirrors srcPath into destPath, encrypting each regular file with keyString and copying the
     * backup_config databases and their journals unchanged. Returns false if srcPath cannot be
     * listed or an exception is thrown, and logs the stack trace in that case. A nested false
     * result does not change this call's result.
     */
    public static boolean encryptFolder(String srcPath, String destPath, String keyString) {
        boolean result = false;
        try {
            File destFile = new File(destPath);
            // The destination must exist before children are written into it. mkdirsFast also
            // moves aside a plain file that occupies that path.
            mkdirsFast(destFile);
            File srcFile = new File(srcPath);
            File[] fileList = srcFile.listFiles();
            if (fileList == null) {
                Logger.warnAlways("CryptoFileUtils", "doEncryptFolder subfiles is empty for " + srcFile);
                return false;
            }
            for (File file : fileList) {
                String fileName = file.getName();
                File destPathFile = new File(destFile, fileName);
                if (file.isFile()) {
                    if ("backup_config.db".equals(fileName) || "backup_config.db-journal".equals(fileName) || "backup_config_new.db".equals(fileName) || "backup_config_new.db-journal".equals(fileName)) {
                        FileUtils2.copyFileWithNioBasic(file.getAbsolutePath(), destPathFile.getAbsolutePath());
                    } else {
                        Logger.debug("CryptoFileUtils", "doEncryptFolder fileName:" + fileName + ", fileLength: " + file.length());
                        BackupCrypto.encryptFile(file, destPathFile, keyString);
                    }
                } else if (file.isDirectory()) {
                    encryptFolder(file.getAbsolutePath(), destPathFile.getAbsolutePath(), keyString);
                }
            }
            result = true;
        } catch (Exception e) {
            Logger.info("CryptoFileUtils", "doEncryptFolder , exeception  " + e.getMessage() + ", " + Logger.getStackTraceString("CryptoFileUtils", e.getStackTrace()));
        }
        Logger.debug("CryptoFileUtils", "doEncryptFolder renameFolder , srcFile:" + srcPath + " -> " + destPath + ", result:" + result);
        return result;
    }

    /**
     * A match in the fixed cryptoPluginIds list returns true regardless of source. Otherwise
     * feature entries 0 and 1 are each turned into a list of plugin ID strings, and a missing
     * feature leaves an empty list. The backup source needs only list 0 to contain the ID, while
     * the second source needs both lists. For example, plugin "16" listed only in list 0 gives
     * true for the backup source and false for the second; any other source gives false.
     */
    public static boolean shouldCryptoPlugin(String pluginId, String source) {
        boolean shouldCryptoPlugin = false;
        int[] ids = cryptoPluginIds;
        int length = ids.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            int id = ids[i];
            // IDs are compared as decimal strings, so "08" does not match 8.
            if (!String.valueOf(id).equals(pluginId)) {
                i++;
            } else {
                Logger.info("CryptoFileUtils", "pluginShouldCrypto plugin " + pluginId + ", " + true);
                return true;
            }
        }
        Feature backupCryToPlugin = FeatureConfig.getFeature(0, CryptoFeature.class.getSimpleName());
        Feature cloneCryToPlugin = FeatureConfig.getFeature(1, CryptoFeature.class.getSimpleName());
        List<String> backupPlugins = new ArrayList<>();
        List<String> clonePlugins = new ArrayList<>();
        if (backupCryToPlugin != null) {
            CryptoFeature cryptoFeature = CryptoFeature.INSTANCE;
            backupPlugins = cryptoFeature.getCryptoPlugins(backupCryToPlugin.getValue());
        }
        if (cloneCryToPlugin != null) {
            CryptoFeature cryptoFeature2 = CryptoFeature.INSTANCE;
            clonePlugins = cryptoFeature2.getCryptoPlugins(cloneCryToPlugin.getValue());
        }
        boolean backupMatch = false;
        if ("BackupRestore".equals(source) && backupPlugins.contains(pluginId)) {
            Logger.info("CryptoFileUtils", "pluginShouldCrypto " + pluginId + " : " + true);
            backupMatch = true;
        }
        boolean shouldCryptoPlugin2 = backupMatch;
        if ("MelsaRen".equals(source) && backupPlugins.contains(pluginId) && clonePlugins.contains(pluginId)) {
            Logger.info("CryptoFileUtils", "pluginShouldCrypto " + pluginId + " : " + true);
            shouldCryptoPlugin = true;
        } else {
            shouldCryptoPlugin = shouldCryptoPlugin2;
        }
        return shouldCryptoPlugin;
    }

    /**
     * Returns true only when this call creates the marker file in an existing directory. It
     * returns false for an empty path, a path that is not a directory, a marker that already
     * exists, or a write error.
     */
    public static boolean saveCryptoFlag(String path) {
        if (!TextUtils.isEmpty(path)) {
            File cryFilePath = new File(path);
            if (cryFilePath.exists() && cryFilePath.isDirectory()) {
                File cryFile = new File(cryFilePath, "cryto");
                if (cryFile.exists()) {
                    return false;
                }
                try (AppConfOutputStream fileOutputStream = new AppConfOutputStream(cryFile);
                     Writer out = new BufferedWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8))) {
                    out.write("cryto");
                    out.flush();
                    return true;
                } catch (IOException e) {
                    Logger.warn("CryptoFileUtils", "saveCryToFlag IOException :" + e.getMessage());
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Checks only that the marker file exists; neither its content nor whether basePath is a
     * directory is examined.
     */
    public static boolean hasCryptoFlag(String basePath) {
        if (!TextUtils.isEmpty(basePath)) {
            File basePathFile = new File(basePath);
            File cryFile = new File(basePathFile, "cryto");
            return cryFile.exists();
        }
        return false;
    }

    /**
     * Serves as the FilenameFilter for decryptFolder; the directory argument is ignored.
     */
    public static boolean isNotCryptoFlag(File d, String f) {
        return !"cryto".equals(f);
    }

    /**
     * mkdirs returns false both on failure and when the directory already exists, so an existing
     * directory falls through without action. A blocking file is renamed by appending its
     * last-modified millis, so "/a/b" with time 123 becomes "/a/b123", and then mkdirs is retried.
     * Failures are only logged and are never reported to the caller.
     */
    public static void mkdirsFast(File destFile) {
        if (!destFile.mkdirs()) {
            if (destFile.isFile()) {
                // A plain file blocks the directory: move it aside, then retry
                long nowTime = destFile.lastModified();
                String newFilePath = destFile.getAbsolutePath() + nowTime;
                File newFile = new File(newFilePath);
                boolean result = destFile.renameTo(newFile);
                if (result) {
                    boolean result2 = destFile.mkdirs();
                    if (!result2) {
                        Logger.error("CryptoFileUtils", "mkdirsFast, mkdirs failed!");
                        return;
                    }
                    return;
                }
                Logger.debug("CryptoFileUtils", "file.renameTo false, " + newFile);
                return;
            }
            return;
        }
    }
}

/*
 * Scans the backup roots on a background thread for backup folders, sorts them newest first and
 * turns each into a ScanResult that holds a size and type-count preview line and a localized time
 * label. Preview data comes first from a cached "<root>/.Preview/<name>.preview" file. When that
 * gives nothing usable, it is rebuilt from the folder's config database and the App folder, then
 * written back for the next scan. Callers use startScan and stopScan, which share `lock`,
 * `results` and `scanThread` with the running ScanThread, and the callback receives a copy of
 * `results`. Static helpers also sum folder sizes and build a SubTitle from plugin info for a
 * chosen backup.
 */
package app.backup.util2;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.compat.db.BackupDbCompat;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.activity.viewmodel.SubTitle;
import com.realme.backuprestore.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import backupdb.BackupDataInfo;
import app.backup.util.BackupFileUtils;
import transfer.TransferData;
import app.log.CloseableUtils;
import app.log.FileUtils2;
import app.log.Logger;
import app.log.SizeFormatter;

public class BackupFileScanner {
    private static final String TAG = "BackupFileScanner";
    /**
     * Guards `scanThread` and `results`; startScan, stopScan and the final step of ScanThread.run
     * all synchronize on it.
     */
    public final Object lock = new Object();
    /**
     * Replaced as a whole at the end of a scan, but only when that scan's thread is still the
     * registered one or no thread is registered.
     */
    public final ArrayList<ScanResult> results = new ArrayList<>();
    public Context context = null;
    /**
     * Non-null while a scan is registered; it is cleared by stopScan, or by the thread itself once
     * it has finished.
     */
    public ScanThread scanThread;

    public BackupFileScanner(Context context) {
        this.context = context;
    }

    /**
     * filterBackupFolders deletes any Data folder for which this returns true.
     */
    public final boolean hasTmpFile(File file) {
        Logger.d(TAG, "hasTmpFile---file = " + file);
        File tmpFile = new File(file, "tempFile.tmp");
        if (tmpFile.exists()) {
            Logger.info(TAG, "hasTmpFile---true");
            return true;
        }
        Logger.info(TAG, "hasTmpFile---false");
        return false;
    }

    /**
     * Filled by getApkCount: `count` is the number of listed apks that were found, and `totalSize`
     * is the byte sum of those apks plus their .tar and split apk files.
     */
    public static class ApkCount {
        public int count;
        public long totalSize;
    }

    /**
     * `selected` starts false; `sizeText` is null or empty when no preview could be read or built.
     */
    public static class ScanResult {
        public boolean selected;
        public File backupFile;
        public String sizeText;
        public String timeText;

        public ScanResult(File backupFile, String sizeText, String timeText) {
            this.backupFile = backupFile;
            this.sizeText = sizeText;
            this.timeText = timeText;
        }
    }

    /**
     * Expects exactly the two preview lines [total size, type count] and returns null for any
     * other shape. A line without a space, e.g. "1048576", is a raw byte count and goes through
     * SizeFormatter; a line such as "1.5 MB" is used as is. If parsing fails, the raw text is
     * kept.
     */
    public static String formatSizeText(Context context, ArrayList<String> previewLines) {
        Logger.d(TAG, "formatSizeText:" + previewLines);
        if (previewLines == null || previewLines.size() != 2) {
            return null;
        }
        String sizeText = previewLines.get(0);
        // a plain number is a raw byte count that still needs formatting
        if (!sizeText.trim().contains(" ")) {
            try {
                sizeText = SizeFormatter.formatSize(context, Long.parseLong(sizeText));
            }
            catch (Exception e) {
                Logger.notice(TAG, "formatSizeText ,parseLong exception. arrayString:" + previewLines + " ,exception:" + e);
            }
        }
        // The second line must be an integer, because Integer.parseInt throws otherwise and
        // nothing here catches it. The leading U+200E left-to-right mark keeps the size text in
        // left-to-right order inside right-to-left translations.
        return context.getString(R.string.main_preview_string, "\u200e" + sizeText + context.getString(R.string.space), Integer.valueOf(Integer.parseInt(previewLines.get(1))));
    }

    public static String formatBackupTime(Context context, File file) {
        // A copy of the resource configuration set to the default locale gives formatDateTime a
        // context in that locale.
        Configuration configuration = context.getResources().getConfiguration();
        Configuration localeConfiguration = new Configuration(configuration);
        localeConfiguration.setLocale(Locale.getDefault());
        Context localeContext = context.createConfigurationContext(localeConfiguration);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault());
        try {
            // Folder names follow the "yyyy-MM-dd-HHmmss" pattern. DateFormat.parse only needs a
            // matching prefix, so extra text after the time still parses.
            Date date = dateFormat.parse(file.getName());
            if (date != null) {
                return DateUtils.formatDateTime(localeContext, date.getTime(), 524305);
            }
            return "";
        }
        catch (ParseException e) {
            Logger.warning(TAG, "dateFormatSrc.parse error, string is :" + file.getName());
            // A name that doesn't parse, such as the App folder, is shown unchanged as its own
            // label.
            return file.getName();
        }
    }

    /**
     * Static synchronized, so it and getFolderSubTitle share the class lock. Each call points the
     * application's database directory at this folder and then reads the shared BackupDbCompat
     * instance, and two calls must not mix those steps.
     */
    public static synchronized ScanResult buildScanResult(Context context, File file) {
        // The cached preview file is tried first; the database work below runs only when it yields
        // no text.
        String sizeText = BackupFileScanner2.getFormattedSizeText(context, readPreviewFile(file));
        if (sizeText == null || TextUtils.isEmpty(sizeText)) {
            ((BackupRestoreApplication) context.getApplicationContext()).setDatabaseDir(file.getAbsolutePath());
            if (!new File(file.getAbsolutePath(), "backup_config_new.db").exists()
                    && !new File(file.getAbsolutePath(), "backup_config.db").exists()) {
                // A folder without either config database gets a result with no size text, only
                // the time label.
                return new ScanResult(file, sizeText, formatBackupTime(context, file));
            }
            BackupFilePreview backupFilePreview = new BackupFilePreview(file);
            // Each flag counts one category once, however many entries share it. For example,
            // entries of types 1, 2, 4 and 16 set hasType1, hasType2Or4 and hasApps, which gives a
            // typeCount of 3.
            boolean hasType1 = false;
            boolean hasType2Or4 = false;
            boolean hasType272 = false;
            boolean hasApps = false;
            boolean hasPluginData = false;
            for (BackupDataInfo backupDataInfo : BackupDbCompat.getInstance().getDataInfoList()) {
                int type = backupDataInfo.getType();
                if (type == 1) {
                    hasType1 = true;
                }
                else if (type == 2 || type == 4) {
                    hasType2Or4 = true;
                }
                else if (type == 16) {
                    hasApps = true;
                }
                else if (type == 272) {
                    hasType272 = true;
                }
                // Once one plugin type has matched, later entries skip the plugin lookup.
                if (!hasPluginData) {
                    for (int pluginType : ModuleTypeHelper.getPluginModuleTypes()) {
                        if (pluginType == type) {
                            hasPluginData = true;
                            break;
                        }
                    }
                }
            }
            int typeCount = (hasType1 ? 1 : 0) + (hasType2Or4 ? 1 : 0) + (hasType272 ? 1 : 0) + (hasApps ? 1 : 0) + (hasPluginData ? 1 : 0);
            ArrayList<String> previewLines = new ArrayList<>();
            long totalSize;
            // Only backups that contain type 16 add the bytes of the matching apks, tars and
            // splits in the App folder.
            if (!hasApps) {
                totalSize = backupFilePreview.getTotalSize();
            } else {
                ApkCount apkCount = getApkCount(context, file);
                totalSize = backupFilePreview.getTotalSize() + apkCount.totalSize;
            }
            // The cache is written before formatting, so the next scan reads this total and count
            // straight from the preview file.
            writePreviewFile(file, String.valueOf(totalSize), typeCount);
            previewLines.add(String.valueOf(totalSize));
            previewLines.add(Integer.toString(typeCount));
            sizeText = formatSizeText(context, previewLines);
        }
        return new ScanResult(file, sizeText, formatBackupTime(context, file));
    }

    /**
     * For a backup at "/x/Backup/Data/F", getParentFile().getParent() is "/x/Backup", so the conf
     * read is "/x/Backup/App/F.conf". Without that conf, an empty ApkCount is returned.
     */
    public static ApkCount getApkCount(Context context, File file) {
        ApkCount apkCount = new ApkCount();
        String configFileName = file.getName() + ".conf";
        String confFilePath = file.getParentFile().getParent() + File.separator + "App" + File.separator + configFileName;
        Logger.d(TAG, "--appConfFilePath-- = " + confFilePath);
        File confFile = new File(confFilePath);
        if (confFile.exists()) {
            Logger.d(TAG, "--appConfFilePath-- = " + confFilePath + "---exist");
            FileInputStream fileInputStream;
            try {
                fileInputStream = new FileInputStream(confFile);
            }
            catch (FileNotFoundException e) {
                Logger.info(TAG, "appConfFile not found");
                fileInputStream = null;
            }
            if (fileInputStream == null) {
                return apkCount;
            }
            // the conf file lists one apk name per line, without extension
            ArrayList<String> apkNames = new ArrayList<>();
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    apkNames.add(line.trim() + ".apk");
                }
            } catch (IOException e) {
                Logger.info(TAG, "bufferdReader IOException");
            } finally {
                // Both streams are closed whether or not reading failed; a partial list is still
                // used.
                CloseableUtils.closeAll(false, fileInputStream, bufferedReader);
            }
            if (!apkNames.isEmpty()) {
                // Apk files listed for this backup are counted only when their name appears in the
                // conf list, e.g. a conf line "com.a" matches "com.a.apk".
                List<File> apkFiles = BackupFileUtils.listApkFiles(file);
                if (apkFiles != null) {
                    int size = apkFiles.size();
                    for (File apkFile : apkFiles) {
                        if (apkNames.contains(apkFile.getName())) {
                            String path = apkFile.getPath();
                            if (path.length() <= 4) {
                                Logger.warning(TAG, "[getApkCount] filePath <= APK_EXT_LENGTH:" + path);
                                continue;
                            }
                            // Removes ".apk": "/x/App/com.a.apk" becomes "/x/App/com.a", which
                            // gives "/x/App/com.a.tar" and "/x/App/com.a_split_0.apk", "_split_1"
                            // and so on.
                            String basePath = path.substring(0, path.length() - 4);
                            File tarFile = new File(basePath + ".tar");
                            Logger.d(TAG, "--tarFile---exist " + tarFile.getName() + " " + tarFile.exists());
                            if (tarFile.exists()) {
                                apkCount.totalSize += apkFile.length() + tarFile.length();
                            } else {
                                apkCount.totalSize += apkFile.length();
                            }
                            // split apks are numbered from 0 up to the first missing one
                            for (int i = 0; i < size; i++) {
                                File splitFile = new File(basePath + "_split_" + i + ".apk");
                                if (!splitFile.exists()) {
                                    break;
                                }
                                apkCount.totalSize += splitFile.length();
                            }
                            apkCount.count++;
                        }
                    }
                }
            }
        }
        Logger.info(TAG, "getApkCount:" + apkCount.count);
        return apkCount;
    }

    // the preview file holds the total size and the type count, one per line
    public static void writePreviewFile(File file, String size, int typeCount) {
        boolean created;
        File previewFile = new File(file.getParentFile().getParent() + File.separator + ".Preview", file.getName() + ".preview");
        if (!previewFile.exists()) {
            try {
                created = FileUtils2.ensureDirectory(previewFile.getParentFile(), true);
                if (!previewFile.createNewFile()) {
                    created = false;
                }
            }
            catch (IOException e) {
                Logger.w(TAG, "writePreviewFile, IOException" + e.toString());
                created = false;
            }
        }
        else {
            try {
                // If the delete fails, the file still exists, so createNewFile returns false and
                // the old contents are left unwritten.
                if (!previewFile.delete()) {
                    Logger.e(TAG, "writePreviewFile, previewFile.delete failed!");
                }
                created = previewFile.createNewFile();
            }
            catch (Exception e) {
                Logger.w(TAG, "writePreviewFile, Exception" + e.toString());
                created = false;
            }
        }
        // Nothing is written unless the file was freshly created here.
        if (created) {
            FileOutputStream fileOutputStream = null;
            BufferedWriter bufferedWriter = null;
            try {
                fileOutputStream = new FileOutputStream(previewFile);
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
                bufferedWriter.write(size + "\r\n");
                bufferedWriter.write(Integer.toString(typeCount));
                bufferedWriter.flush();
            } catch (IOException e) {
                Logger.w(TAG, "writePreviewFile, IOException" + e.toString());
            } finally {
                CloseableUtils.closeQuietly(fileOutputStream, bufferedWriter);
            }
        }
    }

    /**
     * Returns null when the preview file is missing or can't be opened. Otherwise it returns the
     * trimmed lines, which are partial if a read fails; an empty file gives an empty list, which
     * formatSizeText rejects.
     */
    public static ArrayList<String> readPreviewFile(File file) {
        File previewFile = new File(file.getParentFile().getParent() + File.separator + ".Preview", file.getName() + ".preview");
        if (!previewFile.exists()) {
            return null;
        }
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(previewFile);
        }
        catch (FileNotFoundException e) {
            Logger.w(TAG, "readPreviewFile, FileNotFoundException" + e.toString());
            inputStream = null;
        }
        if (inputStream == null) {
            return null;
        }
        ArrayList<String> previewLines = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                previewLines.add(line.trim());
            }
            inputStream.close();
        } catch (IOException e) {
            Logger.w(TAG, "readPreviewFile, IOException" + e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (IOException e) {
                }
            }
        }
        return previewLines;
    }

    /**
     * Rebuilds the preview as buildScanResult does, but returns a SubTitle holding the raw byte
     * total and type count instead of formatted text. It returns null when there is no preview and
     * no config database.
     */
    public static synchronized SubTitle getFolderSubTitle(Context context, File file) {
        SubTitle subTitle = BackupFileScanner2.getPreviewSubTitle(context, readPreviewFile(file));
        if (subTitle == null) {
            ((BackupRestoreApplication) context.getApplicationContext()).setDatabaseDir(file.getAbsolutePath());
            if (!new File(file.getAbsolutePath(), "backup_config_new.db").exists()
                    && !new File(file.getAbsolutePath(), "backup_config.db").exists()) {
                return null;
            }
            BackupFilePreview backupFilePreview = new BackupFilePreview(file);
            boolean hasType1 = false;
            boolean hasType2Or4 = false;
            boolean hasType272 = false;
            boolean hasApps = false;
            boolean hasPluginData = false;
            for (BackupDataInfo backupDataInfo : BackupDbCompat.getInstance().getDataInfoList()) {
                int type = backupDataInfo.getType();
                if (type == 1) {
                    hasType1 = true;
                }
                else if (type == 2 || type == 4) {
                    hasType2Or4 = true;
                }
                else if (type == 16) {
                    hasApps = true;
                }
                else if (type == 272) {
                    hasType272 = true;
                }
                if (!hasPluginData) {
                    for (int pluginType : ModuleTypeHelper.getPluginModuleTypes()) {
                        if (pluginType == type) {
                            hasPluginData = true;
                            break;
                        }
                    }
                }
            }
            int typeCount = (hasType1 ? 1 : 0) + (hasType2Or4 ? 1 : 0) + (hasType272 ? 1 : 0) + (hasApps ? 1 : 0) + (hasPluginData ? 1 : 0);
            long totalSize;
            if (!hasApps) {
                totalSize = backupFilePreview.getTotalSize();
            } else {
                ApkCount apkCount = getApkCount(context, file);
                totalSize = apkCount.totalSize + backupFilePreview.getTotalSize();
            }
            writePreviewFile(file, String.valueOf(totalSize), typeCount);
            // The same string resource formatSizeText uses, with the size left unformatted for the
            // SubTitle to handle.
            subTitle = new SubTitle(R.string.main_preview_string);
            subTitle.setSize(totalSize);
            subTitle.setTypeCount(typeCount);
        }
        Logger.info(TAG, "formatSizeSubTitleForFolder  " + subTitle);
        return subTitle;
    }

    /**
     * Computes the size and type count of a planned transfer from the parent plugin entries, and
     * returns null for a null or empty map. Entries whose unique ID isn't a number are skipped.
     * Unlike the two preview builders, images, audio and video count separately here, so typeCount
     * can reach 8.
     */
    public static SubTitle buildPreviewTitle(Context context, File file, HashMap<String, PluginInfo> pluginInfos, TransferData transferData) {
        if (pluginInfos == null || pluginInfos.isEmpty()) {
            return null;
        }
        long totalSize = 0;
        boolean hasType1 = false;
        boolean hasType2Or4 = false;
        boolean hasType272 = false;
        boolean hasApps = false;
        boolean hasPluginData = false;
        boolean hasImages = false;
        boolean hasAudio = false;
        boolean hasVideo = false;
        for (PluginInfo pluginInfo : pluginInfos.values()) {
            if (pluginInfo.isParent()) {
                int type;
                try {
                    type = Integer.parseInt(pluginInfo.getUniqueID());
                } catch (NumberFormatException e) {
                    continue;
                }
                if (type == 1) {
                    // Sizes for types 1, 2/4 and 272 come from the folder that ModuleTypeHelper
                    // names for the type, inside this backup.
                    totalSize += getFolderSize(new File(file.getAbsolutePath(), ModuleTypeHelper.getTypeFolderName(type)));
                    hasType1 = true;
                }
                else if (type == 2 || type == 4) {
                    totalSize += getFolderSize(new File(file.getAbsolutePath(), ModuleTypeHelper.getTypeFolderName(type)));
                    hasType2Or4 = true;
                }
                else if (type == 16) {
                    // App size counts only files in "<root>/App" whose names contain one of the
                    // selected media strings (mode 0 of getFilteredSize).
                    totalSize += getFilteredSize(new File(file.getParentFile().getParent(), "App"), transferData.selectedMedia.toArray(new String[0]), 0);
                    hasApps = true;
                }
                else if (type == 272) {
                    totalSize += getFolderSize(new File(file.getAbsolutePath(), ModuleTypeHelper.getTypeFolderName(type)));
                    hasType272 = true;
                }
                else if (type == 818020) {
                    // Under type 818020, each of the selection strings "32", "64" and "96" adds
                    // one media folder and one category.
                    if (transferData.selectTypes.contains("32")) {
                        totalSize += getFolderSize(new File(file.getAbsolutePath(), "Image"));
                        hasImages = true;
                    }
                    if (transferData.selectTypes.contains("64")) {
                        totalSize += getFolderSize(new File(file.getAbsolutePath(), "Audio"));
                        hasAudio = true;
                    }
                    if (transferData.selectTypes.contains("96")) {
                        totalSize += getFolderSize(new File(file.getAbsolutePath(), "Video"));
                        hasVideo = true;
                    }
                }
                // This runs for every parent entry, so a plugin type adds the size of the plugin's
                // own backup path.
                for (int pluginType : ModuleTypeHelper.getPluginModuleTypes()) {
                    if (pluginType == type) {
                        totalSize += getFolderSize(new File(pluginInfo.getBackupPath()));
                        hasPluginData = true;
                        break;
                    }
                }
            }
        }
        SubTitle subTitle = new SubTitle(R.string.main_preview_string);
        subTitle.setSize(totalSize);
        int typeCount = (hasType1 ? 1 : 0) + (hasType2Or4 ? 1 : 0) + (hasType272 ? 1 : 0) + (hasApps ? 1 : 0)
                + (hasPluginData ? 1 : 0) + (hasImages ? 1 : 0) + (hasAudio ? 1 : 0) + (hasVideo ? 1 : 0);
        subTitle.setTypeCount(typeCount);
        return subTitle;
    }

    // mode 0 counts only files whose names contain one of the parts, mode 1 only those that contain none
    public static long getFilteredSize(File file, String[] nameParts, int mode) {
        long total = 0;
        if (file != null) {
            if (file.isFile()) {
                total = file.length();
            } else if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles == null) {
                    return 0;
                }
                total = sumFilteredFiles(listFiles, nameParts, 0, mode);
            }
        }
        return total;
    }

    /**
     * Walks the directory recursively and adds to `total`. A null `nameParts` counts every file.
     * For example, with parts {"com.a"}, "com.a.apk" counts in mode 0 and is skipped in mode 1;
     * any mode other than 0 or 1 skips every file.
     */
    public static long sumFilteredFiles(File[] files, String[] nameParts, long total, int mode) {
        for (File file : files) {
            long size;
            if (file.isDirectory()) {
                size = getFilteredSize(file, nameParts, mode);
            }
            else {
                // Entries that are neither a directory nor a regular file are skipped.
                if (!file.isFile()) {
                    continue;
                }
                if (nameParts != null) {
                    boolean matched = false;
                    for (String namePart : nameParts) {
                        if (file.getName().contains(namePart)) {
                            matched = true;
                        }
                    }
                    if (mode == 0) {
                        if (!matched) {
                            continue;
                        }
                    } else if (mode != 1 || matched) {
                        continue;
                    }
                }
                size = file.length();
            }
            total += size;
        }
        return total;
    }

    /**
     * Recursive byte sum of every regular file under `file`. It returns 0 for null, for a missing
     * path or for a directory that can't be listed.
     */
    public static long getFolderSize(File file) {
        long total = 0;
        if (file != null) {
            if (file.isFile()) {
                total = file.length();
            } else if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles == null) {
                    return 0;
                }
                for (File child : listFiles) {
                    long size;
                    if (child.isDirectory()) {
                        size = getFolderSize(child);
                    }
                    else {
                        if (!child.isFile()) {
                            continue;
                        }
                        size = child.length();
                    }
                    total += size;
                }
            }
        }
        return total;
    }

    /**
     * Reads the field without the lock; startScan calls it while holding the lock.
     */
    public boolean isScanning() {
        return this.scanThread != null;
    }

    /**
     * Works with the outer instance's context, lock, results and scanThread.
     */
    public class ScanThread extends Thread {
        /**
         * Sortable times keyed by folder name only, so same-named folders under different roots
         * share one entry.
         */
        public final HashMap<String, String> backupTimeCache = new HashMap<>();
        /**
         * Set by cancel. It is checked before each listing step and before the callback, but not
         * during the per-folder result building.
         */
        public boolean cancelled = false;
        public ScanCallback callback;

        public ScanThread(ScanCallback scanCallback) {
            this.callback = scanCallback;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            // Migration runs before any folder is listed, so migrated backups are picked up by
            // this scan.
            BackupDataMigrator.migrateBackupData(context);
            Logger.info(BackupFileScanner.TAG, "scanFile -----1 ");
            ArrayList<File> backupFiles = collectBackupFiles();
            // Extra folders come from BackupFileScanner2.scanBackupFiles, which is handed
            // scanBackupDir; this happens only when the database reports that backup is supported.
            if (BackupDbCompat.getInstance().isBackupSupported()) {
                backupFiles.addAll(BackupFileScanner2.scanBackupFiles(context, this::scanBackupDir));
            }
            // The list is built locally and copied into results under the lock, unless a newer
            // scan has started. The callback receives a copy taken under the lock.
            ArrayList<ScanResult> scanResults = new ArrayList<>();
            // Sorting happens before results are built, so `results` and the callback list come
            // out newest first.
            sortByTime(backupFiles);
            for (File backupFile : backupFiles) {
                scanResults.add(BackupFileScanner.buildScanResult(context, backupFile));
            }
            Logger.info(BackupFileScanner.TAG, "scanFile -----2");
            synchronized (lock) {
                // A null scanThread means stopScan ran, and the results are still stored. A
                // different thread means a newer scan started, so its results are left alone.
                if (scanThread == null || scanThread == this) {
                    results.clear();
                    results.addAll(scanResults);
                }
                Logger.info(BackupFileScanner.TAG, "send message FINISH");
                if (!this.cancelled && this.callback != null) {
                    // The callback runs under the lock and before scanThread is cleared. A
                    // startScan called from inside it therefore sees a scan still running and does
                    // nothing.
                    this.callback.onScanFinished(new ArrayList<>(results));
                }
                this.callback = null;
                if (scanThread == this) {
                    scanThread = null;
                }
            }
        }

        /**
         * Scans the internal and internal public backup roots, plus the external one only when an
         * SD card is available.
         */
        public final ArrayList<File> collectBackupFiles() {
            List<String> paths = new ArrayList<>();
            paths.add(PathConstants.INSTANCE.getInternalBackupPathValue());
            paths.add(PathConstants.INSTANCE.getInternalPublicBackupPathValue());
            if (SDCardUtils.isExternalSdCardAvailable()) {
                paths.add(PathConstants.INSTANCE.getExternalBackupPath());
            }
            return scanPaths(paths);
        }

        public final ArrayList<File> scanPaths(List<String> list) {
            ArrayList<File> backupFiles = new ArrayList<>();
            // Cancellation is checked once here; scanBackupDir checks it again for each path.
            if (!this.cancelled) {
                for (String path : list) {
                    backupFiles.addAll(scanBackupDir(path));
                }
            }
            return backupFiles;
        }

        /**
         * Under root P, each usable subfolder of "P/Data" is one backup, and "P/App" itself can be
         * one more.
         */
        public final ArrayList<File> scanBackupDir(String path) {
            Logger.d(BackupFileScanner.TAG, "scanBackupFiles, path = " + path);
            ArrayList<File> backupFiles = new ArrayList<>();
            if (path != null && !this.cancelled) {
                String dataPath = path + File.separator + "Data";
                String appPath = path + File.separator + "App";
                Logger.d(BackupFileScanner.TAG, "scanBackupFiles dataPath = " + dataPath + ", appPath = " + appPath);
                // listFiles gives null for a missing folder, which filterBackupFolders turns into
                // null, so nothing is added for it.
                ArrayList<File> dataFolders = filterBackupFolders(new File(dataPath).listFiles(), false);
                ArrayList<File> appFolders = filterBackupFolders(new File(appPath).listFiles(), true);
                if (dataFolders != null) {
                    backupFiles.addAll(dataFolders);
                }
                if (appFolders != null) {
                    backupFiles.addAll(appFolders);
                }
            }
            return backupFiles;
        }

        /**
         * Returns null when `files` is null or the scan is cancelled. For Data, it deletes each
         * subfolder that holds the temp marker or is empty and keeps the rest. For App, it returns
         * the App folder alone only when there are apks and no .conf; otherwise it returns null.
         */
        public final ArrayList<File> filterBackupFolders(File[] files, boolean isAppDir) {
            if (files != null && !this.cancelled) {
                ArrayList<File> folders = new ArrayList<>();
                if (!isAppDir) {
                    for (File file : files) {
                        if (!file.isFile()) {
                            if (BackupFileScanner.this.hasTmpFile(file) || FileUtils2.isEmptyFolder(file)) {
                                FileUtils2.deleteFile(file);
                            } else {
                                Logger.d(BackupFileScanner.TAG, "filterFile, " + file + " is NOT empty folder.");
                                folders.add(file);
                            }
                        }
                    }
                    return folders;
                }
                boolean hasConf = false;
                boolean hasApk = false;
                for (File file : files) {
                    if (file != null && file.getName().endsWith(".conf")) {
                        hasConf = true;
                    } else if (file != null && file.getName().endsWith(".apk")) {
                        hasApk = true;
                    }
                }
                // apks without any .conf file: the App folder itself counts as a backup
                if (!hasConf && hasApk) {
                    // Every entry comes from one listFiles call, so the first entry's parent is
                    // the App folder; hasApk guarantees at least one entry.
                    folders.add(files[0].getParentFile());
                    return folders;
                }
            }
            return null;
        }

        public final void sortByTime(ArrayList<File> backupFiles) {
            if (backupFiles == null) {
                return;
            }
            Collections.sort(backupFiles, this::compareByTime);
        }

        // newest backup first
        private int compareByTime(File file, File otherFile) {
            String backupTime = getBackupTime(file);
            String otherBackupTime = getBackupTime(otherFile);
            if (backupTime == null || otherBackupTime == null) {
                return 0;
            }
            return otherBackupTime.compareTo(backupTime);
        }

        /**
         * Folder names that don't parse, such as "App", fall back to the folder's last-modified
         * time. Each name is parsed only once per thread thanks to the cache.
         */
        public final String getBackupTime(File file) {
            String name = file.getName();
            if (this.backupTimeCache.containsKey(name)) {
                return this.backupTimeCache.get(name);
            }
            SimpleDateFormat sortableFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            SimpleDateFormat folderNameFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault());
            Date date = null;
            try {
                date = folderNameFormat.parse(name);
            }
            catch (Exception e) {
                Logger.warning(BackupFileScanner.TAG, "getBackupTime parse error, string is :" + name);
            }
            if (date == null) {
                date = new Date(file.lastModified());
            }
            String backupTime = sortableFormat.format(date);
            this.backupTimeCache.put(name, backupTime);
            return backupTime;
        }
    }

    /**
     * Called at most once per scan, on the scan thread, and not at all if the scan was cancelled.
     */
    public interface ScanCallback {
        void onScanFinished(ArrayList<ScanResult> scanResults);
    }

    /**
     * Only one scan runs at a time. A call made while one is registered is ignored, and its
     * callback is never called.
     */
    public void startScan(ScanCallback scanCallback) {
        synchronized (this.lock) {
            if (!isScanning()) {
                this.scanThread = new ScanThread(scanCallback);
                Logger.info(TAG, "startScanFiles mScanThread = " + this.scanThread);
                this.scanThread.start();
            } else {
                Logger.info(TAG, "don't need to startScanFiles mFileScanner is running");
            }
        }
    }

    /**
     * The thread is unregistered right away but keeps running until its next cancellation check. A
     * new startScan can therefore start a second thread meanwhile, and run's check keeps the old
     * thread from overwriting `results`.
     */
    public void stopScan() {
        synchronized (this.lock) {
            if (this.scanThread != null) {
                this.scanThread.cancel();
                this.scanThread = null;
                Logger.info(TAG, "quitScan");
            }
        }
    }
}

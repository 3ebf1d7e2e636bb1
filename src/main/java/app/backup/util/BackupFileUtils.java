package app.backup.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.log.Logger;

/**
 * Files of the local backup records. A backup root holds "Data/&lt;record&gt;" folders and an
 * "App" folder with the APKs and one "&lt;record&gt;.conf" per record that names its APKs (one
 * package per line); an App folder with APKs but no conf file is a record of its own.
 */
public final class BackupFileUtils {
    private static final String TAG = "BackupFileUtils";
    private static final String APP_FOLDER = "App";
    private static final String CONF_SUFFIX = ".conf";
    private static final String APK_SUFFIX = ".apk";

    private BackupFileUtils() {
    }

    /** File name without folders and without its last extension ("/a/com.x.y.apk" -> "com.x.y"). */
    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Extension after the last dot of the file name, or null when there is none. */
    public static String getFileExtension(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
    }

    /** The App folder of a record: the folder itself for an App record, else the root's App. */
    private static File getAppFolder(File record) {
        if (APP_FOLDER.equals(record.getName())) {
            return record;
        }
        File dataFolder = record.getParentFile();
        File root = dataFolder == null ? null : dataFolder.getParentFile();
        return root == null ? null : new File(root, APP_FOLDER);
    }

    /** The APKs beside a record, in its root's App folder. */
    public static List<File> listApkFiles(File record) {
        List<File> apks = new ArrayList<>();
        if (record == null) {
            return apks;
        }
        File appFolder = getAppFolder(record);
        File[] files = appFolder == null ? null : appFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && "apk".equalsIgnoreCase(getFileExtension(file))) {
                    apks.add(file);
                }
            }
        }
        return apks;
    }

    /** Total size of the files under the folder, leaving out the listed absolute paths. */
    public static long getFolderSize(File folder, Collection<String> excludePaths) {
        if (folder == null || !folder.exists()) {
            return 0L;
        }
        if (excludePaths != null && excludePaths.contains(folder.getAbsolutePath())) {
            return 0L;
        }
        if (folder.isFile()) {
            return folder.length();
        }
        long size = 0L;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child, excludePaths);
            }
        }
        return size;
    }

    /**
     * Deletes backup records: each Data folder with its conf file, and the APKs of its conf that
     * no other record's conf still names. An App record is deleted as a whole.
     *
     * @throws IOException when a record could not be deleted completely
     */
    public static void deleteBackupFiles(List<File> records) throws IOException {
        if (records == null) {
            return;
        }
        List<String> failed = new ArrayList<>();
        for (File record : records) {
            if (record == null || !record.exists()) {
                continue;
            }
            File appFolder = getAppFolder(record);
            if (record.equals(appFolder)) {
                if (!FileOperator.deleteFileOrFolder(record)) {
                    failed.add(record.getName());
                }
                continue;
            }
            Set<String> apkNames = new HashSet<>();
            if (appFolder != null) {
                File conf = new File(appFolder, record.getName() + CONF_SUFFIX);
                apkNames.addAll(readConf(conf));
                if (!FileOperator.deleteFileOrFolder(conf)) {
                    failed.add(conf.getName());
                }
                apkNames.removeAll(namesInOtherConfs(appFolder));
                for (String apkName : apkNames) {
                    File apk = new File(appFolder, apkName + APK_SUFFIX);
                    if (!FileOperator.deleteFileOrFolder(apk)) {
                        failed.add(apk.getName());
                    }
                }
            }
            if (!FileOperator.deleteFileOrFolder(record)) {
                failed.add(record.getName());
            }
            Logger.d(TAG, "deleteBackupFiles " + record.getName() + ", apks " + apkNames.size());
        }
        if (!failed.isEmpty()) {
            throw new IOException("could not delete " + failed);
        }
    }

    private static Set<String> namesInOtherConfs(File appFolder) {
        Set<String> names = new HashSet<>();
        File[] files = appFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(CONF_SUFFIX)) {
                    names.addAll(readConf(file));
                }
            }
        }
        return names;
    }

    private static List<String> readConf(File conf) {
        List<String> names = new ArrayList<>();
        if (!conf.isFile()) {
            return names;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(conf), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String name = line.trim();
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        } catch (IOException e) {
            Logger.w(TAG, "readConf " + conf.getName() + " " + e.getMessage());
        }
        return names;
    }
}

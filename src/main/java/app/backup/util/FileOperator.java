package app.backup.util;

import java.io.File;
import java.io.IOException;

import app.log.Logger;

/**
 * Small file operations of the backup folders.
 */
public final class FileOperator {
    private static final String TAG = "FileOperator";
    private static final String NO_MEDIA = ".nomedia";

    private FileOperator() {
    }

    /**
     * Creates the folder if needed and a ".nomedia" file in it, so the media scanner leaves the
     * backup data out of the gallery. Returns whether the file exists afterwards.
     */
    public static boolean createNoMediaFile(String folderPath) {
        if (folderPath == null) {
            return false;
        }
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            Logger.w(TAG, "createNoMediaFile mkdirs failed " + Logger.getSafePath(folderPath));
        }
        return createNewFileFast(new File(folder, NO_MEDIA));
    }

    /** Creates the file and its parent folders; true only when a new file was created. */
    public static boolean createNewFileFast(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger.w(TAG, "createNewFileFast mkdirs failed " + Logger.getSafePath(parent.getAbsolutePath()));
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            Logger.w(TAG, "createNewFileFast " + e.getMessage());
            return false;
        }
    }

    /** Deletes a file, or a folder with everything in it; true when nothing is left. */
    public static boolean deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrFolder(child);
                }
            }
        }
        boolean deleted = file.delete();
        if (!deleted) {
            Logger.w(TAG, "deleteFileOrFolder failed " + Logger.getSafePath(file.getAbsolutePath()));
        }
        return deleted || !file.exists();
    }
}

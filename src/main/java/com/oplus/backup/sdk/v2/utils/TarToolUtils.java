package com.oplus.backup.sdk.v2.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of the app-data tar files: what of an app's data folder is never carried over.
 */
public final class TarToolUtils {
    /**
     * The folders Android rebuilds for every app and leaves out of its own app-data backups
     * (getCacheDir, getCodeCacheDir, getNoBackupFilesDir).
     */
    private static final List<String> BLACK_FILES = Arrays.asList("cache", "code_cache", "no_backup");

    private TarToolUtils() {
    }

    /**
     * The files and folders (relative to the app's data folder; a "*" stands for any suffix) that
     * are deleted from the package's restored data.
     */
    public static List<String> getBlackFile(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }
        return new ArrayList<>(BLACK_FILES);
    }
}

package app.backup.util;

import android.os.Environment;
import android.os.StatFs;

import app.log.Logger;

/**
 * Free space of the storages the backups are written to.
 */
public final class StorageSizeUtils {
    private static final String TAG = "StorageSizeUtils";
    /** Free space a storage must keep before a backup is put on it. */
    public static final long MIN_FREE_SIZE = 500L * 1024L * 1024L;

    private StorageSizeUtils() {
    }

    /** Bytes free on the phone's shared storage. */
    public static long getSdCardAvailableSize() {
        return getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** Bytes free on the storage holding the path; 0 when it cannot be read. */
    public static long getAvailableSize(String path) {
        if (path == null) {
            return 0L;
        }
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "getAvailableSize " + Logger.getSafePath(path) + " " + e.getMessage());
            return 0L;
        }
    }

    /** Whether the storage holding the path has more than MIN_FREE_SIZE free. */
    public static boolean isStorageSizeEnough(String path) {
        return getAvailableSize(path) > MIN_FREE_SIZE;
    }
}

package filter;

import java.io.File;

import app.clone.filter.DebugFlags;
import app.clone.filter.TransferFilterList;
import app.log.FileUtils2;
import app.log.Logger;

/**
 * The app restore's per-package rules that the clone filter's lists answer: which apps only get
 * their data folder emptied before a restore, which are started in the background after it, and
 * which restored files an app does not need on this phone.
 */
public final class AppRestoreFilter {
    private static final String TAG = "AppRestoreFilter";

    private AppRestoreFilter() {
    }

    /**
     * The default apps (launcher, keyboard, dialer ...) keep running while they are restored:
     * only their data files are deleted, instead of clearing the whole user data.
     */
    public static boolean isOnlyClearAppData(String packageName) {
        return DebugFlags.isDefaultApp(null, packageName);
    }

    /** The priority apps are started in the background once restored. */
    public static boolean isPreloadable(String packageName) {
        return packageName != null && DebugFlags.getPriorityPackages(null).contains(packageName);
    }

    /** Deletes the restored files under dataFolder that the package's no-need rules name. */
    public static void handleRestoredFiles(String dataFolder, String packageName) {
        if (dataFolder == null || TransferFilterList.getPatternsForPackage(packageName).isEmpty()) {
            return;
        }
        deleteNoNeedFiles(new File(dataFolder), packageName);
    }

    private static void deleteNoNeedFiles(File file, String packageName) {
        if (TransferFilterList.isNoNeedTransferPath(packageName, file.getPath())) {
            Logger.d(TAG, "handleRestoredFiles delete " + Logger.getSafePath(file.getPath()));
            FileUtils2.deleteFileOrFolder(file);
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteNoNeedFiles(child, packageName);
            }
        }
    }
}

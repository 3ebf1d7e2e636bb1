/*
 * Summarises one backup folder so it can be previewed. The constructor stores the folder and at
 * once computes its byte size, leaving out four config database files. The item type IDs are
 * worked out only on the first getItemTypes call and then cached. Each name that matches a known
 * module name marks that module as present. The modules found are then turned into numeric IDs in
 * a fixed order. Per-type counts are never read from disk. Callers supply them with setItemCount
 * and read them back with getItemCount.
 */
package app.backup.util2;

import android.content.Context;
import android.util.SparseIntArray;

import app.backup.util.BackupFileUtils;
import app.log.FileUtils2;
import app.log.Logger;

import com.oplus.backuprestore.compat.constant.ConstantCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupFilePreview {
    private static final String TAG = "/BackupFilePreview";
    /**
     * Stays null when the constructor is given null, and in that case totalSize keeps its initial
     * 0.
     */
    public File backupDir = null;
    public long totalSize = 0L;
    /**
     * Keyed by item type ID and filled only through setItemCount.
     */
    public SparseIntArray itemCounts = new SparseIntArray();
    /**
     * Null until getItemTypes first runs, then reused, so later changes to the folder are not
     * picked up.
     */
    public ArrayList<Integer> itemTypes;

    /**
     * Paths are built from backupDir's absolute path. For a folder /x/bk, one of the excluded
     * entries is "/x/bk/backup_config.db". The config databases and their -journal files are
     * therefore not counted in the size.
     */
    public final void calculateTotalSize() {
        List<String> excludeFiles = new ArrayList<>();
        excludeFiles.add(backupDir.getAbsolutePath() + File.separator + "backup_config_new.db");
        excludeFiles.add(backupDir.getAbsolutePath() + File.separator + "backup_config_new.db-journal");
        excludeFiles.add(backupDir.getAbsolutePath() + File.separator + "backup_config.db");
        excludeFiles.add(backupDir.getAbsolutePath() + File.separator + "backup_config.db-journal");
        totalSize = BackupFileUtils.getFolderSize(backupDir, excludeFiles);
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Parses the folder once. Later calls return the same list instance, whatever context is
     * passed.
     */
    public ArrayList<Integer> getItemTypes(Context context) {
        if (itemTypes == null) {
            itemTypes = parseItemTypes(context);
        }
        return itemTypes;
    }

    /**
     * Does file I/O through calculateTotalSize, so creating a preview walks the folder. On null it
     * logs and returns, leaving every field at its default.
     */
    public BackupFilePreview(File backupFolderToPreview) {
        if (backupFolderToPreview == null) {
            Logger.e(TAG, "constractor error! file is null");
            return;
        }
        itemCounts.clear();
        backupDir = backupFolderToPreview;
        Logger.d(TAG, "new BackupFilePreview: file is " + backupFolderToPreview);
        calculateTotalSize();
    }

    public final ArrayList<Integer> parseItemTypes(Context context) {
        // listFiles returns null when backupDir is not a readable directory, and the result is
        // then an empty list.
        File[] files = backupDir.listFiles();
        ArrayList<Integer> itemsID = new ArrayList<>();
        HashMap<String, Boolean> temp = new HashMap<>();
        if (files != null) {
            for (File file : files) {
                // Only entries for which FileUtils2.isFolderEmpty returns true are matched against
                // module names.
                if (FileUtils2.isFolderEmpty(file)) {
                    String dirName = file.getName();
                    Logger.d(TAG, "parseItemTypes: file finded = " + dirName);
                    // Names are compared ignoring case and stored under one fixed key, so "SMS"
                    // and "sms" both set "Sms". The map works as a set, and duplicates collapse.
                    if (dirName.equalsIgnoreCase("Contact")) {
                        temp.put("Contact", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("ContactBlacklist")) {
                        temp.put("ContactBlacklist", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("UserCenter")) {
                        temp.put("UserCenter", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (ConstantCompat.getInstance().isGestureFolder(dirName)) {
                        temp.put(ConstantCompat.getInstance().getGestureTag(), true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("Calendar")) {
                        temp.put("Calendar", true);
                    } else if (dirName.equalsIgnoreCase("Mms")) {
                        temp.put("Mms", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("Sms")) {
                        temp.put("Sms", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("NearMe")) {
                        temp.put("NearMe", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("CallRecord")) {
                        temp.put("CallRecord", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("Clock")) {
                        temp.put("Clock", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("Browser")) {
                        temp.put("Browser", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("Weather")) {
                        temp.put("Weather", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    } else if (dirName.equalsIgnoreCase("Setting")) {
                        temp.put("Setting", true);
                        Logger.d(TAG, "list add:Module" + dirName);
                    }
                }
            }
        }
        // The output order is fixed by this sequence of checks, not by the order of the listing.
        // Folders "sms" and "Contact" give [1, 2]. Each ID appears at most once.
        if (temp.containsKey("Contact")) {
            itemsID.add(1);
            Logger.info(TAG, "parseItemTypes:ModuleContact");
        }
        if (temp.containsKey("ContactBlacklist")) {
            itemsID.add(592);
            Logger.info(TAG, "parseItemTypes:ModuleContactBlacklist");
        }
        if (temp.containsKey("Sms")) {
            itemsID.add(2);
        }
        if (temp.containsKey("Mms")) {
            itemsID.add(4);
        }
        if (temp.containsKey("Calendar")) {
            itemsID.add(8);
            Logger.info(TAG, "parseItemTypes:ModuleCalendar");
        }
        if (temp.containsKey("CallRecord")) {
            itemsID.add(272);
            Logger.info(TAG, "parseItemTypes:ModuleCallRecord");
        }
        if (temp.containsKey("Clock")) {
            itemsID.add(288);
            Logger.info(TAG, "parseItemTypes:ModuleClock");
        }
        if (temp.containsKey("Browser")) {
            itemsID.add(304);
            Logger.info(TAG, "parseItemTypes:ModuleBrowser");
        }
        if (temp.containsKey("Weather")) {
            itemsID.add(320);
            Logger.info(TAG, "parseItemTypes:ModuleWeather");
        }
        if (temp.containsKey("UserCenter")) {
            itemsID.add(624);
        }
        if (temp.containsKey(ConstantCompat.getInstance().getGestureTag())) {
            itemsID.add(656);
        }
        if (temp.containsKey("Setting")) {
            itemsID.add(384);
        }
        if (temp.containsKey("Layout")) {
            itemsID.add(352);
        }
        return itemsID;
    }

    /**
     * A second call for the same type replaces the earlier count.
     */
    public void setItemCount(int dataType, int count) {
        Logger.v(TAG, "setItemCount: type = " + dataType + ",count = " + count);
        itemCounts.put(dataType, count);
    }

    /**
     * A type that was never set returns 0, the SparseIntArray default for a missing key.
     */
    public int getItemCount(int dataType) {
        if (itemCounts != null) {
            return itemCounts.get(dataType);
        }
        return 0;
    }
}

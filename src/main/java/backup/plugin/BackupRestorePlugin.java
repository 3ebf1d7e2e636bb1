/*
 * A backup/restore plugin processor whose prepareConfig picks a timestamped directory that does
 * not exist yet or is empty, under the "Data" folder of the backup storage path. getBackupDir
 * exposes that directory. The source is "BackupRestore" with flag 1.
 */
package backup.plugin;

import android.content.Context;

import com.oplus.backuprestore.common.utils.DateUtil;
import com.oplus.backuprestore.utils.SDCardUtils;

import plugin.process.AbsPluginProcessor;

import java.io.File;

import app.log.Logger;

public class BackupRestorePlugin extends AbsPluginProcessor {

    /**
     * Holds the same context that was passed to the superclass.
     */
    public Context context2;
    public String backupPath;

    public BackupRestorePlugin(Context context, int type) {
        super(context, type);
        context2 = context;
    }

    @Override
    public void prepareConfig() {
        String tempPath = SDCardUtils.getBackupStoragePath();
        Logger.debug("BRPluginProcessor", "initBackupPath, path = " + tempPath);

        // A null storage path leaves backupPath unchanged.
        if (tempPath != null) {
            tempPath = tempPath + File.separator + "Data";
            int i = 0;
            File dir;
            File[] files = null;
            // Use the first timestamped directory that is missing or empty.
            do {
                files = null;
                // The post-increment makes the first try use the current time and each retry one
                // second later, so if the "now" directory has files, the next pass tries now plus
                // 1000 ms.
                backupPath = tempPath + File.separator + DateUtil.formatTime(System.currentTimeMillis() + 1000L * i++);
                dir = new File(backupPath);
                if (dir.exists()) {
                    // listFiles returns null for a non-directory or on an I/O error, and that also
                    // ends the loop.
                    files = dir.listFiles();
                }
            } while ((files != null) && (files.length > 0));
        }
    }

    @Override
    public String getBackupDir() {
            // Null until prepareConfig has set a value.
            return backupPath;
    }

    @Override
    public String getSource() {
        return "BackupRestore";
    }

    @Override
    public int getSourceFlag() {
       return 1;
    }
}

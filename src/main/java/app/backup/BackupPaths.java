/*
 * Returns the backup directory path taken from the shared PathConstants instance.
 */
package app.backup;

import com.oplus.backuprestore.utils.PathConstants;

public class BackupPaths {

    public static String getBackupDir(){
        return PathConstants.INSTANCE.getInternalMelsaRenPCToolAppPathValue();
    }
}

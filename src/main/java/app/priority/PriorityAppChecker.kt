package app.priority

import app.clone.filter.DebugFlags
import com.oplus.melsaren.file.transfer.FileInfo
import com.oplus.foundation.BackupRestoreApplication

/**
 * The apps sent and installed first (the clone filter's priority list): their files carry the
 * priority flag so the new phone handles them ahead of the rest.
 */
object PriorityAppChecker {

    @JvmStatic
    fun isPriorityApp(packageName: String?): Boolean =
        packageName != null && DebugFlags.getPriorityPackages(BackupRestoreApplication.getGlobalContext()).contains(packageName)

    /** FileInfo.FLAG_PRIORITY_FILE for a priority app's files, 0 for others. */
    @JvmStatic
    fun getPriorityFlag(packageName: String?): Int =
        if (isPriorityApp(packageName)) FileInfo.FLAG_PRIORITY_FILE else 0
}

/*
 * Retries a platform check for a relative-path file named Backup under this package, a limited
 * number of times over the app's life, and records in private preferences once it succeeds. The
 * work runs only when the OS check passes and DeviceFlags.isOnePlus is true.
 */
package app.backup.util2

import android.content.Context
import app.log.Logger
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import kotlin.jvm.JvmStatic

object BackupDataMigrator {
    @JvmStatic
    fun migrateBackupData(context: Context) {
        if (OSVersionCompat.getInstance().isOplusOs()) {
            if (!DeviceFlags.isOnePlus) {
                return
            }
            val pref = context.getSharedPreferences(
                    "migrate_backup_data_pref",
                    Context.MODE_PRIVATE
            )

            val hasMigrate = pref.getBoolean("has_migrate_backup_data", false)
            var fixAppDataTimes = pref.getInt("fix_app_data_times", 0)
            Logger.i("MigrateDataUtils",
                    "migrateBackupDataAfterOta hasMigrate:$hasMigrate fixAppDataTimes:$fixAppDataTimes")

            // A success flag and a persisted attempt counter both gate the work. Each call tries
            // up to 3 times, and calls stop trying once the counter reaches 10. For example, a
            // stored 9 still passes, allowing three more tries and storing 12.
            if (!hasMigrate && fixAppDataTimes < 10) {
                var count = 0
                while (count < 3) {
                    count++
                    fixAppDataTimes++
                    val result =
                            PackageManagerCompat.getInstance().hasRelativePathFile(context.packageName, "Backup",
                                    16)
                    Logger.i("MigrateDataUtils", "fixupAppData retryTimes:$count result:$result")
                    // On success the flag is saved and the loop ends early; the counter is still
                    // written after the loop.
                    if (result) {
                        pref.edit()
                                .putBoolean("has_migrate_backup_data", true)
                                .apply()
                        break
                    }
                }
                pref.edit()
                        .putInt("fix_app_data_times", fixAppDataTimes)
                        .apply()
            } else {
                Logger.i("MigrateDataUtils", "have migrate no need to migrate")
            }
        }
    }
}

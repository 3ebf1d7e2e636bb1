package pathmigrate

import android.content.pm.PackageManager
import com.oplus.melsaren.file.FileConstants

/** Mode and group the files given to an app get (02770, group 1078), as the receiver sets them. */
internal const val APP_FILE_MODE = 1528

/**
 * Marks [migrateFile] as a file of [packageName]'s own folder: the receiver gives it to that
 * app's uid, or keeps it for UpdateAppPathWorker while the app is not installed yet.
 */
internal fun markAppOwned(migrateFile: MigrateFile, packageName: String) {
    migrateFile.isUpdatePath = true
    migrateFile.packageName = packageName
    migrateFile.updateType = APP_FILE_MODE
    migrateFile.permission = try {
        FileConstants.globalContext.packageManager.getApplicationInfo(packageName, 0).uid
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }
}

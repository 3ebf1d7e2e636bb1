package pathmigrate

import com.oplus.backuprestore.utils.PathConstants

/**
 * Files of the transfer's public app folder (Backup/MelsaRen/App on the shared storage) are kept
 * in the app's own Backup/MelsaRen/App folder instead.
 */
class AppFilePathMigrateInterceptorImpl : MigrateInterceptor {
    override fun intercept(migrateFile: MigrateFile): Boolean {
        val publicAppPath = PathConstants.getPublicMelsaRenAppPathValue()
        if (publicAppPath.isNotEmpty() && migrateFile.path.startsWith(publicAppPath)) {
            migrateFile.path = PathConstants.getInternalMelsaRenAppPathValue() +
                migrateFile.path.substring(publicAppPath.length)
        }
        return false
    }
}

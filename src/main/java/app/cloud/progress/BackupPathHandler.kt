package app.cloud.progress

import app.log.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Readies a finished cloud backup for upload: each module folder of the backup (Contact,
 * CallRecord ...) is packed into "<module>.zip" beside it, the file the cloud app uploads and a
 * cloud restore unpacks again into a folder of that name.
 */
object BackupPathHandler {
    private const val TAG = "BackupPathHandler"

    @JvmStatic
    fun handleBackupPath(backupPath: String?) {
        if (backupPath.isNullOrBlank()) {
            return
        }
        val modules = File(backupPath).listFiles { f -> f.isDirectory } ?: return
        for (module in modules) {
            val zip = File(module.parentFile, module.name + ".zip")
            try {
                ZipOutputStream(FileOutputStream(zip)).use { zos -> addFolder(zos, module, "") }
                Logger.d(TAG, "packed ${module.name}: ${zip.length()} bytes")
            } catch (e: IOException) {
                Logger.w(TAG, "handleBackupPath, pack ${module.name} failed: ${e.message}")
                zip.delete()
            }
        }
    }

    private fun addFolder(zos: ZipOutputStream, folder: File, prefix: String) {
        val children = folder.listFiles() ?: return
        for (child in children) {
            val name = prefix + child.name
            if (child.isDirectory) {
                zos.putNextEntry(ZipEntry("$name/"))
                zos.closeEntry()
                addFolder(zos, child, "$name/")
            } else {
                zos.putNextEntry(ZipEntry(name))
                FileInputStream(child).use { it.copyTo(zos) }
                zos.closeEntry()
            }
        }
    }
}

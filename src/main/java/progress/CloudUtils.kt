package progress

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/** Helpers of the cloud restore: the module archives the cloud app downloads are zip files. */
object CloudUtils {

    /** Unpacks the zip file into the target folder (made if missing); entries may not leave it. */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zipPath: String, targetPath: String) {
        val target = File(targetPath).canonicalFile
        if (!target.exists() && !target.mkdirs()) {
            throw IOException("cannot create $targetPath")
        }
        ZipInputStream(FileInputStream(zipPath)).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                val out = File(target, entry.name).canonicalFile
                if (!out.path.startsWith(target.path + File.separator)) {
                    throw IOException("zip entry outside the target: ${entry.name}")
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    BufferedOutputStream(FileOutputStream(out)).use { zis.copyTo(it) }
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }
    }
}

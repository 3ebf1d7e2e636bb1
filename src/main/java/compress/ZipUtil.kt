package compress

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Packs a file or folder into a zip archive and unpacks one into a folder.
 */
object ZipUtil {

    /**
     * Packs [srcPath] (a file, or a folder with everything below it, entries relative to it) into
     * the archive [zipPath].
     */
    @JvmStatic
    fun zip(srcPath: String, zipPath: String) {
        val src = File(srcPath)
        File(zipPath).parentFile?.mkdirs()
        ZipOutputStream(FileOutputStream(zipPath)).use { out ->
            if (src.isDirectory) {
                src.walkTopDown().filter { it != src }.forEach { file ->
                    val name = file.relativeTo(src).invariantSeparatorsPath
                    if (file.isDirectory) {
                        out.putNextEntry(ZipEntry("$name/"))
                        out.closeEntry()
                    } else {
                        out.putNextEntry(ZipEntry(name))
                        FileInputStream(file).use { it.copyTo(out) }
                        out.closeEntry()
                    }
                }
            } else {
                out.putNextEntry(ZipEntry(src.name))
                FileInputStream(src).use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }

    /**
     * Unpacks the archive [zipPath] into the folder [destPath].
     */
    @JvmStatic
    fun unzip(zipPath: String, destPath: String) {
        val dest = File(destPath)
        dest.mkdirs()
        ZipInputStream(FileInputStream(zipPath)).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val target = File(dest, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    FileOutputStream(target).use { input.copyTo(it) }
                }
                input.closeEntry()
                entry = input.nextEntry
            }
        }
    }
}

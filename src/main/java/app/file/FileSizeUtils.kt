package app.file

import app.clone.filter.DebugFlags
import java.io.File

/**
 * Sizes of files and folders, and the folders (relative to the storage root) the file scan
 * treats apart: custom folders are walked file by file, black folders are left out of the media
 * query. Both lists come from the clone filter config (lists "custom_scan_dirs", "black_scan_dirs").
 */
object FileSizeUtils {

    @JvmStatic
    fun getCustomDirs(): Array<String> = DebugFlags.list("custom_scan_dirs").toTypedArray()

    @JvmStatic
    fun getBlackDirs(): Array<String> = DebugFlags.list("black_scan_dirs").toTypedArray()

    /** The size of a file, or of everything under a folder; 0 when the path does not exist. */
    @JvmStatic
    fun getFileSize(path: String): Long = sizeOf(File(path))

    @JvmStatic
    fun getFolderSize(path: String?): Long = if (path.isNullOrEmpty()) 0L else sizeOf(File(path))

    private fun sizeOf(file: File): Long {
        if (!file.exists()) {
            return 0L
        }
        if (file.isFile) {
            return file.length()
        }
        return file.listFiles()?.sumOf { sizeOf(it) } ?: 0L
    }
}

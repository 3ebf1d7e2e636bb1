/*
 * Reads a JSON object that maps file paths to millisecond timestamps from the backup media folder
 * and uses it to reset the modification time of each restored file. loadRecords has to run first;
 * before that, restoreLastModifyTime finds no entry and does nothing. clear drops all loaded
 * entries.
 */
package app.media

import app.log.Logger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.oplus.backuprestore.compat.utils.RUtilCompat
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * Reads the recorded last-modified times of media files and applies them back to restored files.
 */
internal class MediaLastModifyTimeStore(
    private val backupMediaFolder: String,
) {
    /**
     * Keys must equal, character for character, the paths later passed to restoreLastModifyTime.
     * Loading again merges into this map, and later values replace earlier ones for the same key.
     */
    private val lastModifyTimes: MutableMap<String, Long> = LinkedHashMap()

    fun loadRecords() {
        val lmtFile = File(backupMediaFolder, ".medialmtRecord")
        Logger.d(TAG, "readLmtFile:" + lmtFile.absoluteFile)
        // With no record file the map stays as it was, so later restores leave times untouched.
        if (!lmtFile.exists()) return

        try {
            val gson = Gson()
            val mapType = MapTypeToken().type
            val value: MutableMap<String, Long>? =
                InputStreamReader(FileInputStream(lmtFile), Charsets.UTF_8).use { reader ->
                    gson.fromJson<HashMap<String, Long>>(
                        reader,
                        mapType,
                    )
                }

            // An empty file makes Gson return null, in which case no entries are added.
            if (value != null) lastModifyTimes.putAll(value)
            Logger.d(TAG, "readLmtFile:$lastModifyTimes")
        } catch (e: JsonSyntaxException) {
            Logger.e(TAG, "readLmtFile:$e")
        }
    }

    fun restoreLastModifyTime(filePath: String) {
        // Paths with no record are skipped silently.
        lastModifyTimes[filePath]?.let { timeInMillis ->
            RUtilCompat.instance.setLastModified(filePath, timeInMillis, TimeUnit.MILLISECONDS)
        }
    }

    fun clear() {
        lastModifyTimes.clear()
    }

    private companion object {
        private const val TAG = "MediaLastModifyTime"
    }
}

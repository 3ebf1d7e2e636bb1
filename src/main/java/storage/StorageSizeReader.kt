package storage

import android.content.ContentResolver
import android.os.Environment
import android.provider.MediaStore
import app.log.Logger

/**
 * Reads the size of a module's files as the media provider reports them.
 */
class StorageSizeReader {

    companion object {
        private const val TAG = "StorageSizeReader"

        /** The shared-storage folders each module keeps its files in; 1040 is the recorder. */
        private val MODULE_FOLDERS = mapOf(
            "1040" to listOf(Environment.DIRECTORY_RECORDINGS, "${Environment.DIRECTORY_MUSIC}/Recordings")
        )
    }

    /**
     * The total size in bytes of the files of module [pluginId]; 0 for a module without folders
     * or when the provider cannot be read.
     */
    fun getSize(pluginId: String, resolver: ContentResolver): Long {
        val folders = MODULE_FOLDERS[pluginId] ?: return 0
        val selection = folders.joinToString(" OR ") { "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ?" }
        val args = folders.map { "$it/%" }.toTypedArray()
        return try {
            resolver.query(
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                arrayOf(MediaStore.MediaColumns.SIZE), selection, args, null
            )?.use { cursor ->
                var total = 0L
                while (cursor.moveToNext()) {
                    total += cursor.getLong(0)
                }
                total
            } ?: 0
        } catch (e: Exception) {
            Logger.w(TAG, "getSize $pluginId: $e")
            0
        }
    }
}

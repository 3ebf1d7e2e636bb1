/*
 * Maps apk paths under the internal or public app path values from PathConstants into the session
 * directory given by SessionWriteManagerCompat. It also checks whether a path lies in that
 * directory and clears the directory's files. Each operation does nothing, or keeps its input,
 * when the manager reports no support.
 */
package app.util

import app.log.Logger
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompat
import com.oplus.backuprestore.utils.PathConstants

object SessionWriteUtils {

    private const val TAG = "SessionWriteUtils"

    /**
     * Example: with internal prefix P and session dir S, P/x/a.apk becomes S/x/a.apk. Non-apk
     * paths, other prefixes or a missing session dir return filePath unchanged.
     */
    @JvmStatic
    fun migrateApkSavePath(filePath: String): String {
        return if (!SessionWriteManagerCompat.getInstance().isSupported()) {
            filePath
        } else {
            val oldApkSavePath = filePath.takeIf { it.endsWith(".apk") }
                    ?.takeIf {
                        it.startsWith(PathConstants.getInternalMelsaRenAppPathValue()) || it.startsWith(
                            PathConstants.getPublicMelsaRenAppPathValue()
                        )
                    }
            oldApkSavePath?.let {
                SessionWriteManagerCompat.getInstance().getSessionDir()?.path?.let { rootPath ->
                    val rname = it.replace(
                        if (it.startsWith(PathConstants.getInternalMelsaRenAppPathValue())) {
                            PathConstants.getInternalMelsaRenAppPathValue()
                        } else {
                            PathConstants.getPublicMelsaRenAppPathValue()
                        },
                        rootPath
                    )
                    Logger.d(TAG, "migrateApkSavePath ${oldApkSavePath} rename to systemFile ${rname}")
                    rname
                } ?: filePath
            } ?: filePath
        }
    }

    /**
     * Only direct entries of the session directory are visited; nothing happens without support or
     * a directory.
     */
    @JvmStatic
    fun clearAllSystemFiles() {
        val sessionWriteManager = SessionWriteManagerCompat.getInstance()
        if (sessionWriteManager.isSupported()) {
            var clearCount = 0
            // Deletes the files that report as writable and counts those deleted.
            sessionWriteManager.getSessionDir()?.listFiles()?.forEach {
                if (sessionWriteManager.checkFileWritable(it) && sessionWriteManager.deleteFile(it)) {
                    clearCount++
                }
            }
            Logger.i(TAG, " clearAllSystemFile count : $clearCount")
        }
    }

    /**
     * Null or empty paths give false. Otherwise the result is true only with support, a known
     * session dir and a plain string-prefix match on its path.
     */
    @JvmStatic
    fun isSystemFilePath(filePath: String?): Boolean {
        return if (filePath.isNullOrEmpty()) {
            false
        } else SessionWriteManagerCompat.getInstance().let {
            it.isSupported() && it.getSessionDir()?.path?.let { path -> filePath.startsWith(path) } == true
        }
    }
}

// Stand-in for the system's native app-data daemon (reached through a hidden service on the
// vendor OS): here the file operations run in-process with the app's own rights.
package service

import android.system.Os
import java.io.File

class AppDataNativeService {

    /** The in-process stand-in is always there to take requests. */
    fun isServiceReady(): Boolean = true

    fun stopService() {
    }

    /** 0 when the file or folder is gone afterwards, -1 otherwise. */
    fun deleteFileOrFolder(path: String): Int {
        val file = File(path)
        return if (!file.exists() || file.deleteRecursively()) 0 else -1
    }

    /** Copies a file or folder to [destPath]; 0 on success, -1 on failure. */
    fun backup(srcPath: String, destPath: String): Int = copy(srcPath, destPath)

    /** Copies a backed-up file or folder back to [destPath]; 0 on success, -1 on failure. */
    fun restore(srcPath: String, destPath: String): Int = copy(srcPath, destPath)

    /** chmod and chown of [path]; 0 on success, -1 when either is refused. */
    fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int): Int {
        return try {
            Os.chmod(path, mode)
            Os.chown(path, uid, gid)
            0
        } catch (e: Exception) {
            -1
        }
    }

    private fun copy(srcPath: String, destPath: String): Int {
        return try {
            if (File(srcPath).copyRecursively(File(destPath), overwrite = true)) 0 else -1
        } catch (e: Exception) {
            -1
        }
    }
}

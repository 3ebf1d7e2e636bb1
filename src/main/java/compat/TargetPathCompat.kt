package compat

import app.log.Logger
import com.oplus.backuprestore.compat.pathconvert.PathConvertCompat

/**
 * The target path of a file the paired phone sent, in this phone's layout.
 */
object TargetPathCompat {
    private const val TAG = "TargetPathCompat"

    /**
     * The path with the sending app's package folder turned into this app's one (see
     * PathConvertCompat.toCompatiblePath); null when the path needs no change.
     */
    @JvmStatic
    fun replaceTargetPath(targetPath: String?, remoteOsVersion: Int): String? {
        if (targetPath.isNullOrEmpty()) {
            return null
        }
        val compatiblePath = PathConvertCompat.instance.toCompatiblePath(targetPath)
        if (compatiblePath == targetPath) {
            return null
        }
        Logger.d(TAG, "replaceTargetPath, remote os $remoteOsVersion: $targetPath -> $compatiblePath")
        return compatiblePath
    }
}

package app.compat2

import android.content.Context
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import java.io.File

/**
 * The removable volumes of the device: an SD card sits on an MMC disk (block major 179, so its
 * volume id starts with "public:179,"); every other removable volume is a USB (OTG) one.
 */
object ExternalStorageUtils {
    private const val SD_VOLUME_ID_PREFIX = "public:179,"

    private fun removableVolumes(context: Context, sd: Boolean): List<StorageVolume> {
        val storageManager = context.getSystemService(StorageManager::class.java) ?: return emptyList()
        return storageManager.storageVolumes.filter {
            it.isRemovable && it.id.orEmpty().startsWith(SD_VOLUME_ID_PREFIX) == sd
        }
    }

    private fun mountedPaths(context: Context, sd: Boolean): List<String> =
        removableVolumes(context, sd).filter { it.state == Environment.MEDIA_MOUNTED }
            .mapNotNull { it.directory?.absolutePath }

    @JvmStatic
    fun isExternalSdRemoved(context: Context): Boolean = mountedPaths(context, true).isEmpty()

    @JvmStatic
    fun getExternalSdDirectory(context: Context): File? = mountedPaths(context, true).firstOrNull()?.let { File(it) }

    @JvmStatic
    fun getExternalPath(context: Context): String? = mountedPaths(context, true).firstOrNull()

    @JvmStatic
    fun getOtgPath(context: Context): MutableList<String> = mountedPaths(context, false).toMutableList()

    @JvmStatic
    fun getUsbMountPoint(context: Context): File? = mountedPaths(context, false).firstOrNull()?.let { File(it) }
}

package app.compat2

import android.content.Context
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import java.io.File

/**
 * The removable volumes of the device: a USB (OTG) drive is a SCSI disk (block major 8, so its
 * volume id starts with "public:8,"); every other removable volume is an SD card (an MMC disk,
 * "public:179,", or the virtual one on a loop disk, "public:7,").
 */
object ExternalStorageUtils {
    private const val USB_VOLUME_ID_PREFIX = "public:8,"

    private fun removableVolumes(context: Context, sd: Boolean): List<StorageVolume> {
        val storageManager = context.getSystemService(StorageManager::class.java) ?: return emptyList()
        return storageManager.storageVolumes.filter {
            it.isRemovable && it.id.orEmpty().startsWith(USB_VOLUME_ID_PREFIX) != sd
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

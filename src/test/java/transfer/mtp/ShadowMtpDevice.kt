package transfer.mtp

import android.hardware.usb.UsbDeviceConnection
import android.mtp.MtpDevice
import android.mtp.MtpObjectInfo
import mtp.host.MtpHostDevice
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * android.mtp.MtpDevice on Robolectric: talks to the stand-in on the cable (MtpHostDevice.attached).
 */
@Implements(MtpDevice::class)
class ShadowMtpDevice {
    private val host: MtpHostDevice?
        get() = MtpHostDevice.attached

    @Implementation
    fun open(connection: UsbDeviceConnection): Boolean = host != null

    @Implementation
    fun close() {
    }

    @Implementation
    fun getStorageIds(): IntArray? = host?.storageIds()

    @Implementation
    fun getObjectHandles(storageId: Int, format: Int, objectHandle: Int): IntArray? =
        host?.objectHandles(storageId, objectHandle)

    @Implementation
    fun getObjectInfo(objectHandle: Int): MtpObjectInfo? = host?.name(objectHandle)?.let {
        MtpObjectInfo.Builder().setObjectHandle(objectHandle).setStorageId(MtpHostDevice.STORAGE_ID)
            .setName(it).setCompressedSize(host?.size(objectHandle) ?: 0L).build()
    }

    @Implementation
    fun importFile(objectHandle: Int, destPath: String): Boolean = host?.importFile(objectHandle, destPath) ?: false
}

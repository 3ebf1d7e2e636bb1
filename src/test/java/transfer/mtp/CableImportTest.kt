package transfer.mtp

import screens.Phone
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.BatteryManager
import com.oplus.mtp.MTPManager
import com.oplus.mtp.MtpSendInfo
import mtp.ReceiveCallback
import mtp.host.MtpHostDevice
import mtpstate.MtpStateCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * J14: the new phone, as USB host, opens the old phone's MTP device (the stand-in) and imports
 * the files the old phone offers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowMtpDevice::class])
class CableImportTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun newPhoneImportsOldPhonesFilesOverTheCable() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, true)
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)

        val photo = ByteArray(5000) { (it * 7).toByte() }
        val oldPhone = tmp.newFolder("old")
        File(oldPhone, "DCIM/Camera").mkdirs()
        File(oldPhone, "DCIM/Camera/a.jpg").writeBytes(photo)
        MtpHostDevice.attached = MtpHostDevice(oldPhone)
        val config = UsbConfiguration(1, "mtp", 0, 0).apply { setInterfaces(arrayOf(UsbInterface(0, 0, "MTP", 6, 1, 1).apply { setEndpoints(arrayOf()) })) }
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "maker", "phone", "1", arrayOf(config), "serial",
            false, false, false, false, false).build(IUsbSerialReader.Default())
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)

        Phone.setMtpCallback()
        val states = LinkedBlockingQueue<Int>()
        // as FileServer does once the phones are paired
        MTPManager.getInstance().init(true, object : MtpStateCallback() {
            override fun onStateChanged(oldState: Int, newState: Int) {
                states.add(newState)
            }
        })
        assertEquals(0, states.poll(10, TimeUnit.SECONDS))

        val newPhone = tmp.newFolder("new")
        val results = LinkedBlockingQueue<Pair<String, File?>>()
        val receiver = object : ReceiveCallback {
            @Volatile
            var running = true
            override fun isRunning() = running
            override fun getTempPath(sendInfo: MtpSendInfo) = File(newPhone, sendInfo.mTargetPath).path
            override fun onSpeedChanged(readSpeed: Float) {}
            override fun onReceivedOneMtpPacketFinished(result: String, sendInfo: MtpSendInfo, isDownloadSuccess: Boolean, fileResult: File?) {
                results.add(result to fileResult)
            }
        }
        MTPManager.getInstance().startServer(Executors.newSingleThreadExecutor(), receiver)
        // command 3001 from the old phone: the file to import
        MTPManager.getInstance().addTransferInfo(MtpSendInfo("DCIM/Camera/a.jpg", "DCIM/a.jpg", 0, photo.size.toLong(), null))
        val (result, file) = results.poll(10, TimeUnit.SECONDS)!!
        assertEquals("0", result)
        assertArrayEquals(photo, file!!.readBytes())

        // a file the old phone does not have fails
        MTPManager.getInstance().addTransferInfo(MtpSendInfo("DCIM/Camera/gone.jpg", "DCIM/gone.jpg", 0, 10L, null))
        assertEquals("1", results.poll(10, TimeUnit.SECONDS)!!.first)
        receiver.running = false
        MTPManager.getInstance().stopServer()
    }
}

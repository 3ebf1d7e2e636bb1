package screens2

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.melsaren.VersionCodeInfo
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.connect.WifiAp
import com.oplus.melsaren.connect.manager.WifiApUtils
import com.oplus.phoneclone.activity.newphone.MelsaRenReceiveUIActivity
import com.realme.backuprestore.R
import compat.ShadowHotspotWifiManager
import compat.ShadowTetheringManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * J6: the new phone's QR page (MelsaRenReceiveUIActivity -> QRCodeFragment) turns the hotspot on
 * and shows a QR code whose content is the VersionCodeInfo the old phone scans: the hotspot's SSID
 * and password and this phone's version. J7's first rule rides on it: VersionCodeInfo.parse reads
 * the scanned text back.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = BackupRestoreApplication::class, shadows = [ShadowTetheringManager::class, ShadowHotspotWifiManager::class])
class QrCodePageTest {

    private fun images(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun qrPageShowsTheHotspotAndVersionAsQrCode() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MelsaRenReceiveUIActivity::class.java)
            .putExtra("old_phone_type", 2)
        val activity = Robolectric.buildActivity(MelsaRenReceiveUIActivity::class.java, intent).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // The hotspot comes up, the server starts, the code is drawn off the main thread.
        repeat(20) {
            looper.idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
        assertTrue(WifiApUtils.getInstance().isApEnabled())

        // The shown QR image (the page inflates its layout stub for this old phone type).
        val image = images(activity.window.decorView).single { it.id == R.id.qrcode_image && it.visibility == View.VISIBLE }
        val bitmap = (image.drawable as? BitmapDrawable)?.bitmap ?: error("no QR bitmap on the page")

        val scanned = decode(bitmap)
        val info = VersionCodeInfo().parse(scanned)
        val ap = WifiAp.getInstance().getApCredentials()!!
        assertEquals(ap.ssid, info.summary)
        assertEquals(ap.password, info.detail)
        assertEquals(1, info.versionCode)
        assertNotNull(info.version)
        assertFalse(info.version.randomId.isNullOrEmpty())
    }

    @Test
    fun scannedTextMissingItsLastFieldsKeepsWhatWasRead() {
        // A code cut after the detail line (old peers): the name, SSID and password are read, the
        // version code stays at its default and no version is made.
        val info = VersionCodeInfo().parse("MyPhone\r\nAP-1234\r\nsecret99")
        assertEquals("MyPhone", info.name)
        assertEquals("AP-1234", info.summary)
        assertEquals("secret99", info.detail)
        assertEquals(0, info.versionCode)
        assertEquals(null, info.version)
        // A bad version code stops the parse there, keeping the fields before it.
        val bad = VersionCodeInfo().parse("n\r\ns\r\nd\r\nx1\r\n")
        assertEquals("d", bad.detail)
        assertEquals(-1, bad.flag)
    }
}

package compat

import android.content.Intent
import android.net.Uri
import android.os.SystemProperties
import app.telmelor.PackageActions
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.app.ActivityManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.compat.utils.OSVersionCompatProxy
import com.oplus.exsystemservice.appdata.AppDataService
import com.oplus.exsystemservice.appdata.IOplusAppDataService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CompatLayerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun attach() {
        // What BaseApplication.onCreate does in the app: the running Application reaches the holders.
        BaseApplication.attachApplication(RuntimeEnvironment.getApplication())
        // The system side: the privileged app-data service is registered under its name.
        ShadowServiceManager.addBinderService(
            AppDataService.SERVICE_NAME, IOplusAppDataService::class.java, AppDataService()
        )
    }

    @Test
    fun contextHoldersAndDeviceFacadeAnswerOnPlainAndroid() {
        assertSame(RuntimeEnvironment.getApplication(), SdkCompatO2OSApplication.getAppContext())
        val device = DeviceUtilCompat.getInstance()
        // No vendor OS here: not at least the target OS, and the region falls back to "CN".
        assertFalse(device.isOplusOsAtLeast())
        assertEquals("CN", device.getRegion())
        assertEquals(0, OSVersionCompat.getInstance().getApiLevel())
        assertEquals("", OSVersionCompat.getInstance().getOsVersionName())
    }

    @Test
    fun osVersionChecksFollowTheVendorApiLevel() {
        SystemProperties.set("ro.build.version.oplus.api", "22")
        val at22 = OSVersionCompatProxy()
        assertEquals(22, at22.getApiLevel())
        // 22 is the target itself, while the vendor OS proper starts above it.
        assertTrue(at22.isAtLeastTarget())
        assertFalse(at22.isOplusOs())
        SystemProperties.set("ro.build.version.oplus.api", "21")
        assertFalse(OSVersionCompatProxy().isAtLeastTarget())
        SystemProperties.set("ro.build.version.oplus.api", "")
    }

    @Test
    fun appDataServiceTarsAndUntarsAFolderLeavingOutExcludedPaths() {
        val pkg = File(tmp.root, "data/com.example.app").apply { mkdirs() }
        File(pkg, "files").mkdirs()
        File(pkg, "files/notes.txt").writeText("kept")
        File(pkg, "cache").mkdirs()
        File(pkg, "cache/tmp.bin").writeText("dropped")
        val tar = File(tmp.root, "out/app.tar")

        val service = AppDataServiceCompat.getInstance()
        assertTrue(service.isStarted())
        assertEquals(0, service.tar(tar.path, pkg.path, false, null))
        val dest = File(tmp.root, "restore")
        assertEquals(0, service.unTarExcluding(tar.path, dest.path, false, "com.example.app/cache"))

        // The archive unpacks as the folder itself; the excluded path is not restored.
        assertEquals("kept", File(dest, "com.example.app/files/notes.txt").readText())
        assertFalse(File(dest, "com.example.app/cache").exists())
    }

    @Test
    fun appDataServiceRestoresByRenameAndSetsModeBits() {
        val src = File(tmp.root, "staged").apply { mkdirs() }
        File(src, "a.txt").writeText("a")
        val dest = File(tmp.root, "data/app")
        val service = AppDataServiceCompat.getInstance()

        assertEquals(0, service.restore(src.path, dest.path, false))
        assertFalse(src.exists())
        assertEquals("a", File(dest, "a.txt").readText())

        assertEquals(0, service.setFilePermission(File(dest, "a.txt").path, "640".toInt(8), -1, -1))
        assertEquals("rw-r-----", java.nio.file.Files.getPosixFilePermissions(File(dest, "a.txt").toPath())
            .let { java.nio.file.attribute.PosixFilePermissions.toString(it) })
        assertEquals(-1, service.backup(File(tmp.root, "missing").path, dest.path))
    }

    @Test
    fun updatedAndUninstalledPackagesReachListenersAsAnUpdateAndARemoval() {
        val events = ArrayList<String>()
        val listener = object : PackageActions {
            override fun onRemoved(pkg: String) { events.add("removed $pkg") }
            override fun onUpdated(pkg: String) { events.add("updated $pkg") }
        }
        PackageManagerCompat.getInstance().addListener(listener)
        // the broadcasts the system sends after an app's update and after its uninstall, to the receiver the Application registers
        for (action in listOf(Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED)) {
            RuntimeEnvironment.getApplication().sendBroadcast(Intent(action, Uri.parse("package:com.example.app")))
            ShadowLooper.idleMainLooper()
        }
        PackageManagerCompat.getInstance().removeListener(listener)
        assertEquals(listOf("updated com.example.app", "removed com.example.app"), events)
    }

    @Test
    fun removeTaskOnQAndLaterGoesThroughTheServiceAnAppIsGiven() {
        // getService hands an app the IActivityManager binder proxy; Robolectric's answers false
        assertFalse(ActivityManagerCompat.getInstance().removeTask(7))
    }
}

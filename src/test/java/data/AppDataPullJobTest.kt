package data

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.os.Process
import app.backup.util2.VersionUtils
import com.aldenex.transfersdk.server.BackupService
import com.oplus.melsaren.processor.ABFileDataWriter
import handler.SettingsManager
import java.io.File
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J15: the app-data server (the companion app, a host: [CompanionBackupService]) is installed; the
 * transfer app opens its backup batch through SettingsManager -> BackupEngine, and the app-data
 * writer pulls one app's data from the server's stream and writes the file it holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPipe::class])
class AppDataPullJobTest {

    /** The companion app's service: streams an app's files folder as the tar entries "apps/<pkg>/f/<path>". */
    class CompanionBackupService : BackupService() {
        override fun performBackup(appContext: Context, dataType: Int, args: Bundle, outputStream: OutputStream,
                                   isCancel: AtomicBoolean, taskId: String) {
            val pkg = args.getString("param_pkg")!!
            val files = File(appContext.packageManager.getApplicationInfo(pkg, 0).dataDir, "files")
            files.walk().filter { it.isFile }.forEach { file ->
                val body = file.readBytes()
                val header = ByteArray(512)
                "apps/$pkg/f/${file.relativeTo(files).path}".toByteArray().copyInto(header, 0)
                "%07o\u0000".format(0x1a4).toByteArray().copyInto(header, 100)
                "%011o\u0000".format(body.size).toByteArray().copyInto(header, 124)
                "%011o\u0000".format(file.lastModified() / 1000).toByteArray().copyInto(header, 136)
                header[156] = '0'.code.toByte()
                outputStream.write(header)
                outputStream.write(body)
                outputStream.write(ByteArray((512 - body.size % 512) % 512))
            }
            outputStream.write(ByteArray(1024))
        }

        override fun verifySignatures(pkgName: String, signatureList: List<String>) = pkgName == allowedCaller
        override fun isSupportedDataType(dataType: Int) = dataType == 0
        override fun estimateBackupSize(dataType: Int, args: Bundle) = 0L

        companion object {
            var allowedCaller = ""
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    /** The engine waits for replies that the main looper delivers: run it off the main thread. */
    private fun <T> offMain(call: () -> T): T {
        var result: Result<T>? = null
        val thread = Thread { result = runCatching(call) }.apply { start() }
        val end = System.currentTimeMillis() + 30_000
        while (thread.isAlive && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!.getOrThrow()
    }

    @Test
    fun appDataPulledFromTheServerArrivesAsAFile() {
        // The phone's shared storage (Robolectric gives none), which the file paths are checked against.
        screens.Phone.start(granted = false)
        val pm = shadowOf(app.packageManager)
        val serverPkg = "test.appdata.server"
        val notes = ApplicationInfo().apply {
            packageName = "test.notes"; dataDir = File(app.cacheDir, "test.notes").path
        }
        File(notes.dataDir, "files/note.txt").apply { parentFile!!.mkdirs(); writeText("buy milk") }
        pm.installPackage(PackageInfo().apply { packageName = notes.packageName; applicationInfo = notes })
        pm.installPackage(PackageInfo().apply {
            packageName = serverPkg; applicationInfo = ApplicationInfo().apply { packageName = serverPkg; enabled = true }
        })
        val component = ComponentName(serverPkg, CompanionBackupService::class.java.name)
        pm.addServiceIfNotPresent(component)
        pm.addIntentFilterForService(component, IntentFilter(SettingsManager.ACTION_BACKUP_SERVICE))
        // The system tells the service its caller's uid; binding the action reaches the companion's service.
        pm.setPackagesForUid(Process.myUid(), app.packageName)
        CompanionBackupService.allowedCaller = app.packageName
        val service = Robolectric.setupService(CompanionBackupService::class.java)
        val bind = Intent(SettingsManager.ACTION_BACKUP_SERVICE).setPackage(serverPkg)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind))

        val settings = SettingsManager.getInstance()
        assertEquals(SettingsManager.STATE_READY, settings.getServerState())
        assertTrue("batch opened", offMain { settings.getController(app).open() })

        val writer = ABFileDataWriter(notes, notes.dataDir, null, null, 0, 0L)
        val received = File(app.filesDir, "received-note.txt")
        val target = offMain {
            val info = writer.readFileInfo(VersionUtils.getLocalVersion(), "t1", true)!!
            received.outputStream().use { writer.writeFile(info, it, false, 0) }
            assertNull(writer.readFileInfo(VersionUtils.getLocalVersion(), "t1", true))
            info.targetPath
        }
        assertEquals("buy milk", received.readText())
        assertTrue(target, target!!.endsWith("files/note.txt"))
        // The server reports the task's end: the app counts as delivered.
        offMain { while (settings.count == 0) Thread.sleep(20) }
        assertEquals(1, settings.count)
    }
}

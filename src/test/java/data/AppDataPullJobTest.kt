package data

import android.Manifest
import android.app.AppOpsManager
import android.content.*
import android.content.pm.*
import android.os.*
import android.provider.Settings
import android.widget.TextView
import app.backup.util2.VersionUtils
import app.transfer.protocol.BaseFileTransfer
import app.transfer.protocol.Packet
import app.transfer.protocol.PacketEncoder
import com.aldenex.transfersdk.server.BackupService
import com.google.zxing.client.android.CaptureActivity
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.utils.AcquireHelper
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.melsaren.file.transfer.FileInfo
import com.oplus.melsaren.msg.CommandMessage
import com.oplus.melsaren.msg.FileMessage
import com.oplus.melsaren.processor.ABFileDataWriter
import com.oplus.third.activity.main.fragment.ThirdFragment
import com.realme.backuprestore.R
import filetransfer.DelegatingFileWriter
import filetransfer.FileDataWriter
import handler.SettingsManager
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import melsaren.send.SendFileRecord
import melsaren.send.SendFileRecordListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import screens.Phone
import screens.waitFor
import untar.TarFileTaskManager

/**
 * J15: on the app-data check page (ThirdCheckAppDataFragment) the user taps the check button; the
 * page asks the app-data server (the companion app, a host: its acquire page answers, its service
 * is [CompanionBackupService]) for access; the granted answer comes back to the main activity,
 * which hands it to the page: the batch opens (SettingsManager -> BackupEngine) and the QR scan
 * starts. The send then pulls an app's data from the server's stream into the file it holds.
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

        override fun verifySignatures(pkgName: String, signatureList: List<String>) = pkgName == RuntimeEnvironment.getApplication().packageName
        override fun isSupportedDataType(dataType: Int) = dataType == 0
        override fun estimateBackupSize(dataType: Int, args: Bundle) = 0L
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun grantedAppDataArrivesAsAFile() {
        Phone.start()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        // Wi-Fi on, through the app's compat layer (it keeps the Wi-Fi manager of the process's first context).
        WifiManagerCompat.getInstance().setWifiEnabled(true)
        // An app with a note, and the companion app whose backup service answers the action.
        val pm = shadowOf(app.packageManager)
        val notes = ApplicationInfo().apply { packageName = "test.notes"; dataDir = File(app.cacheDir, "test.notes").path }
        File(notes.dataDir, "files/note.txt").apply { parentFile!!.mkdirs(); writeText("buy milk") }
        pm.installPackage(PackageInfo().apply { packageName = notes.packageName; applicationInfo = notes })
        val server = ComponentName("org.acme.mover", CompanionBackupService::class.java.name)
        pm.installPackage(PackageInfo().apply {
            packageName = server.packageName
            applicationInfo = ApplicationInfo().apply { packageName = server.packageName; enabled = true; nonLocalizedLabel = "Acme Mover" }
        })
        pm.addServiceIfNotPresent(server).also { pm.addIntentFilterForService(server, IntentFilter(SettingsManager.ACTION_BACKUP_SERVICE)) }
        pm.setPackagesForUid(Process.myUid(), app.packageName)
        val service = Robolectric.setupService(CompanionBackupService::class.java)
        val bind = Intent(SettingsManager.ACTION_BACKUP_SERVICE).setPackage(server.packageName)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, server, service.onBind(bind))

        // A phone of another maker shows ThirdFragment as the main page (BaseMainFragment.createFragment);
        // after a configuration change the activity takes it up again by its tag.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MelsaRenMainActivity::class.java, launch).setup()
        idle()
        controller.get().supportFragmentManager.run {
            beginTransaction().remove(findFragmentByTag("MainFragment")!!).add(R.id.container_layout, ThirdFragment(), "MainFragment").commitNow()
        }
        controller.recreate()
        idle()
        val activity = controller.get()
        val fm = activity.supportFragmentManager
        // The main page's start button shows the check page once a server is installed (J12's test).
        (fm.findFragmentByTag("MainFragment") as ThirdFragment).showCheckAppDataFragment()
        idle()
        val page = fm.findFragmentByTag("ThirdCheckFragment")!!.requireView()
        assertEquals("Open Acme Mover to check", page.requireViewById<TextView>(R.id.tv_open_check_label).text.toString())
        val check = page.requireViewById<TextView>(R.id.btn_to_app_check).apply { assertEquals("Check in Acme Mover", text.toString()) }

        // The check button: the page asks the server's acquire page for access.
        check.performClick()
        var acquire: Intent? = null
        waitFor { acquire = shadowOf(activity).nextStartedActivity; acquire != null }
        assertEquals("com.mov.action.acquire ${server.packageName}", "${acquire!!.action} ${acquire!!.`package`}")
        // The acquire page (the host) grants: it starts the intent it was given, with the result.
        val back = acquire!!.getParcelableExtra("param_acquire_intent", Intent::class.java)!!.putExtra("acquire_result", 2)
        assertEquals(MelsaRenMainActivity::class.java.name, app.packageManager.resolveActivity(back, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo.name)
        controller.newIntent(back)
        idle()
        assertTrue(AcquireHelper.isAcquireGranted())
        assertEquals(CaptureActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        // The send's app plugin pulls the app's data (ApplicationBackupPlugin.backupWhenMelsaRen's writer); the
        // send streams each entry to the new phone, which puts it at the entry's target path (here a file there).
        val cache = PathConstants.getDataDataMelsaRenAppCachePathValue() + File.separator + notes.packageName
        val writer = ABFileDataWriter(notes, PathConstants.getDataDataPathForRoot(cache, notes.packageName), null, null, 0, 0L)
        var target: Result<String>? = null
        Thread { target = runCatching {
            val info = writer.readFileInfo(VersionUtils.getLocalVersion(), "t1", true)!!
            File(info.targetPath).apply { parentFile!!.mkdirs() }.outputStream().use { writer.writeFile(info, it, false, 0) }
            assertNull(writer.readFileInfo(VersionUtils.getLocalVersion(), "t1", true))
            info.targetPath
        } }.start()
        waitFor { target != null }
        assertEquals("$cache/data/data/test.notes/files/note.txt", target!!.getOrThrow())
        assertEquals("buy milk", File(target!!.getOrThrow()).readText())
        // The server reports the task's end: the app counts as delivered.
        waitFor { SettingsManager.getInstance().count == 1 }
    }

    /**
     * The send packs an app's small files into one tar file (TarFileTask.tarCommandFile); when the
     * app's stream fails in the middle of a file, the files packed before it still go out, without
     * the broken one.
     */
    @Test
    fun filesPackedBeforeABrokenOneStillGoOut() {
        Phone.start()
        val sent = ArrayList<FileInfo>()
        // A phone with 8 GiB free: the tar cache has room.
        TarFileTaskManager.getInstance().reCalculateMemoryStatus(8L shl 30)
        TarFileTaskManager.getInstance().setCallback(object : TarFileTaskManager.TarCallback {
            override fun getQueueSize() = 0
            override fun isReadyWriteTar() = true
            override fun sendPacket(packet: Packet?, checkCapacity: Boolean, ack: Boolean, isTarackToReceiver: Boolean) {
                sent.add(packet!!.payload as FileInfo)
            }
            override fun flushTar() {}
            override fun onFileInfoOutTarQueue(info: Packet, isAdd: Boolean) {}
            override fun toFileInfo(info: FileMessage?) = BaseFileTransfer.buildFileInfo(info, VersionUtils.getLocalVersion())
            override fun stopTar() {}
            override fun getReceiveTripleQueue(remove: Boolean): Packet? = null
        })
        val entries = ArrayDeque(listOf("a.txt", "b.txt").map {
            FileInfo("/data/data/test.notes/files/$it").apply {
                length = 4
                extraInfo = mapOf("tar_file_user_id" to "0", "tar_file_type" to "4", "tar_file_package_name" to "test.notes")
            }
        })
        val first = entries.first()
        val app = object : FileDataWriter {
            override fun readFileInfo(paredVersion: Version, token: String, isTar: Boolean) = entries.removeFirstOrNull()
            override fun setRunning(running: Boolean) {}
            override fun isRunning() = true
            override fun setPaused(paused: Boolean) {}
            override fun writeFile(fileInfo: FileInfo, socketOutputStream: OutputStream, isUrgent: Boolean, random: Int) {
                socketOutputStream.write(if (fileInfo === first) "milk".toByteArray() else "eg".toByteArray())
                if (fileInfo !== first) throw IOException("read error")
            }
        }
        val record = SendFileRecord(PluginInfo(), CommandMessage(), object : SendFileRecordListener {
            override fun onSendFileRecord(token: String, plugin: PluginInfo, commandMessage: CommandMessage) {}
        })
        val writer = DelegatingFileWriter(app, false, record, true).apply { pairedVersion = VersionUtils.getLocalVersion() }
        try {
            assertNull(TarFileTaskManager.getInstance().takeTarFileInfo(writer))
        } finally {
            TarFileTaskManager.getInstance().setCallback(null)
        }
        // One tar goes out: a.txt's header and body, and nothing of b.txt.
        val tar = sent.single()
        assertEquals("1 4", "${tar.fileCount} ${tar.length}")
        val head = PacketEncoder.encode(1012, 8192, first, 4, ByteArray(1024))
        assertArrayEquals(head.array().copyOf(head.limit()) + "milk".toByteArray(), tar.file!!.readBytes())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

package transfer

import android.content.ContentValues
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.SavedStateHandle
import app.backup.util2.RandomPortUtils
import app.transfer.protocol.*
import com.ixlalor.plugins.contacts.ContactsBRService
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.melsaren.activity.newphone.viewmodel.PrepareRestoreDataFilter
import com.oplus.melsaren.activity.newphone.viewmodel.ReceiveDataProgressViewModel
import com.oplus.melsaren.activity.oldphone.viewmodel.SendDataProgressViewModel
import com.oplus.melsaren.file.scan.FileScannerManager
import com.oplus.melsaren.plugin.file.FilePluginService
import com.oplus.melsaren.thirdPlugin.ThirdContactBRPluginService
import kotlinx.coroutines.MainScope
import melsaren.send.PluginProcessFactory
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import transfer.ClonePhone.waitFor
import java.io.File
import java.lang.management.ManagementFactory
import java.net.ServerSocket
import kotlin.concurrent.thread

/**
 * J10 and issue 9, the new phone: it receives what the old phone sends (FileServer, the prepare
 * filter's selection), its receive screen model starts ReceiveRestoreFilter, and each START_RESTORE
 * starts that plugin's restore: the contact the old phone sent lands in the new phone's contacts
 * provider, the picture its media scan found (file plugin 560) is written to the new phone's own
 * storage at the same path, and the new phone's progress completes. The old phone ([OldPhone], as in PhoneCloneSendTest) runs
 * in a second JVM, with its own storage and providers: once all is sent it clears its backup
 * folder, which in one process would be the folder the new phone restores from.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox (instrumentedPackages sets it apart), as a fresh app process: PathConstants fixes
// its storage roots at the app's start, which must see the phone's storage layout.
@Config(application = PhoneCloneRestoreTest.PhoneApp::class, instrumentedPackages = ["clonerestore"])
class PhoneCloneRestoreTest {

    /** The app on a phone: the app's Android/data folder lies in the shared storage, as on a device. */
    class PhoneApp : BackupRestoreApplication() {
        override fun onCreate() {
            // the old phone has the same layout as the new one (its storage at the same path)
            System.getProperty(OLD_PHONE)?.let { ShadowEnvironment.setExternalStorageDirectory(File(it).toPath()) }
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
            super.onCreate()
        }
    }

    private var oldPhone: Process? = null

    @Before
    fun startLikeTheApp() = ClonePhone.start(ContactsBRService::class.java, FilePluginService::class.java)

    @After
    fun stop() = ClonePhone.stop().also { oldPhone?.destroyForcibly() }

    /** The old phone: this JVM's settings and classes, its own process and files (a private mount of the same path). */
    private fun startOldPhone(): Process {
        val storage = Environment.getExternalStorageDirectory().path
        val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
        val properties = System.getProperties().stringPropertyNames().filter { it.startsWith("robolectric.") || it.startsWith("maven.") }
            .map { "-D$it=${System.getProperty(it)}" }
        val command = listOf("unshare", "-m", "--propagation", "private", "sh", "-c", "mount -t tmpfs tmpfs \"$0\" && exec \"$@\"", storage,
            File(System.getProperty("java.home"), "bin/java").path) +
            ManagementFactory.getRuntimeMXBean().inputArguments + properties +
            listOf("-D$OLD_PHONE=$storage", "-Dtransfer.peer.address=${ClonePhone.serverAddress().hostAddress}",
                "-cp", classPath, "org.junit.runner.JUnitCore", OldPhone::class.java.name)
        return ProcessBuilder(command).redirectErrorStream(true).redirectOutput(File("target/old-phone.log")).start()
    }

    @Test
    fun newPhoneRestoresTheSentContactAndPicture() {
        assertEquals(0, ClonePhone.contactCount())
        assertFalse(picture().exists())
        val newPhone = PluginProcessFactory.create(RuntimeEnvironment.getApplication(), 1)
        val inbox = ClonePhone.Inbox().also { newPhone.filterChain.addFilterLast("inbox", it) }
        val prepare = PrepareRestoreDataFilter(MainScope()).also { newPhone.filterChain.addFilterLast(it.filterName, it) }
        // the server's ports are fixed: wait until no other run on this machine holds them
        waitFor("the transfer ports free", 120) {
            (1..2).all { runCatching { ServerSocket(RandomPortUtils.getRandomPort(it, false)).close() }.isSuccess }
        }
        // a client another test left retrying would take this server's session: wait until none knocks for 5 s
        ServerSocket(RandomPortUtils.getRandomPort(1, false)).use { knock ->
            knock.soTimeout = 5000
            while (runCatching { knock.accept().close() }.isSuccess) Thread.sleep(100)
        }
        FileServer.getInstance(newPhone).start()
        val old = startOldPhone().also { oldPhone = it }
        val state = { "new phone got ${inbox.commands}, old phone alive ${old.isAlive} (target/old-phone.log)" }

        // the selection arrives (INIT_COUNT_MAP ends it) and the receive screen starts
        waitFor("the selection on the new phone", 180, state) { prepare.selectedDataFlow.value.first == 10 }
        assertEquals(arrayListOf("1", "32"), prepare.selectedData.selectedTypes)
        val receive = ReceiveDataProgressViewModel()
        receive.startBackupOrRestore(prepare.selectedData)

        // the contact file and its restore command came; the contact lands (its restore may end
        // before the picture is sent), then the end of the transfer comes and the progress completes
        waitFor("the contact restored", 180, state) { ClonePhone.contactCount() == 1 }
        assertTrue(inbox.files.toString(), inbox.files.any { it.contains("Contact/contact.vcf") })
        waitFor("the new phone's progress completed", 120, state) { receive.isCompleted }
        assertTrue(inbox.commands.toString(), inbox.commands.containsAll(listOf(29, 13, 1)))
        assertArrayEquals(PICTURE, picture().readBytes())
        assertEquals(listOf("1:1", "560:1"), inbox.ended.sorted())
        old.outputStream.close()
        waitFor("the old phone's end", 120, state) { !old.isAlive }
        assertEquals("the old phone's run (target/old-phone.log)", 0, old.exitValue())
    }

    @Test
    fun aSentFolderOfAnotherNameStaysTheRestoreFolder() {
        val newPhone = PluginProcessFactory.create(RuntimeEnvironment.getApplication(), 1)
        // the old phone's backup folder (INIT_BACKUP_FOLDER) has no "MelsaRen" in its name
        val folder = File(Environment.getExternalStorageDirectory(), "Backup/PhoneData").path
        ReceiveDataProgressViewModel().startBackupOrRestore(SharedSelectedData(restorePath = folder,
            selectedTypes = arrayListOf("1"), selectedCountMap = hashMapOf("1" to 1), selectedSizeMap = hashMapOf("1" to 1000L)))
        waitFor("the restore folder set", 60) { newPhone.backupConfig.restoreRootPath != null }
        assertEquals(folder, newPhone.backupConfig.restoreRootPath)
    }

    /** The old phone, started by the test above in its own JVM: it sends its one contact and one picture. */
    @RunWith(RobolectricTestRunner::class)
    @Config(application = PhoneApp::class)
    class OldPhone {
        @Before
        fun startLikeTheApp() {
            Assume.assumeTrue("the old phone of PhoneCloneRestoreTest", System.getProperty(OLD_PHONE) != null)
            ClonePhone.start(ThirdContactBRPluginService::class.java, FilePluginService::class.java)
        }

        @After
        fun stop() = ClonePhone.stop()

        @Test
        fun sendsItsContactAndPicture() {
            ClonePhone.addContact("Anna Berg", "+4912345")
            // a photo the camera took, in DCIM and the media provider, found by the media scan the old phone's screen starts
            picture().apply { parentFile!!.mkdirs(); writeBytes(PICTURE) }
            RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), ContentValues().apply {
                put("_data", picture().path); put("_size", PICTURE.size); put("media_type", 1); put("mime_type", "image/jpeg")
            })
            FileScannerManager.instance.scan()
            val oldPhone = PluginProcessFactory.create(RuntimeEnvironment.getApplication(), 0)
            val inbox = ClonePhone.Inbox().also { oldPhone.filterChain.addFilterLast("inbox", it) }
            FileClient.getInstance(oldPhone).connect()
            waitFor("the versions exchanged", 60, { "${inbox.commands}" }) { 1000 in inbox.commands }
            // the prepare screen's selection, started as the send screen does
            val send = SendDataProgressViewModel(SavedStateHandle())
            send.startBackupOrRestore(SharedSelectedData(
                selectedTypes = arrayListOf("1", "32"), selectedCountMap = hashMapOf("1" to 1, "32" to 1),
                selectedSizeMap = hashMapOf("1" to 1000L, "32" to PICTURE.size.toLong()), selectedTotalSize = 1000L + PICTURE.size))
            waitFor("the old phone's progress completed", 240, { "${inbox.commands}" }) { send.isCompleted }
            assertEquals(listOf("1:1", "560:1"), inbox.ended.sorted())
            // the app stays until the new phone is done (the test closes this process's input)
            val newPhoneDone = thread { System.`in`.read() }
            waitFor("the new phone done", 300) { !newPhoneDone.isAlive }
        }
    }

    companion object {
        const val OLD_PHONE = "transfer.old.phone"
        val PICTURE = ByteArray(3000) { (it * 7).toByte() }.also { it[0] = 0xFF.toByte(); it[1] = 0xD8.toByte() }
        fun picture() = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg")
    }
}

package transfer

import android.app.Application
import android.content.*
import android.os.*
import android.provider.MediaStore
import androidx.lifecycle.SavedStateHandle
import app.backup.util2.VersionUtils
import app.transfer.protocol.*
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.melsaren.activity.base.bean.PrepareSendData
import com.oplus.melsaren.activity.newphone.viewmodel.PrepareRestoreDataFilter
import com.oplus.melsaren.activity.newphone.viewmodel.ReceiveDataProgressViewModel
import com.oplus.melsaren.activity.oldphone.viewmodel.*
import com.oplus.melsaren.file.scan.FileScannerManager
import com.oplus.melsaren.plugin.file.FilePluginService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import melsaren.send.PluginProcessFactory
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import screens.Phone
import transfer.TwoPhones.Inbox
import java.io.File
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/**
 * Issue 9's media end over a real socket, both phones in one process (as PhoneCloneSendTest): a
 * picture in the old phone's DCIM, found by its media scan (MediaStore), is ticked on its prepare
 * page and sent by the file plugin (560) through FileClient; the new phone's FileServer receives it
 * at the path the code computes and its file restore plugin ends on FILE_COMPLETED; both screens
 * complete. One process means one shared storage: the new phone's FileServer finds the picture
 * already at the computed path with the same length and keeps it (its resume rule) instead of
 * writing it again. Robolectric's storage reports no free space, so the old phone sends the
 * picture as a plain file, not in a tar.
 * Parked at 03:25: it passes alone (3 runs, 02:53-03:00), but in the full run of 03:00 it timed out
 * on the prepare page's picture item right after transfer.protocol.PhonesPairOverSocketTest failed
 * ("command 1000 not received"); its new phone saw two connections (versions exchanged twice), the
 * leftover-client interference PhoneCloneSendTest's history describes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackupRestoreApplication::class)
class PhoneCloneMediaTest {

    private val app: Application by lazy { RuntimeEnvironment.getApplication() }
    private var newInbox = Inbox()
    private var oldInbox = Inbox()

    private fun waitFor(what: String, seconds: Int, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            assertTrue("timed out waiting for $what; new phone got $newInbox, old phone got $oldInbox", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    @Before
    fun startLikeTheApp() {
        TwoPhones.freshProcess()
        Phone.start()
        VersionUtils.initVersion(app)
        Phone.setMtpCallback()
        Robolectric.setupContentProvider(TwoPhones.FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        // the other data the prepare page lists (a contact, a call) and the plugin services Android binds
        Phone.withContactsAndCallLog()
        // every phone has its own process: the old phone's file backup (br_type 0) and the new phone's
        // file restore (1) each talk to their own file plugin service
        val intent = Intent().setComponent(ComponentName(app, FilePluginService::class.java))
        val services = (0..1).map { Messenger(Robolectric.setupService(FilePluginService::class.java).onBind(intent)) }
        val serviceOf = ConcurrentHashMap<IBinder, Messenger>()
        val phones = Messenger(Handler(HandlerThread("phones").apply { start() }.looper) { m ->
            if (m.what == 0) serviceOf[m.replyTo.binder] = services[(m.obj as Bundle).getBundle("args")!!.getInt("br_type")]
            serviceOf.getValue(m.replyTo.binder).send(Message.obtain(m)); true
        })
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, phones.binder)
        TwoPhones.joinHotspot()
    }

    @After
    fun stopServer() = TwoPhones.freshProcess()

    @Test
    fun oldPhoneSendsAPictureAndTheNewPhoneRestoresIt() {
        // a photo the camera took: in DCIM and in the media provider
        val picture = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg")
        picture.parentFile!!.mkdirs()
        val bytes = ByteArray(3000) { (it * 7).toByte() }.also { it[0] = 0xFF.toByte(); it[1] = 0xD8.toByte() }
        picture.writeBytes(bytes)
        app.contentResolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), ContentValues().apply {
            put("_data", picture.path); put("_size", picture.length()); put("media_type", 1); put("mime_type", "image/jpeg")
        })
        // the old phone's main screen starts the media scan when the user picks "old phone"
        FileScannerManager.instance.scan()

        val newPhone = PluginProcessFactory.create(app, 1)
        val oldPhone = PluginProcessFactory.create(app, 0)
        newInbox = Inbox().also { newPhone.filterChain.addFilterLast("inbox", it) }
        oldInbox = Inbox().also { oldPhone.filterChain.addFilterLast("inbox", it) }
        val prepare = PrepareRestoreDataFilter(MainScope()).also { newPhone.filterChain.addFilterLast(it.filterName, it) }
        waitFor("the transfer ports free", 120) { TwoPhones.portsFree() }
        FileServer.getInstance(newPhone).start()
        FileClient.getInstance(oldPhone).connect()
        waitFor("the versions exchanged", 30) { 1000 in newInbox.commands && 1000 in oldInbox.commands }

        // old phone: its prepare page loads the data list, the user ticks the picture item and starts;
        // the page hands its selection to the send screen (MelsaRenPrepareDataFragment.prepareDataToBackup)
        val page = MelsaRenPrepareDataViewModel(SavedStateHandle())
        var chosen: PrepareSendData? = null
        MainScope().launch { page.startStateFlow.collect { (state, data) -> if (state == StartState.PREPARE_DATA_TO_BACKUP) chosen = data as PrepareSendData } }
        page.initLoadData()
        var pictures: IItem? = null
        waitFor("the picture item on the prepare page", 60) {
            pictures = page.dataHandler.getItemMap().values.toList().flatMap { it.childItems }.find { it.id == "32" && it.totalCount == 1 }
            pictures != null && page.dataHandler.isPluginReady()
        }
        oldInbox.ended.clear() // the previews' ends
        page.setAllSelected(false)
        page.setItemSelected(pictures!!, true)
        page.dataHandler.dispatchStartState(StartState.PREPARE_DATA_TO_BACKUP)
        waitFor("the selection handed to the send screen", 30) { chosen != null }
        val send = SendDataProgressViewModel(SavedStateHandle())
        send.startBackupOrRestore(SharedSelectedData(selectedTotalSize = chosen!!.totalSize), chosen!!.selectList)
        page.startPrepareSend()

        // new phone: the selection arrives and its progress screen starts
        waitFor("the selection on the new phone", 60) { prepare.selectedDataFlow.value.first == 10 }
        assertEquals(arrayListOf("32"), prepare.selectedData.selectedTypes)
        val receive = ReceiveDataProgressViewModel()
        receive.startBackupOrRestore(prepare.selectedData)

        // the picture came over the socket, to the path the new phone computes (its own storage root and
        // the picture's path under the sender's), then FILE_COMPLETED (3)
        waitFor("the picture sent", 120) { "560:1" in oldInbox.ended }
        val received = newInbox.files.single { it.fileInfo?.realFileSavePath == picture.path }
        assertEquals("32", received.getExtra("file_type"))
        assertArrayEquals(bytes, picture.readBytes())
        assertTrue(3 in newInbox.commands)
        // the new phone's file restore plugin ends with success, and both screens complete
        waitFor("the file restore end", 120) { "560:1" in newInbox.ended }
        waitFor("both screens completed", 120) { send.isCompleted && receive.isCompleted }
    }
}

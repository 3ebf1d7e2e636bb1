package transfer

import android.app.Application
import android.content.*
import android.os.*
import android.provider.ContactsContract
import androidx.lifecycle.SavedStateHandle
import app.backup.util2.*
import app.transfer.protocol.*
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.melsaren.activity.newphone.viewmodel.PrepareRestoreDataFilter
import com.oplus.melsaren.activity.newphone.viewmodel.ReceiveDataProgressViewModel
import com.oplus.melsaren.activity.oldphone.viewmodel.SendDataProgressViewModel
import com.oplus.melsaren.thirdPlugin.ThirdContactBRPluginService
import kotlinx.coroutines.MainScope
import melsaren.send.PluginProcessFactory
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.*

/**
 * J9 (and the receiving half of J10) over a real socket, both phones in one process: the old
 * phone's send screen model starts the send (SendUIFilter -> MelsaRenSendProcessor -> the contacts
 * backup plugin -> FileClient); the new phone's FileServer receives the commands, its prepare
 * filter collects the selection (types, count map, folder), its receive screen model starts
 * ReceiveRestoreFilter, whose answers (25, 12) let the old phone back up; the contact file and
 * the restore command for it reach the new phone. The restore itself: PhoneCloneRestoreTest (the
 * old phone in its own JVM).
 * The phones' setup and the server's address: ClonePhone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackupRestoreApplication::class)
class PhoneCloneSendTest {

    private val app: Application by lazy { RuntimeEnvironment.getApplication() }

    private var newInbox = ClonePhone.Inbox()
    private var oldInbox = ClonePhone.Inbox()

    private fun waitFor(what: String, seconds: Int, done: () -> Boolean) =
        ClonePhone.waitFor(what, seconds, { "new phone got ${newInbox.commands}, old phone got ${oldInbox.commands}" }, done)

    @Before
    fun startLikeTheApp() = ClonePhone.start(ThirdContactBRPluginService::class.java)

    @After
    fun stopServer() = ClonePhone.stop()

    @Test
    fun oldPhoneSendsTheChosenContactsToTheNewPhone() {
        val raw = app.contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!.lastPathSegment!!.toLong()
        for (row in listOf(
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE to "Anna Berg",
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE to "+4912345")) {
            app.contentResolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
                put("raw_contact_id", raw); put("mimetype", row.first); put("data1", row.second)
            })
        }

        val newPhone = PluginProcessFactory.create(app, 1)
        val oldPhone = PluginProcessFactory.create(app, 0)
        newInbox = ClonePhone.Inbox().also { newPhone.filterChain.addFilterLast("inbox", it) }
        oldInbox = ClonePhone.Inbox().also { oldPhone.filterChain.addFilterLast("inbox", it) }
        val prepare = PrepareRestoreDataFilter(MainScope()).also { newPhone.filterChain.addFilterLast(it.filterName, it) }
        // the server's ports are fixed: wait until no other run on this machine holds them
        waitFor("the transfer ports free", 120) {
            (1..2).all { runCatching { ServerSocket(RandomPortUtils.getRandomPort(it, false)).close() }.isSuccess }
        }
        FileServer.getInstance(newPhone).start()
        FileClient.getInstance(oldPhone).connect()
        waitFor("the versions exchanged", 30) { 1000 in newInbox.commands && 1000 in oldInbox.commands }

        // old phone: the prepare screen's selection, started as its send screen does
        val send = SendDataProgressViewModel(SavedStateHandle())
        send.startBackupOrRestore(SharedSelectedData(
            selectedTypes = arrayListOf("1"), selectedCountMap = hashMapOf("1" to 1), selectedSizeMap = hashMapOf("1" to 1000L),
            selectedTotalSize = 1000L))

        // new phone: the selection arrives (INIT_COUNT_MAP ends it) and its progress screen starts
        waitFor("the selection on the new phone", 60) { prepare.selectedDataFlow.value.first == 10 }
        assertEquals(arrayListOf("1"), prepare.selectedData.selectedTypes)
        val receive = ReceiveDataProgressViewModel()
        receive.startBackupOrRestore(prepare.selectedData)

        assertTrue(prepare.selectedData.restorePath.endsWith("Backup/MelsaRen"))

        // the new phone's filter answered (READY_FOR_SWITCH_TO_5G, RESTORE_PREPARE_OK): the old phone backed up
        waitFor("the restore command", 120) { 1 in newInbox.commands }
        assertTrue(oldInbox.commands.containsAll(listOf(25, 12)))
        assertEquals(listOf("1:1"), oldInbox.ended)
        // the contact file came over the socket, then its restore command
        assertTrue(newInbox.files.toString(), newInbox.files.any { it.contains("Contact/contact.vcf") })
        assertTrue(newInbox.commands.containsAll(listOf(29, 1)))
    }
}

package transfer

import android.app.Application
import android.app.Service
import android.content.*
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.*
import android.provider.ContactsContract
import androidx.lifecycle.SavedStateHandle
import app.backup.util2.*
import app.filter.*
import app.transfer.protocol.*
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.melsaren.activity.newphone.viewmodel.PrepareRestoreDataFilter
import com.oplus.melsaren.activity.newphone.viewmodel.ReceiveDataProgressViewModel
import com.oplus.melsaren.activity.oldphone.viewmodel.SendDataProgressViewModel
import com.oplus.melsaren.msg.CommandMessage
import com.oplus.melsaren.thirdPlugin.ThirdContactBRPluginService
import engine.FakeContactsProvider
import screens.Phone
import kotlinx.coroutines.MainScope
import melsaren.send.PluginProcessFactory
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.*
import java.nio.*
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * J9 (and the receiving half of J10) over a real socket, both phones in one process: the old
 * phone's send screen model starts the send (SendUIFilter -> MelsaRenSendProcessor -> the contacts
 * backup plugin -> FileClient); the new phone's FileServer receives the commands, its prepare
 * filter collects the selection (types, count map, folder), its receive screen model starts
 * ReceiveRestoreFilter, whose answers (25, 12) let the old phone back up; the contact file and
 * the restore command for it reach the new phone. The restore itself is in the parked
 * src/test/pending/transfer/PhoneCloneRestoreTest.kt (see there why).
 * Parked at 00:37: it passes alone (and passed in full runs before the 00:25 merge), but in a full
 * run on that main the new phone's server sees a second connection from another test's leftover
 * client mid-test and its answers (19, 25) no longer reach this test's old phone.
 * The address is a setting: the system property transfer.peer.address, else this machine's first
 * non-loopback IPv4 address (FileServer refuses loopback peers by design).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackupRestoreApplication::class)
class PhoneCloneSendTest {

    private val app: Application by lazy { RuntimeEnvironment.getApplication() }

    private fun serverAddress(): InetAddress =
        System.getProperty("transfer.peer.address")?.let { InetAddress.getByName(it) }
            ?: NetworkInterface.getNetworkInterfaces().asSequence()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.asSequence() }
                .first { it is Inet4Address }

    /** The commands a phone receives, in order. */
    private class Inbox : BaseFilter() {
        val commands = CopyOnWriteArrayList<Int>()
        val files = CopyOnWriteArrayList<String>()
        override fun messageReceived(d: FilterChain.FilterDispatcher, s: AbstractSender, c: Context) {
            (s as? CommandMessage)?.let { commands.add(it.command) } ?: files.add(s.toString())
            super.messageReceived(d, s, c)
        }

        val ended = CopyOnWriteArrayList<String>()
        override fun pluginEnd(d: FilterChain.FilterDispatcher, p: PluginInfo, b: Bundle?, c: Context) {
            ended.add(p.uniqueID + ":" + b?.getInt("br_result"))
            super.pluginEnd(d, p, b, c)
        }
    }

    private fun bind(serviceClass: Class<out Service>) {
        val service = Robolectric.setupService(serviceClass)
        val component = ComponentName(app, serviceClass)
        val intent = Intent().setComponent(component)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
    }

    private var newInbox = Inbox()
    private var oldInbox = Inbox()

    private fun waitFor(what: String, seconds: Int, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            // the screens' coroutines and handlers run on the main looper, on its clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            assertTrue("timed out waiting for $what; new phone got ${newInbox.commands}, old phone got ${oldInbox.commands}", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    @Before
    fun startLikeTheApp() {
        freshProcess()
        // the phone's shared storage and the permissions its user gave the app
        Phone.start()
        VersionUtils.initVersion(app)
        Phone.setMtpCallback()
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        bind(ThirdContactBRPluginService::class.java)
        val address = ByteBuffer.wrap(serverAddress().address).order(ByteOrder.LITTLE_ENDIAN).int
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply { serverAddress = address })
    }

    @After
    fun stopServer() {
        FileServer.sInstance?.run { closeSockets(); closeMinaServer(); closeSocketServer() }
        FileClient.instance?.destroy()
        freshProcess()
    }

    /** Each test is a fresh process: no phone-clone processors or sessions of another test. */
    private fun freshProcess() {
        for (name in listOf("sSendProcessor", "sReceiveProcessor")) {
            PluginProcessFactory::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        FileClient.instance = null
        FileServer.sInstance = null
    }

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
        newInbox = Inbox().also { newPhone.filterChain.addFilterLast("inbox", it) }
        oldInbox = Inbox().also { oldPhone.filterChain.addFilterLast("inbox", it) }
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

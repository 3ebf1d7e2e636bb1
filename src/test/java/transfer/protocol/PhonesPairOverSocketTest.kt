package transfer.protocol

import screens.Phone
import com.oplus.backuprestore.common.base.BaseApplication
import android.content.Context
import android.os.Process
import android.os.storage.StorageManager
import android.app.Application
import app.backup.util2.RandomPortUtils
import app.backup.util2.VersionUtils
import app.filter.AbstractSender
import app.filter.BaseFilter
import app.filter.FilterChain
import app.transfer.protocol.FileClient
import app.transfer.protocol.FileServer
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.msg.CommandMessage
import com.oplus.melsaren.msg.MessageFactory
import melsaren.send.PluginProcessFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.StorageVolumeBuilder
import util.VerifyCodeGenerator
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.SocketException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * J6-J8 over a real socket: the new phone's FileServer listens, the old phone's FileClient finds
 * it the way the code does on a hotspot (the server address of the Wi-Fi's DhcpInfo) and
 * connects; each side receives the other's version (command 1000); the old phone's pairing code
 * (1045) reaches the new phone and its answer (1046) comes back.
 * The address is a setting: the system property transfer.peer.address, else this machine's first
 * non-loopback IPv4 address (FileServer refuses loopback peers by design).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class PhonesPairOverSocketTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /** What a phone's filter chain receives from the peer. */
    private class Inbox : BaseFilter() {
        val commands = LinkedBlockingQueue<CommandMessage>()

        override fun messageReceived(d: FilterChain.FilterDispatcher, s: AbstractSender, c: Context) {
            (s as? CommandMessage)?.let { commands.add(it) }
            super.messageReceived(d, s, c)
        }

        fun await(code: Int): CommandMessage {
            while (true) {
                val message = commands.poll(20, TimeUnit.SECONDS) ?: fail("command $code not received")
                if ((message as CommandMessage).command == code) return message
            }
        }
    }

    private val app: Application by lazy { RuntimeEnvironment.getApplication() }

    @Before
    fun startLikeTheApp() {
        BackupRestoreApplication.sAppContext = app
        // the phone's internal storage (the transfer root lies under it)
        val storage = StorageVolumeBuilder("internal", tmp.newFolder("storage"), "internal", Process.myUserHandle(), "mounted").build()
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(storage)
        VersionUtils.initVersion(app)
        // as the application does at start (no cable here)
        Phone.setMtpCallback()
    }

    /**
     * The server, the client and the processors they serve are one per process (the factory keeps
     * the processors): stop the server and the client, freeing the ports, but keep the instances,
     * so the next test's processors still lead to them.
     */
    @org.junit.After
    fun stopServer() {
        FileClient.getInstance(null)?.destroy()
        FileServer.sInstance?.stopInner()
    }

    @Test
    fun oldPhoneConnectsFromTheHotspotAddressAndSendsTheCode() {
        transfer.ClonePhone.dhcpServerIs(transfer.ClonePhone.serverAddress())

        val newPhone = PluginProcessFactory.create(app, 1)
        val oldPhone = PluginProcessFactory.create(app, 0)
        val newInbox = Inbox().also { newPhone.filterChain.addFilterLast("inbox", it) }
        val oldInbox = Inbox().also { oldPhone.filterChain.addFilterLast("inbox", it) }

        FileServer.getInstance(newPhone).start()
        FileClient.getInstance(oldPhone).connect()
        newInbox.await(1000)
        oldInbox.await(1000)

        val code = VerifyCodeGenerator.generateCode()
        oldPhone.sendMessage(MessageFactory.INSTANCE.createStringCommand(1045, code))
        assertEquals(code, newInbox.await(1045).argsString)
        newPhone.sendMessage(MessageFactory.INSTANCE.createStringCommand(1046, ""))
        oldInbox.await(1046)
    }

    /** The new phone takes no peer on the loopback: its command session and file sockets close. */
    @Test
    fun newPhoneClosesLoopbackPeers() {
        FileServer.getInstance(PluginProcessFactory.create(app, 1)).start()
        for (type in 1..2) {
            val port = RandomPortUtils.getRandomPort(type, false)
            val socket = (1..50).firstNotNullOfOrNull {
                runCatching { Socket(InetAddress.getLoopbackAddress(), port) }.getOrElse { Thread.sleep(200); null }
            } ?: throw AssertionError("port $port not listening")
            socket.use {
                it.soTimeout = 10000
                val closed = try { it.getInputStream().read() == -1 } catch (e: SocketException) { true }
                assertTrue("port $port kept a loopback peer", closed)
            }
        }
    }
}

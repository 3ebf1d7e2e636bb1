package transfer

import android.content.*
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.DhcpInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import app.backup.util2.RandomPortUtils
import app.filter.*
import app.transfer.protocol.*
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.melsaren.msg.CommandMessage
import com.oplus.melsaren.msg.FileMessage
import melsaren.send.PluginProcessFactory
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.*
import java.nio.*
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The two phones of a phone-clone test in one process (the set-up of PhoneCloneSendTest): the new
 * phone's server on this machine, the old phone's Wi-Fi pointed at it, and each test a fresh
 * process. The address is a setting: the system property transfer.peer.address, else this
 * machine's first non-loopback IPv4 address (FileServer refuses loopback peers by design).
 */
object TwoPhones {

    fun serverAddress(): InetAddress =
        System.getProperty("transfer.peer.address")?.let { InetAddress.getByName(it) }
            ?: NetworkInterface.getNetworkInterfaces().asSequence()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.asSequence() }
                .first { it is Inet4Address }

    /** The old phone's Wi-Fi joined the new phone's hotspot, whose DHCP server is the server. */
    fun joinHotspot() {
        val address = ByteBuffer.wrap(serverAddress().address).order(ByteOrder.LITTLE_ENDIAN).int
        val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { serverAddress = address })
    }

    /** The server's ports are fixed: whether no other run on this machine holds them. */
    fun portsFree() = (1..2).all { runCatching { ServerSocket(RandomPortUtils.getRandomPort(it, false)).close() }.isSuccess }

    /** Each test is a fresh process: no phone-clone processors or connections of another test. */
    fun freshProcess() {
        FileServer.sInstance?.run { closeSockets(); closeMinaServer(); closeSocketServer() }
        FileClient.instance?.destroy()
        for (name in listOf("sSendProcessor", "sReceiveProcessor")) {
            PluginProcessFactory::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        FileClient.instance = null
        FileServer.sInstance = null
    }

    /** The commands, files and plugin ends a phone sees. */
    class Inbox : BaseFilter() {
        val commands = CopyOnWriteArrayList<Int>()
        val files = CopyOnWriteArrayList<FileMessage>()
        val ended = CopyOnWriteArrayList<String>()
        override fun messageReceived(d: FilterChain.FilterDispatcher, s: AbstractSender, c: Context) {
            (s as? CommandMessage)?.let { commands.add(it.command) }
            (s as? FileMessage)?.let { files.add(it) }
            super.messageReceived(d, s, c)
        }
        override fun pluginEnd(d: FilterChain.FilterDispatcher, p: PluginInfo, b: Bundle?, c: Context) {
            ended.add(p.uniqueID + ":" + b?.getInt("br_result"))
            super.pluginEnd(d, p, b, c)
        }
        override fun toString() = "$commands $ended"
    }

    /** The system media provider's files table (Robolectric has none): the columns the media scan reads. */
    class FakeMediaProvider : ContentProvider() {
        private lateinit var db: SQLiteDatabase
        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, media_type INTEGER, format INTEGER, mime_type TEXT)")
            return true
        }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            db.query("files", projection, selection, args, null, null, sort)
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("files", null, values))
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete("files", selection, args)
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = db.update("files", values, selection, args)
        override fun getType(uri: Uri): String? = null
    }
}

package transfer

import android.app.Service
import android.content.*
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.DhcpInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import app.backup.util2.VersionUtils
import app.filter.*
import app.transfer.protocol.*
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.melsaren.msg.CommandMessage
import engine.FakeContactsProvider
import melsaren.send.PluginProcessFactory
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import screens.Phone
import java.net.*
import java.nio.*
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One phone of a phone-clone test, started as the app starts: its shared storage and permissions,
 * its contacts and media providers, the plugin services it offers, and the hotspot's address (the setting
 * transfer.peer.address, else this machine's first non-loopback IPv4 address: FileServer refuses
 * loopback peers by design).
 */
object ClonePhone {
    private val app get() = RuntimeEnvironment.getApplication()

    fun serverAddress(): InetAddress =
        System.getProperty("transfer.peer.address")?.let { InetAddress.getByName(it) }
            ?: NetworkInterface.getNetworkInterfaces().asSequence()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.asSequence() }
                .first { it is Inet4Address }

    fun start(vararg services: Class<out Service>) {
        freshProcess()
        Phone.start()
        VersionUtils.initVersion(app)
        Phone.setMtpCallback()
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        for (serviceClass in services) {
            val service = Robolectric.setupService(serviceClass)
            val intent = Intent().setComponent(ComponentName(app, serviceClass))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
        }
        dhcpServerIs(serverAddress())
    }

    /** The phone's Wi-Fi names [server] as its DHCP server: on a hotspot, the new phone the app connects to. */
    fun dhcpServerIs(server: InetAddress) {
        // DhcpInfo keeps the address as the int of its bytes in network order read little-endian
        val address = ByteBuffer.wrap(server.address).order(ByteOrder.LITTLE_ENDIAN).int
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply { serverAddress = address })
    }

    fun stop() {
        FileServer.sInstance?.run { closeSockets(); closeMinaServer(); closeSocketServer() }
        FileClient.instance?.destroy()
        freshProcess()
    }

    /** Each test is a fresh process: no phone-clone processors or sessions of another test. */
    fun freshProcess() {
        for (name in listOf("sSendProcessor", "sReceiveProcessor")) {
            PluginProcessFactory::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        FileClient.instance = null
        FileServer.sInstance = null
        // the progress screens' filters, kept for the process
        UiFilterManager.clearFilter()
    }

    fun addContact(name: String, phone: String) {
        val raw = app.contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!.lastPathSegment!!.toLong()
        for (row in listOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE to name,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE to phone)) {
            app.contentResolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
                put("raw_contact_id", raw); put("mimetype", row.first); put("data1", row.second)
            })
        }
    }

    fun contactCount(): Int =
        app.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)!!.use { it.count }

    fun waitFor(what: String, seconds: Int, state: () -> String = { "" }, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            // the screens' coroutines and handlers run on the main looper, on its clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            assertTrue("timed out waiting for $what; ${state()}", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /** The commands and files a phone receives, in order, and the plugins it ended. */
    class Inbox : BaseFilter() {
        val commands = CopyOnWriteArrayList<Int>()
        val files = CopyOnWriteArrayList<String>()
        val ended = CopyOnWriteArrayList<String>()
        override fun messageReceived(d: FilterChain.FilterDispatcher, s: AbstractSender, c: Context) {
            (s as? CommandMessage)?.let { commands.add(it.command) } ?: files.add(s.toString())
            super.messageReceived(d, s, c)
        }

        override fun pluginEnd(d: FilterChain.FilterDispatcher, p: PluginInfo, b: Bundle?, c: Context) {
            ended.add(p.uniqueID + ":" + b?.getInt("br_result"))
            super.pluginEnd(d, p, b, c)
        }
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

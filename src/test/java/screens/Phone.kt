package screens

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.app.Service
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.provider.CallLog
import android.provider.ContactsContract
import android.hardware.usb.UsbDevice
import app.log.ViewUtils
import com.oplus.mtp.MTPManager
import mtp.UsbDeviceListener
import backup.plugin.BackupPluginRegistry
import com.oplus.backuprestore.compat.db.BackupDbCompat
import engine.FakeContactsProvider
import org.robolectric.Robolectric
import com.oplus.exsystemservice.appdata.AppDataService
import com.oplus.exsystemservice.appdata.IOplusAppDataService
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.StorageVolumeBuilder
import java.time.Duration
import java.io.File
import com.oplus.backuprestore.utils.PathConstants

/**
 * The phone the screens run on: its privileged app-data service, its primary shared storage
 * (mounted, emulated, not removable) and, with [granted], the permissions and special accesses its
 * user has given the app.
 */
object Phone {
    /**
     * The app keeps its storage paths for the process, so what any test wrote under the roots
     * that the backup list scans must not outlive it.
     */
    fun removeRecords() {
        File(PathConstants.getInternalBackupPathValue()).deleteRecursively()
        File(PathConstants.getInternalPublicBackupPathValue()).deleteRecursively()
    }


    /** The MTP callback the application sets at start, with no cable in use. */
    fun setMtpCallback() {
        MTPManager.setCallback(object : MTPManager.Callback {
            override val context: Context = RuntimeEnvironment.getApplication()
            override fun createUsbDeviceListener() = object : UsbDeviceListener {
                override fun onDetached() {}
                override fun setUsbReady(status: Boolean) {}
                override val deviceName = ""
                override val deviceSerial: String? = null
                override fun setMtpEnabled(enabled: Boolean) {}
                override fun onDeviceAttached(device: UsbDevice, serialNumber: String) {}
            }
            override fun isDebugMode() = false
        })
    }

    fun start(granted: Boolean = true) {
        // Android creates the app's providers as its process starts, Robolectric only when first
        // used: the start-up one runs the app's WorkManager set-up.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.realme.backuprestore.androidx-startup")!!.close()
        // Android starts each run in a new process; Robolectric keeps the JVM's statics, so the
        // backup and restore processors of an earlier test (with its context and folders) go, and
        // the backup database facade opens its files through this test's Application.
        BackupPluginRegistry.instances.clear()
        // (Robolectric's clock starts again each test: a tap of an earlier one must not make
        // this test's first tap look like a double tap.)
        ViewUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -500L)
        BackupDbCompat::class.java.getDeclaredField("mContext").apply { isAccessible = true }
            .set(BackupDbCompat.getInstance(), RuntimeEnvironment.getApplication())
        ShadowServiceManager.addBinderService(AppDataService.SERVICE_NAME, IOplusAppDataService::class.java, AppDataService())
        val app = RuntimeEnvironment.getApplication()
        val storage = Environment.getExternalStorageDirectory()
        ShadowEnvironment.addExternalDir(storage.path)
        val storageManager = app.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        shadowOf(storageManager).addStorageVolume(
            StorageVolumeBuilder("emulated;0", storage, "Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build()
        )
        if (!granted) return
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG
        )
        ShadowSettings.setCanDrawOverlays(true)
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        for (op in arrayOf(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.OPSTR_WRITE_SETTINGS)) {
            shadowOf(appOps).setMode(op, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        }
    }

    /**
     * The system contacts and call-log providers (the engine tests' stand-in) holding one contact
     * and one call, and the plugin services the manifest declares bound as Android would bind them.
     */
    fun withContactsAndCallLog() {
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, CallLog.AUTHORITY)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!.lastPathSegment!!.toLong()
        resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put("raw_contact_id", raw); put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            put("data1", "Anna Berg"); put("data2", "Anna"); put("data3", "Berg")
        })
        resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put("raw_contact_id", raw); put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            put("data1", "+4912345"); put("data2", "2")
        })
        resolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
            put("number", "+4912345"); put("date", 1_700_000_000_000L); put("duration", 42); put("type", CallLog.Calls.INCOMING_TYPE)
        })
        val app = RuntimeEnvironment.getApplication()
        for (info in app.packageManager.queryIntentServices(Intent("com.oplus.br.service").setPackage(app.packageName), 0)) {
            bind(Class.forName(info.serviceInfo.name).asSubclass(Service::class.java))
        }
    }

    private fun bind(serviceClass: Class<out Service>) {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(serviceClass)
        val component = ComponentName(app, serviceClass)
        val intent = Intent().setComponent(component)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
    }
}

/** Lets the app's threads run for about [rounds] x 50 ms, the main looper with them. */
fun settle(rounds: Int = 20) = repeat(rounds) {
    Thread.sleep(50)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/** Idles the main looper while the app's threads run, until [done] or a minute has passed. */
fun waitFor(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        settle(1)
    }
}

/** The data-type page's start button, once the page has checked what it previewed. */
fun android.app.Activity.startButton(): android.widget.Button =
    requireViewById<android.widget.Button>(com.realme.backuprestore.R.id.btn_backup).also { start -> waitFor { start.isEnabled } }.shown()

/** Starts the run from the data-type page, runs [whileRunning] on its progress page, and waits for the finish button. */
fun android.app.Activity.runToFinish(whileRunning: () -> Unit = {}): android.view.View {
    startButton().performClick()
    settle(2)
    whileRunning()
    return requireViewById<android.view.View>(com.realme.backuprestore.R.id.btn_finish).also { finish -> waitFor { finish.visibility == android.view.View.VISIBLE } }.shown()
}


/**
 * Lays [this] view's window out at 1080x2400 and checks that the view shows there as a user sees
 * it: visible, not clipped away, with non-zero size, inside the window and, unless it is part of
 * the toolbar, below it.
 */
fun <T : android.view.View> T.shown(): T {
    val root = rootView
    root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(2400, android.view.View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 2400)
    val name = "${javaClass.simpleName} ${if (id != android.view.View.NO_ID) resources.getResourceEntryName(id) else ""} ${(this as? android.widget.TextView)?.text ?: ""}"
    val seen = android.graphics.Rect()
    assertTrue("$name is not shown", isShown && getGlobalVisibleRect(seen) && seen.width() > 0 && seen.height() > 0)
    assertTrue("$name lies outside the window: $seen", seen.left >= 0 && seen.top >= 0 && seen.right <= 1080 && seen.bottom <= 2400)
    val bar = toolbarOf(root)
    if (bar != null && bar.isShown && generateSequence<android.view.View>(this) { it.parent as? android.view.View }.none { it === bar }) {
        val barSeen = android.graphics.Rect().also { bar.getGlobalVisibleRect(it) }
        assertTrue("$name is drawn under the toolbar (top ${seen.top} < ${barSeen.bottom})", seen.top >= barSeen.bottom)
    }
    return this
}

/** The title the page's toolbar shows, checked with [shown]. */
fun android.app.Activity.toolbarTitle(): android.widget.TextView =
    requireViewById<androidx.appcompat.widget.Toolbar>(com.realme.backuprestore.R.id.toolbar).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<android.widget.TextView>().single()
    }.shown()

private fun toolbarOf(view: android.view.View): android.view.View? = view.takeIf { it is androidx.appcompat.widget.Toolbar || it is android.widget.Toolbar }
    ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { toolbarOf(g.getChildAt(it)) } }

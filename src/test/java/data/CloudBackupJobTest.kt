package data

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.net.Uri
import android.os.Looper
import android.provider.CallLog
import android.provider.ContactsContract
import cloud.CloudConfig
import com.heytap.cloud.sdk.backup.IBackupRestore
import com.heytap.cloud.sdk.backup.IBackupRestoreCallback
import com.oplus.cloud.CloudMobileMoveService
import engine.FakeContactsProvider
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipFile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J13: the cloud app (a host) binds the service as it would, asks for the backup config (the
 * module list the plugins preview) and starts a backup of the call log module; the progress and
 * the end reach its callback and the module's folder is written under the cloud folder. For a
 * restore it hands the downloaded module zip back and the call log gets its records again.
 */
@RunWith(RobolectricTestRunner::class)
class CloudBackupJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Android binds the app's plugin services when the engine asks; Robolectric needs each registered. */
    private fun bindPluginServices() {
        val found = app.packageManager.queryIntentServices(Intent("com.oplus.br.service").setPackage(app.packageName), 0)
        for (info in found) {
            val component = ComponentName(app, info.serviceInfo.name)
            val intent = Intent().setComponent(component)
            val service = Robolectric.setupService(Class.forName(info.serviceInfo.name) as Class<out Service>)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
        }
    }

    /** A binder call of the cloud app arrives on a binder thread: run it off the main looper, which delivers the connections. */
    private fun <T> binderCall(call: () -> T): T {
        var result: Result<T>? = null
        val thread = Thread { result = runCatching(call) }
        thread.start()
        val end = System.currentTimeMillis() + 60_000
        while (thread.isAlive && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return result!!.getOrThrow()
    }

    /** The backup phone's version summary the cloud app keeps with a backup. */
    private var supportInfo: String? = null

    /** The cloud app's side of a backup of the call log module; gives back its binder and its upload record. */
    private fun backupCallLog(progress: MutableList<Bundle>): Pair<IBackupRestore, JSONObject> {
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, CallLog.AUTHORITY)
        app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
            put("number", "555"); put("date", 1_700_000_000_000L); put("duration", 42); put("type", CallLog.Calls.INCOMING_TYPE)
        })
        bindPluginServices()

        val controller = Robolectric.buildService(CloudMobileMoveService::class.java).create()
        val cloud = IBackupRestore.Stub.asInterface(controller.get().onBind(Intent()))
        cloud.register(object : IBackupRestoreCallback.Stub() {
            override fun onProcess(type: String?, module: String?, info: Bundle?): Boolean { info?.let { progress += it }; return true }
        })

        val config = binderCall { cloud.getConfig("type_backup", Bundle()) }
        val modules = config.getStringArrayList("extra_key_app_list")!!.map { JSONObject(it) }
        val models = modules.map { it.optString("model") }
        assertTrue(models.toString(), models.containsAll(listOf("full_sys_call", "full_sys_contact")))
        assertTrue(config.getString("extra_key_support_info")!!.contains(","))

        // The cloud app hands back the records it chose: the call log only.
        val selected = arrayListOf(modules.first { it.optString("model") == "full_sys_call" }.toString())
        binderCall { cloud.onProcessStart(true, Bundle().apply { putStringArrayList("extra_key_app_list", selected) }) }

        val methods = progress.map { it.getString("method") }
        assertTrue(methods.toString(), methods.contains("methodStart"))
        val end = progress.last { it.getString("method") == "methodAllCompleted" }
        assertTrue(end.getBoolean("result"))
        supportInfo = config.getString("extra_key_support_info")
        return cloud to JSONObject(end.getStringArrayList("extra_key_app_list")!!.single())
    }

    @Test
    fun cloudAppGetsModuleListAndBackupProgress() {
        val upload = backupCallLog(CopyOnWriteArrayList()).second
        // The module's folder is packed for upload under the cloud folder, and the cloud app gets its file.
        val zip = File(Uri.parse(upload.getString("uploadUri")).path!!)
        assertEquals(File(CloudConfig.getCloudDir(app), "Data/CallRecord.zip"), zip)
        assertEquals(zip.length(), upload.getLong("fileSize"))
        ZipFile(zip).use { z -> assertTrue(z.entries().toList().any { it.name.endsWith(".xml") && it.size > 0 }) }
    }

    @Test
    fun cloudAppAskingForAConfigOfAnotherTypeGetsAnEmptyOne() {
        // a config type this app has none for: neither "type_backup" nor "type_restore"
        val cloud = IBackupRestore.Stub.asInterface(Robolectric.buildService(CloudMobileMoveService::class.java).create().get().onBind(Intent()))
        val config = binderCall { cloud.getConfig("type_other", Bundle()) }
        assertTrue(config.keySet().toString(), config.isEmpty)
    }

    @Test
    fun cloudAppRestoresTheCallLogFromTheBackupZip() {
        val progress = CopyOnWriteArrayList<Bundle>()
        val (cloud, upload) = backupCallLog(progress)
        assertEquals(1, app.contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null))
        progress.clear()

        // The cloud app downloads the module's file and hands it back as the record's downloadUri,
        // with the backup phone's version summary it kept from the backup's config.
        val config = binderCall { cloud.getConfig("type_restore", Bundle().apply { putString("extra_key_support_info", supportInfo) }) }
        val record = config.getStringArrayList("extra_key_app_list")!!.map { JSONObject(it) }.first { it.optString("model") == "full_sys_call" }
        record.put("downloadUri", upload.getString("uploadUri"))
        binderCall {
            cloud.onProcessStart(false, Bundle().apply {
                putStringArrayList("extra_key_app_list", arrayListOf(record.toString())); putString("extra_key_support_info", supportInfo)
            })
        }

        val methods = progress.map { it.getString("method") }
        assertTrue(methods.toString(), methods.containsAll(listOf("methodStart", "methodCompleted")))
        assertTrue(progress.last { it.getString("method") == "methodAllCompleted" }.getBoolean("result"))
        app.contentResolver.query(CallLog.Calls.CONTENT_URI, arrayOf("number", "duration"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("555" to 42, it.getString(0) to it.getInt(1))
        }
    }
}

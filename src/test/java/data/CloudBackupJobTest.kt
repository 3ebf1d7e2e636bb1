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
 * the end reach its callback and the module's folder is written under the cloud folder.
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

    @Test
    fun cloudAppGetsModuleListAndBackupProgress() {
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, CallLog.AUTHORITY)
        app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
            put("number", "555"); put("date", 1_700_000_000_000L); put("duration", 42); put("type", CallLog.Calls.INCOMING_TYPE)
        })
        bindPluginServices()

        val controller = Robolectric.buildService(CloudMobileMoveService::class.java).create()
        val cloud = IBackupRestore.Stub.asInterface(controller.get().onBind(Intent()))
        val progress = CopyOnWriteArrayList<Bundle>()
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
        // The module's folder is packed for upload under the cloud folder, and the cloud app gets its file.
        val upload = JSONObject(end.getStringArrayList("extra_key_app_list")!!.single())
        val zip = File(Uri.parse(upload.getString("uploadUri")).path!!)
        assertEquals(File(CloudConfig.getCloudDir(app), "Data/CallRecord.zip"), zip)
        assertEquals(zip.length(), upload.getLong("fileSize"))
        ZipFile(zip).use { z -> assertTrue(z.entries().toList().any { it.name.endsWith(".xml") && it.size > 0 }) }
    }
}

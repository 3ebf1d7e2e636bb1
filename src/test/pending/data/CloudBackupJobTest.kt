package data

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.heytap.cloud.sdk.backup.IBackupRestore
import com.heytap.cloud.sdk.backup.IBackupRestoreCallback
import com.oplus.cloud.CloudMobileMoveService
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertTrue
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.foundation.BackupRestoreApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J13 (parked: with the knot in, the service binds and getConfig returns, but its module list is
 * still empty under Robolectric — the group load posts to the main looper; to finish): the cloud app binds the service,
 * asks for the backup config (the module list) and starts a backup of the listed modules; the
 * progress reaches its callback.
 */
@RunWith(RobolectricTestRunner::class)
class CloudBackupJobTest {

    @Test
    fun cloudAppGetsModuleListAndBackupProgress() {
        // The manifest does not name BackupRestoreApplication yet: hand the context holders the test app.
        BaseApplication.attachApplication(RuntimeEnvironment.getApplication())
        BackupRestoreApplication.sAppContext = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(CloudMobileMoveService::class.java).create()
        val cloud = IBackupRestore.Stub.asInterface(controller.get().onBind(Intent()))
        val progress = CopyOnWriteArrayList<Bundle>()
        cloud.register(object : IBackupRestoreCallback.Stub() {
            override fun onProcess(type: String?, module: String?, info: Bundle?): Boolean { info?.let { progress += it }; return true }
        })

        // getConfig blocks until the task thread has loaded the groups, as the cloud app's binder call does.
        val config = cloud.getConfig("type_backup", Bundle())
        val modules = config.getStringArrayList("extra_key_app_list")!!
        assertTrue("modules listed", modules.isNotEmpty())
        assertTrue(config.getString("extra_key_support_info")!!.contains(","))

        // Back up the first module only, with the records as the cloud app returns them.
        val selected = arrayListOf(modules.first { JSONObject(it).optString("model").isNotEmpty() })
        val start = Thread { cloud.onProcessStart(true, Bundle().apply { putStringArrayList("extra_key_app_list", selected) }) }
        start.start()
        val end = System.currentTimeMillis() + 30_000
        while (start.isAlive && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("progress reported", progress.isNotEmpty())
        assertTrue(progress.any { it.getString("method") == "methodAllCompleted" })
    }
}

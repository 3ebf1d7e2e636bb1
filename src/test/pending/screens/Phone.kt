package screens

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import com.oplus.exsystemservice.appdata.AppDataService
import com.oplus.exsystemservice.appdata.IOplusAppDataService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.StorageVolumeBuilder

/**
 * The phone the screens run on: its privileged app-data service, its primary shared storage
 * (mounted, emulated, not removable) and, with [granted], the permissions and special accesses its
 * user has given the app.
 */
object Phone {

    fun start(granted: Boolean = true) {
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
}

package handler

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ParcelFileDescriptor
import app.log.Logger
import backup.BackupEngine
import backup.BackupListener
import com.oplus.backuprestore.compat.OSBaseApplication
import com.oplus.foundation.utils.AcquireHelper
import com.realme.backuprestore.R
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app-data server of a third-party old phone: the installed app whose backup service
 * answers [ACTION_BACKUP_SERVICE] and hands out the data of other apps once the user granted it
 * (the "acquire" page). Keeps the one [BackupEngine] bound to that service.
 */
class SettingsManager private constructor() {

    companion object {
        private const val TAG = "SettingsManager"

        /** The action the backup server's service answers. */
        const val ACTION_BACKUP_SERVICE = "com.mov.action.backup"

        /** Server states: 0 ready, 1 installed but disabled, 3 not installed. */
        const val STATE_READY = 0
        const val STATE_DISABLED = 1
        const val STATE_NOT_INSTALLED = 3

        /** 1: the plain transfer; any other entry shows the app-data check page first. */
        const val ENTRY_TRANSFER = 1
        const val ENTRY_APP_DATA = 2

        @Volatile
        private var instance: SettingsManager? = null

        @JvmStatic
        fun getInstance(): SettingsManager =
            instance ?: synchronized(this) { instance ?: SettingsManager().also { instance = it } }
    }

    private var engine: BackupEngine? = null
    private val backedUpCount = AtomicInteger(0)

    /** How many apps' data the server delivered in this process. */
    val count: Int
        get() = backedUpCount.get()

    private fun appContext(): Context = OSBaseApplication.appContext

    private fun serviceIntent(): Intent = Intent(ACTION_BACKUP_SERVICE)

    /** The package of the installed backup server, or "" when none is installed. */
    fun getServerPackageName(): String {
        val services = appContext().packageManager.queryIntentServices(serviceIntent(), PackageManager.MATCH_DISABLED_COMPONENTS)
        return services.firstOrNull()?.serviceInfo?.packageName ?: ""
    }

    /** The app the acquire page is opened in. */
    fun getTargetPackage(): String = getServerPackageName()

    fun getServerState(): Int {
        val pkg = getServerPackageName()
        if (pkg.isEmpty()) return STATE_NOT_INSTALLED
        return try {
            val info = appContext().packageManager.getApplicationInfo(pkg, 0)
            if (info.enabled) STATE_READY else STATE_DISABLED
        } catch (e: PackageManager.NameNotFoundException) {
            STATE_NOT_INSTALLED
        }
    }

    fun getEntryType(): Int = if (getServerState() == STATE_NOT_INSTALLED) ENTRY_TRANSFER else ENTRY_APP_DATA

    fun getDownloadUrl(): String = appContext().getString(R.string.third_server_download_url)

    /** The installed server's label, else the name it is published under. */
    fun getInstallAppName(context: Context?): String {
        val ctx = context ?: appContext()
        val pkg = getServerPackageName()
        if (pkg.isNotEmpty()) {
            try {
                val pm = ctx.packageManager
                return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.w(TAG, "getInstallAppName $pkg gone")
            }
        }
        return ctx.getString(R.string.third_server_app_name)
    }

    @Synchronized
    fun getBackupEngine(context: Context): BackupEngine {
        val current = engine
        if (current != null) return current
        val intent = serviceIntent().setPackage(getServerPackageName())
        return BackupEngine(intent, context.applicationContext ?: context).also { engine = it }
    }

    /** Backs up one app's data through the server, counting the apps it delivered. */
    fun getBackupClient(context: Context): BackupClient = BackupClient(getBackupEngine(context))

    /** Opens and closes the server's backup batch around the app-data backups. */
    fun getController(context: Context): Controller = Controller(getBackupEngine(context))

    /** The end of a granted acquire: the batch closes and the grant is given back. */
    fun with(context: Context): Controller = Controller(getBackupEngine(context))

    inner class BackupClient(private val engine: BackupEngine) {
        fun startBackup(pkgName: String, userId: Int, listener: BackupListener) {
            engine.startBackup(pkgName, userId, object : BackupListener by listener {
                override fun onBackupFinished(i: Int, bundle: Bundle, errorCode: Int, errorMessage: String?) {
                    if (errorCode == 0) backedUpCount.incrementAndGet()
                    listener.onBackupFinished(i, bundle, errorCode, errorMessage)
                }

                override fun onDataReady(i: Int, bundle: Bundle, parcelFileDescriptor: ParcelFileDescriptor) {
                    listener.onDataReady(i, bundle, parcelFileDescriptor)
                }
            })
        }
    }

    class Controller(private val engine: BackupEngine) {
        fun open(): Boolean = engine.startBackupTask()

        fun close() = engine.stopBackupTask()

        fun restore() {
            engine.stopBackupTask()
            AcquireHelper.resetAcquireState()
        }
    }
}

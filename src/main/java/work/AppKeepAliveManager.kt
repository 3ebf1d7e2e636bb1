/*
 * Keeps a process-wide UUID and schedules a one-shot keep-alive job through WorkManager. The UUID
 * is created lazily in memory and is written to the default shared preferences only by saveUuid.
 * readStoredUuid returns the stored value, not the in-memory one. startKeepWork replaces any
 * pending job under the same tag with a new delayed one, unless setEnabled(false) was called.
 */
package work

import android.content.Context
import android.text.TextUtils
import androidx.preference.PreferenceManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.app.keepalive.AppKeepAliveWorker
import java.util.UUID
import java.util.concurrent.TimeUnit
import app.log.Logger

/**
 * 应用保活任务及 UUID 管理
 */
object AppKeepAliveManager {

    private const val TAG = "AppKeepAliveManager"
    private const val PREF_KEY_UUID: String = "uuid"
    private const val WORK_NAME = "backup_restore_keep_alive"
    private var uuid: String? = null
    private var enabled: Boolean = true

    private fun getContext(): Context {
        return BackupRestoreApplication.getGlobalContext()
    }

    /**
     * The UUID is generated on the first call and then reused for the life of the process.
     */
    fun getUuid(): String {
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString()
        }
        return uuid!!
    }

    fun readStoredUuid(): String {
        return try {
            // Returns an empty string when nothing is stored or when reading the preferences
            // throws.
            PreferenceManager.getDefaultSharedPreferences(getContext()).getString(PREF_KEY_UUID, "")
                ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun saveUuid() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
            .putString(PREF_KEY_UUID, getUuid()).apply()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * The default delay of 120000 ms is two minutes.
     */
    fun startKeepWork(delay: Long = 120000L) {
        if (!enabled) {
            Logger.e(TAG, "startKeepWork work manager something wrong")
            return
        }
        // Cancelling by tag first means a repeated call pushes the job back by the full delay
        // instead of adding another.
        WorkManager.getInstance(getContext()).cancelAllWorkByTag(WORK_NAME)
        Logger.log(TAG, "startKeepWork")
        val request = OneTimeWorkRequest.Builder(AppKeepAliveWorker::class.java)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .addTag(WORK_NAME)
            .build()
        WorkManager.getInstance(getContext()).enqueue(request)
    }
}

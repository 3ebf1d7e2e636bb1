package app.backup.util

import android.content.Context
import com.oplus.backuprestore.compat.OSBaseApplication

/**
 * The user's choice of backup storage: false (the default) keeps backups on the phone's own
 * storage, true puts them on the removable card when there is one.
 */
object StoragePreferences {
    private const val PREFS_NAME = "storage_preferences"
    private const val KEY_ALTERNATE_STORAGE = "alternate_storage"

    @JvmStatic
    fun isAlternateStorage(): Boolean =
        OSBaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_ALTERNATE_STORAGE, false)
}

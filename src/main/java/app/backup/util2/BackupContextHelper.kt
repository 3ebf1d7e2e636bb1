/*
 * Forwards a context to the settings restore broadcast in SettingUtils.
 */
package app.backup.util2

import android.content.Context
import kotlin.jvm.JvmStatic
import settings.SettingUtils

object BackupContextHelper {
    @JvmStatic
    fun refreshContext(context: Context?) {
        SettingUtils.restoreSettingsBroadcast(context)
    }
}

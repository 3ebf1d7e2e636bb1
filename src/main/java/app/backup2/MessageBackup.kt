/*
 * Defines a restore lifecycle of counting, preparing, restoring one message per call and
 * finishing, and picks the MMS or SMS implementation from the backup folder's layout.
 */
package app.backup2

import android.content.Context
import java.io.File

abstract class MessageBackup {
    abstract fun getCount(): Int

    abstract fun prepare()

    abstract fun finish()

    abstract fun restoreNext(): Boolean

    @Suppress("unused")
    abstract fun setEnabled(enabled: Boolean)

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            path: String
        ): MessageBackup {
            // When path/Mms holds mms_backup.xml, MMS restore is used. Otherwise the Sms subfolder
            // goes to the SMS helper.
            val existsMmsBackup = File(path + File.separator + "Mms" + File.separator + "mms_backup.xml").exists()
            return if (existsMmsBackup)
                MmsRestoreHelper(context, path + File.separator + "Mms") else
                    SmsBackupHelper(context, path + File.separator + "Sms")
        }
    }
}

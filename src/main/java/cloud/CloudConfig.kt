/*
 * Maps numeric module id strings to cloud module names. It also records the Cloud and CloudRestore
 * directory paths under the internal backup path, caching both in fields. Either getter triggers
 * initDirectory when its own field is still null, and initDirectory sets both fields at once.
 */
package cloud

import android.content.Context
import app.log.FileUtils2
import app.log.Logger
import com.oplus.backuprestore.utils.PathConstants
import java.io.File
import java.io.IOException

object CloudConfig {
    private var sDir: String? = null
    private var sRestoreDir: String? = null

    fun getModuleName(id: String?): String? {
        if (id == null || id.isBlank()) {
            return null
        }
        var i = 0
        try {
            // Ids that do not parse as an integer stay 0. No case matches 0, so "abc" returns
            // null, while "2" returns "full_sys_sms".
            i = id.toInt()
        } catch (unused: Throwable) {
        }
        return when (i) {
            1 -> "full_sys_contact"
            2, 4 -> "full_sys_sms"
            288 -> "full_sys_clock"
            320 -> "full_sys_weather"
            272 -> "full_sys_call"
            592 -> "full_sys_contact_list"
            8 -> "full_sys_calendar"
            352, 930, 1100 -> "full_sys_assistant"
            384, 1040 -> "full_sys_system_setting"
            870 -> "full_sys_mobile_butler_setting"
            790 -> "full_sys_wlan"
            950, 960, 1320 -> "full_sys_input_setting"
            else -> null
        }
    }

    fun getCloudRestoreDir(context: Context): String? {
        if (sRestoreDir == null) {
            initDirectory(context)
        }
        return sRestoreDir
    }

    fun getCloudDir(context: Context): String? {
        if (sDir == null) {
            initDirectory(context)
        }
        return sDir
    }

    /**
     * Only the Cloud directory is created and given a .nomedia file. The CloudRestore path is
     * stored but not created here. A failure to create .nomedia is logged, not thrown.
     */
    fun initDirectory(context: Context) {
        sDir = PathConstants.getInternalBackupPathValue() + File.separator + "Cloud"
        sRestoreDir = PathConstants.getInternalBackupPathValue() + File.separator + "CloudRestore"
        Logger.d("CloudBRConfig", "initDirectory : sDir = $sDir")
        FileUtils2.mkdirsFastDefault(File(sDir))
        val file = File(sDir + File.separator + ".nomedia")
        if (!file.exists()) {
            try {
                Logger.o("CloudBRConfig", ".nomedia create success " + file.createNewFile())
            } catch (e: IOException) {
                Logger.o("CloudBRConfig", ".nomedia create failed $e")
            }
        } else {
            Logger.o("CloudBRConfig", ".nomedia exist")
        }
    }
}

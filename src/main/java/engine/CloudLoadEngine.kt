package engine

import app.backup.util2.VersionUtils
import app.log.Logger
import backup.loaddata.BackupLoadDataEngine
import com.oplus.foundation.utils.Version
import plugin.process.AbsPluginProcessor

/**
 * Lists the modules this phone can hand the cloud app (getConfig): the plugins of the processor
 * with their previewed counts and sizes. For a restore the backup phone's version (its summary
 * string) becomes the paired version first, so the version rules of the plugins apply to it.
 */
class CloudLoadEngine(processor: AbsPluginProcessor, private val isBackup: Boolean) :
    BackupLoadDataEngine(processor) {

    fun initConfig(backupPhoneVersion: String?) {
        if (isBackup || backupPhoneVersion.isNullOrEmpty()) {
            return
        }
        val version = Version().parse(backupPhoneVersion)
        Logger.d(TAG, "initConfig, paired version = $version")
        VersionUtils.setPairedVersion(version)
    }

    companion object {
        private const val TAG = "CloudLoadEngine"
    }
}

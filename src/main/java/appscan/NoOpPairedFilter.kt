/*
 * Rejects every app, so an AppScanResult built with the default filter passes no entry through
 * getFilteredApkInfos.
 */
package appscan

import android.content.Context
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.file.scan.entity.ApkInfo

class NoOpPairedFilter :  PairedFilter{
    override fun isPairable(appInfo: ApkInfo, pairedVersion: Version, context: Context): Boolean {
        return false
    }

}

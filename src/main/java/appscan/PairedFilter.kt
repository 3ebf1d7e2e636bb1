/*
 * Sets the contract for deciding whether an app can go to the paired device. The companion builds
 * one shared default, the V28 filter from Android Q and the basic filter below it.
 */
package appscan

import android.content.Context
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.file.scan.entity.ApkInfo
import app.log.SdkVersions

interface PairedFilter {

    fun isPairable(
        appInfo: ApkInfo,
        pairedVersion: Version, context: Context
    ): Boolean

    companion object {
        val DEFAULT_FILTER = if (SdkVersions.isAtLeastQ()) {
            PairedFilterV28Impl()
        } else {
            PairedFilterImpl()
        }

        fun getFilter(): PairedFilter {
          return  DEFAULT_FILTER
        }

    }
}

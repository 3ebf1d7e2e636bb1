/*
 * Reads parcelables from a Bundle and returns them as ApplicationFileInfoWrapper. Wrappers pass
 * through as they are, and ApplicationFileInfo objects are converted field by field by toWrapper.
 * A null bundle or key gives null.
 */
package com.oplus.backuprestore.compat.backupsdk

import android.os.Bundle
import android.os.Parcelable
import com.oplus.backup.sdk.common.utils.ApplicationFileInfo
import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper
import app.log.Logger

class ApplicationFileInfoCompatProxy : IApplicationFileInfoCompat {

    override fun getApplicationFileInfos(bundle: Bundle?, bundleKey: String?): List<ApplicationFileInfoWrapper>? {
        if (bundle == null || bundleKey == null) {
            return null
        }
        // A missing list gives null. In a list of [wrapper, ApplicationFileInfo, other], the first
        // is kept, the second is converted, and the third is logged and dropped, which leaves two
        // entries.
        return bundle.getParcelableArrayList<Parcelable>(bundleKey)?.let { list ->
            list.mapNotNull { obj -> 
                when (obj) {
                    is ApplicationFileInfoWrapper -> obj
                    is ApplicationFileInfo -> toWrapper(obj)
                    else -> {
                        Logger.w(
                            TAG,
                            "getCompatibleApplicationFileInfo, not support type: $obj"
                        )
                        null
                    }
                }
            }.toList()
        }
    }

    /**
     * Every field is copied into a new wrapper, and mVersion lands in the field named version.
     */
    private fun toWrapper(appFileInfo: ApplicationFileInfo): ApplicationFileInfoWrapper {
        return ApplicationFileInfoWrapper().also {
            it.mPackageName = appFileInfo.mPackageName
            it.mApkFileSrc = appFileInfo.mApkFileSrc
            it.mApkFileDest = appFileInfo.mApkFileDest
            it.mDataFileSrc = appFileInfo.mDataFileSrc
            it.mDataFileSplit = appFileInfo.mDataFileSplit
            it.mDataReplace = appFileInfo.mDataReplace
            it.mObbFolder = appFileInfo.mObbFolder
            it.mExFolder = appFileInfo.mExFolder
            it.mExTargetFolder = appFileInfo.mExTargetFolder
            it.mSize = appFileInfo.mSize
            it.mApplicationInfo = appFileInfo.mApplicationInfo
            it.mBackupPath = appFileInfo.mBackupPath
            it.version = appFileInfo.mVersion
        }
    }

    override fun getApplicationFileInfo(bundle: Bundle?, bundleKey: String?): ApplicationFileInfoWrapper? {
        if (bundle == null || bundleKey == null) {
            return null
        }
        // Unlike the list form, a missing value or an unsupported type returns null without a log
        // entry.
        val parcelable = bundle.getParcelable<Parcelable>(bundleKey)
        return if (parcelable is ApplicationFileInfoWrapper) {
            parcelable
        } else if (parcelable is ApplicationFileInfo) {
            toWrapper(parcelable)
        } else {
            null
        }

    }

    companion object {
        private const val TAG = "ApplicationFileInfoCompatProxy"
    }

}

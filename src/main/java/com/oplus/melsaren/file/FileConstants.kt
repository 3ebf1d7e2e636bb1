/*
 * Holds app-wide file values: the external MediaStore volume name and the application Context,
 * which is fetched lazily from BackupRestoreApplication.
 */
package com.oplus.melsaren.file

import android.annotation.SuppressLint
import android.content.Context
import android.provider.MediaStore
import app.log.SdkVersions
import com.oplus.foundation.BackupRestoreApplication

@SuppressLint("StaticFieldLeak")
object FileConstants {

    /**
     * Both branches give MediaStore.VOLUME_EXTERNAL, so the SDK check does not change the result.
     */
    val externalVolume = if (SdkVersions.isAtLeastQ()) {
        MediaStore.VOLUME_EXTERNAL
    } else {
        MediaStore.VOLUME_EXTERNAL
    }

    /**
     * Resolved on first read; later reads reuse that Context.
     */
    val globalContext: Context by lazy {
        BackupRestoreApplication.getGlobalContext()
    }
}

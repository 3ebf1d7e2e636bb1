/*
 * Replaces the vendor scan-all broadcast with the standard media scanner. Each collected USB path
 * gets its own ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, carrying a file URI, with no explicit
 * component and no permission.
 */
package com.oplus.backuprestore.compat.media

import android.content.Intent
import android.net.Uri
import app.log.Logger
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompat
import java.io.File

class MediaFileScanCompatVR : MediaFileScanCompatVL() {
    companion object {
        private const val TAG = "MediaFileScanCompatVR"
    }

    override fun notifyScanState(sceneType: Int) {
        val multiDir = ArrayList<String>()
        UsbEnvironmentCompat.instance.getUsbMountPoint()?.let {
            multiDir.add(it.absolutePath)
        }
        UsbEnvironmentCompat.instance.getUsbStateName()?.let {
            multiDir.add(it)
        }
        // With both USB values present, two broadcasts go out. With neither present, nothing is
        // sent.
        multiDir.forEach {
            val file = File(it)
            Logger.d(TAG, "mediaScanAll, path:${it}")
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(file)
            appContext.sendBroadcast(intent)
        }

    }

}

/*
 * Asks the media provider to rescan storage after backup and restore events by sending an explicit
 * broadcast to a receiver in the media provider package, guarded by the permission that
 * OSCompatBase supplies. scanMedia targets a single directory, while notifyScanState targets the
 * USB mount point and the USB state name. Both map the scene number to an action string through
 * sceneToAction, which throws on an unknown scene. appContext is resolved lazily on first use, and
 * scanFile does nothing in this version.
 */
package com.oplus.backuprestore.compat.media

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.log.Logger
import com.oplus.backuprestore.compat.OSCompatBase
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompat

open class MediaFileScanCompatVL : IMediaFileScanCompat {

    companion object{
        private const val TAG = "MediaFileScanCompatVL"
    }

    /**
     * Resolved only when the first broadcast is sent, so constructing this class does not read the
     * application context.
     */
    val appContext: Context by lazy {
        SdkCompatO2OSApplication.getAppContext()
    }

    override fun scanMedia(path: String?, sceneType: Int) {
        // A null or empty path returns here, before logging and before any broadcast.
        if (TextUtils.isEmpty(path)) {
            return
        }
        Logger.d(TAG, "mediaScan $path , sceneType $sceneType")
        val intent = Intent("oplus.intent.action.MEDIA_SCAN_ALL")
        val bundle = Bundle()
        bundle.putInt("scanFlag", 15)
        bundle.putString("singleDir", path)
        // scene 3 scans external storage after a backup record was deleted
        bundle.putBoolean("isInternalStorage", sceneType != 3)
        intent.putExtras(bundle)
        // sceneToAction throws IllegalArgumentException for any scene outside 1 to 6, so an
        // invalid scene ends the call before sendBroadcast is reached.
        intent.putExtra("scanScene", sceneToAction(sceneType))
        intent.component = ComponentName("com.android.providers.media", "com.oppo.media.OppoMediaReceiver")
        appContext.sendBroadcast(intent, OSCompatBase.instance.getSafePermission())
    }

    override fun scanFile(path: String) {
        // Nothing to do on this version.
    }

    override fun notifyScanState(sceneType: Int) {
        Logger.d(TAG, "mediaScanAll sceneType $sceneType")
        // If neither USB value is present, this list stays empty and the broadcast is still sent
        // with an empty multiDir.
        val multiDir = ArrayList<String>()
        UsbEnvironmentCompat.instance.getUsbMountPoint()?.let {
            multiDir.add(it.absolutePath)
        }
        UsbEnvironmentCompat.instance.getUsbStateName()?.let {
            multiDir.add(it)
        }

        val intent = Intent("oplus.intent.action.MEDIA_SCAN_ALL")
        intent.putExtra("scanFlag", 15)
        intent.putStringArrayListExtra("multiDir", multiDir)
        intent.putExtra("scanScene", sceneToAction(sceneType))
        intent.component = ComponentName("com.android.providers.media", "com.oppo.media.OppoMediaReceiver")
        appContext.sendBroadcast(intent, OSCompatBase.instance.getSafePermission())
    }

    /**
     * Maps a scene number to the action string sent as scanScene. For example, 3 gives the
     * external-scan action for a deleted backup record, and 7 throws.
     */
    internal fun sceneToAction(scene: Int): String {
        val action = when (scene) {
            1 -> "com.coloros.backuprestore_backup_complete"
            3 -> "com.coloros.backuprestore_delete_backup_record_scan_external"
            2 -> "com.coloros.backuprestore_delete_backup_record_scan_internal"
            5 -> "com.coloros.backuprestore_pc_asistant_restore_complete"
            6 -> "com.coloros.backuprestore_icloud_import_complete"
            4 -> "com.coloros.backuprestore_new_phone_clone_complete"
            else -> throw IllegalArgumentException("not support this sceneType:$scene")
        }
        return action
    }
}

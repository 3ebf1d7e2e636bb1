package com.oplus.foundation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.log.Logger
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat

/**
 * Package added / removed / replaced receiver, registered by BackupRestoreApplication; it hands the
 * package name to the listeners of PackageManagerCompat (the third-party data page waits there for
 * its server app to be installed).
 */
class PackageReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "PackageReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val packageName = intent?.data?.schemeSpecificPart ?: return
        val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        Logger.i(TAG, "onReceive action:${intent.action} package:$packageName replacing:$replacing")
        val compat = PackageManagerCompat.getInstance()
        when (intent.action) {
            // An update sends REMOVED and ADDED with EXTRA_REPLACING before REPLACED; only
            // REPLACED reports it, as a change.
            Intent.ACTION_PACKAGE_ADDED -> if (!replacing) compat.notifyPackageAdded(packageName)
            Intent.ACTION_PACKAGE_REMOVED -> if (!replacing) compat.notifyPackageRemoved(packageName)
            Intent.ACTION_PACKAGE_REPLACED -> compat.notifyPackageChanged(packageName)
        }
    }
}

/*
 * Hosts the backup screen: it hides the app bar, clears the paired version through VersionUtils,
 * inflates the layout and puts one BackupFragment in its container.
 */
package com.oplus.backuprestore.activity.backup

import android.os.Bundle
import com.oplus.backuprestore.activity.backup.fragment.BackupFragment
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.realme.backuprestore.R
import app.backup.util2.VersionUtils

class BackupUIActivity : BaseStatusBarActivity() {

    companion object {
        private const val FRAGMENT_TAG = "BackupFragment"
    }

    override fun getShowAppBarLayout() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VersionUtils.setPairedVersion(null)
        setContentView(R.layout.backup_ui_activity)

        // The tag check skips adding a fragment when one survives recreation, so the restored
        // instance is kept rather than stacked with a second copy.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_layout, BackupFragment(), FRAGMENT_TAG)
                .commit()
        }
    }
}

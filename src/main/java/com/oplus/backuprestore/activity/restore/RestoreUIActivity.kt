/*
 * Shows the start of the restore flow. It clears the paired version each time it is created, then
 * hosts RestoreFragment in the container, adding it only when no fragment with this TAG exists
 * yet. The app bar is hidden.
 */
package com.oplus.backuprestore.activity.restore

import android.os.Bundle
import com.oplus.backuprestore.activity.restore.fragment.RestoreFragment
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.realme.backuprestore.R
import app.backup.util2.VersionUtils

class RestoreUIActivity: BaseStatusBarActivity() {

    companion object {

        private const val TAG = "RestoreUIActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reset comes first, so a paired version set earlier, for example by a continued
        // restore, is not kept for a new restore.
        VersionUtils.setPairedVersion(null)
        setContentView(R.layout.backup_ui_activity)
        if (supportFragmentManager.findFragmentByTag(TAG) == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container_layout,
                RestoreFragment(), TAG).commit()
        }
    }

    override fun getShowAppBarLayout(): Boolean = false

}

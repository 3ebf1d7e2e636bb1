package com.oplus.backuprestore.activity

import android.os.Bundle
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.foundation.activity.navigator.NoStackNavHostFragment
import com.realme.backuprestore.R
import app.log.Logger

/**
 * Local backup and restore: hosts backup_restore_navi_graph, which starts at the list of backup
 * records (BackupRestoreMainFragment) and leads to the backup and restore pages.
 */
class BackupRestoreMainActivity : BaseStatusBarActivity() {

    companion object {
        private const val TAG = "BackupRestoreMainActivity"
        private const val NAV_HOST_TAG = "backup_restore_nav_host"
    }

    override fun getShowAppBarLayout(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.i(TAG, "onCreate")
        setContentView(R.layout.backup_ui_activity)
        // The host restores its own graph and current page after recreation.
        if (supportFragmentManager.findFragmentByTag(NAV_HOST_TAG) == null) {
            val host = NoStackNavHostFragment.create(R.navigation.backup_restore_navi_graph)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_layout, host, NAV_HOST_TAG)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }
}

package com.oplus.backuprestore.activity.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.activity.BaseBRProgressFragment
import com.oplus.backuprestore.activity.adapter.RestoreProgressAdapter
import com.oplus.backuprestore.activity.restore.fragment.RestoreFragment
import com.oplus.backuprestore.activity.restore.viewmodel.RestoreDataProgressViewModel
import com.oplus.backuprestore.activity.restore.viewmodel.RestoreUIViewModel
import com.oplus.foundation.activity.adapter.DataProgressAdapter
import com.realme.backuprestore.R
import dialog.BackupDialogHelper

/**
 * Restore progress of a local backup record: restores the selection of RestoreFragment from the
 * record's folder and shows each group's progress, then the result.
 */
open class RestoreProgressFragment : BaseBRProgressFragment(BackupDialogHelper) {

    private val dataViewModelLazy: RestoreDataProgressViewModel by viewModels()

    /**
     * Activity scoped: the host (the backup list's activity, or RestoreProgressActivity) fills in
     * the restore folder before the task starts.
     */
    private val uiViewModelLazy: RestoreUIViewModel by activityViewModels()

    private val progressAdapterLazy by lazy { RestoreProgressAdapter(requireContext()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Coming from RestoreFragment inside the navigation graph the folder is an argument.
        arguments?.getString(RestoreFragment.KEY_RESTORE_PATH)?.let { path ->
            uiViewModelLazy.selectedData.restorePath = path
        }
    }

    override val viewModel: RestoreDataProgressViewModel
        get() = dataViewModelLazy

    override val sharedViewModel: RestoreUIViewModel
        get() = uiViewModelLazy

    override val mainTitle: String
        get() = getString(R.string.restoring)

    override val dataProgressAdapter: DataProgressAdapter
        get() = progressAdapterLazy

    /**
     * Fragment type 2 is restore (backup is 1).
     */
    override val fragmentType: Int
        get() = 2

    override fun getNavActionId(): Int = R.id.action_restoreProgressFragment_to_backupRestoreMainFragment

    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? = BackupDialogHelper.createDialog(
        activity, dialogID, positiveCallback, negativeCallback, cancelCallback, *args
    )

    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? = BackupDialogHelper.createFollowHandDialogBuilder(
        activity, dialogID, positiveCallback, negativeCallback, anchorView, *args
    )
}

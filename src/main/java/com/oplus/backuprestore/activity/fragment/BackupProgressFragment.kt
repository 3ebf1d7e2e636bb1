/*
 * Supplies the backup-specific pieces that BaseBRProgressFragment needs for a progress screen: two
 * view models, the title string, the list adapter, a type code, the navigation action and dialog
 * creation. Dialog requests are forwarded to BackupDialogHelper, the same helper handed to the
 * base class constructor.
 */
package com.oplus.backuprestore.activity.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import androidx.activity.ComponentActivity
import androidx.fragment.app.viewModels
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.activity.BaseBRProgressFragment
import com.oplus.backuprestore.activity.adapter.BackupProgressAdapter
import com.oplus.backuprestore.activity.backup.viewmodel.BackupDataProgressViewModel
import com.oplus.backuprestore.activity.backup.viewmodel.BackupUIViewModel
import com.oplus.foundation.activity.adapter.DataProgressAdapter
import com.realme.backuprestore.R
import dialog.BackupDialogHelper

/**
 * 备份进度fragment
 */
class BackupProgressFragment : BaseBRProgressFragment(BackupDialogHelper) {
    /**
     * 数据进度viewModel
     */
    private val dataViewModelLazy: BackupDataProgressViewModel by viewModels()

    /**
     * UiViewModel
     */
    private val uiViewModelLazy: BackupUIViewModel by viewModels()

    /**
     * 进度列表适配器
     */
    private val progressAdapterLazy by lazy {
        // Built on first access because requireContext throws IllegalStateException while the
        // fragment is not attached to a context; after that the same adapter is returned every
        // time.
        BackupProgressAdapter(requireContext())
    }

    /**
     * Both view models come from viewModels(), so they are scoped to this fragment and kept across
     * configuration changes rather than shared with the activity.
     */
    override val viewModel: BackupDataProgressViewModel
        get() = dataViewModelLazy

    override val sharedViewModel: BackupUIViewModel
        get() = uiViewModelLazy

    override val mainTitle: String
        get() = getString(R.string.backuping)

    override val dataProgressAdapter: DataProgressAdapter
        get() = progressAdapterLazy

    override val fragmentType: Int
        get() = 1

    override fun getNavActionId(): Int {
        return R.id.action_backupProgressFragment_to_backupRestoreMainFragment
    }

    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        // The spread operator passes each extra argument on as its own vararg element instead of
        // wrapping the array as a single argument.
        return this.dialogDelegate.createDialog(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            cancelCallback, *args
        )
    }

    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        // Same forwarding as createDialog, with the anchor view passed in place of a cancel
        // callback.
        return this.dialogDelegate.createFollowHandDialogBuilder(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            anchorView, *args
        )
    }


    /**
     * 对话框委托
     */
    private val dialogDelegate = BackupDialogHelper
}

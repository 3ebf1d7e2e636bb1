package dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import androidx.activity.ComponentActivity
import app.dialog.AlertDialogFactory
import app.dialog.DialogProvider
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.common.utils.SharedPrefManager
import com.realme.backuprestore.R
import dialogs.BackupDialogFactory

/**
 * The dialogs of the local backup and restore screens: the record list's SD card tips (2020,
 * 2021) and delete confirmation (2040) are built here; the backup page's dialogs come from
 * [BackupDialogFactory] and the progress pages' (2008, 2064, 2066) from [AlertDialogFactory].
 * An ID none of them knows gives null.
 */
object BackupDialogHelper : DialogProvider {

    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        return when (dialogID) {
            // General SD card tips; "don't remind" stops them for good, OK hands on to the caller
            // (which may chain the 2021 tips).
            2020 -> COUIAlertDialogBuilder(activity)
                .setTitle(R.string.sdcard_general_tips_title)
                .setMessage(R.string.sdcard_general_tips_message)
                .setPositiveButton(R.string.btn_ok, positiveCallback?.let { DialogInterface.OnClickListener(it) })
                .setNegativeButton(R.string.dont_remind_again) { dialog, which ->
                    SharedPrefManager.getDefaultSP().showGeneralTips2 = false
                    negativeCallback?.invoke(dialog, which)
                }
                .create()
            // Backing up to the SD card: there is no card, so backups go to the phone storage.
            2021 -> COUIAlertDialogBuilder(activity)
                .setTitle(R.string.sdcard_backup_tips_title)
                .setMessage(R.string.sdcard_backup_tips_message)
                .setPositiveButton(R.string.btn_ok, positiveCallback?.let { DialogInterface.OnClickListener(it) })
                .setNegativeButton(R.string.dont_remind_again) { dialog, which ->
                    SharedPrefManager.getDefaultSP().showBackupTips2 = false
                    negativeCallback?.invoke(dialog, which)
                }
                .create()
            // Delete confirmation; args[0] is the number of selected records.
            2040 -> {
                val count = args.firstOrNull() as? Int ?: 0
                COUIAlertDialogBuilder(activity)
                    .setTitle(activity.resources.getQuantityString(R.plurals.delete_backup_records, count, count))
                    .setPositiveButton(R.string.delete_records, positiveCallback?.let { DialogInterface.OnClickListener(it) })
                    .setNegativeButton(R.string.bt_cancel, negativeCallback?.let { DialogInterface.OnClickListener(it) })
                    .create()
            }
            else -> BackupDialogFactory.createDialog(
                activity, dialogID, positiveCallback, negativeCallback, cancelCallback, *args
            ) ?: AlertDialogFactory.createDialog(
                activity, dialogID, positiveCallback, negativeCallback, cancelCallback, *args
            )
        }
    }

    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? = BackupDialogFactory.createFollowHandDialogBuilder(
        activity, dialogID, positiveCallback, negativeCallback, anchorView, *args
    ) ?: AlertDialogFactory.createFollowHandDialogBuilder(
        activity, dialogID, positiveCallback, negativeCallback, anchorView, *args
    )
}

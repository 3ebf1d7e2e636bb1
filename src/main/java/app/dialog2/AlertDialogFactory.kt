/*
 * Builds the app's alert dialogs by numeric ID for the DialogProvider contract. createDialog
 * switches on dialogID and fills a COUIAlertDialogBuilder for each known ID with a title,
 * sometimes a message, and one or two buttons. ID 2032 is handed to DialogUtils instead, and any
 * other ID yields null. Each non-null callback is wrapped in an OnClickListener that forwards
 * through a private invoke helper. A null callback becomes a null listener, so AlertDialog still
 * shows the button and it only closes the dialog. BackKeyDismissListener lets one non-cancelable
 * dialog still be closed with the back key.
 */
package app.dialog2

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import app.dialog.DialogProvider
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.foundation.utils.DialogUtils
import com.oplus.utils.reflect.R as CR
import com.realme.backuprestore.R

object AlertDialogFactory : DialogProvider {

    /**
     * Returns a created but unshown dialog; the caller decides when to show it. Seven of the ten
     * built dialogs call setCancelable(false), so back presses and outside touches do not close
     * them. Only a button, the back-key listener on 2031, or the caller can dismiss those.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): AlertDialog? {
        // The when is the whole result. An ID without a branch falls to else, so callers must
        // handle null.
        return when (dialogID) {
            // 2041 has two buttons. OK forwards to positiveCallback and cancel to
            // negativeCallback, each only if that callback was given.
            2041 -> COUIAlertDialogBuilder(activity)
                .setTitle(R.string.airplane_on_tips)
                .setPositiveButton(R.string.oplus_runtime_warning_dialog_ok, positiveCallback?.let {
                    // The let runs only for a non-null callback and binds it as it. The listener
                    // passes the clicked dialog and the button index (which) to the helper
                    // unchanged.
                    DialogInterface.OnClickListener { dialog, which -> invokeAirplanePositive(it, dialog, which) }
                })
                .setNegativeButton(R.string.bt_cancel, negativeCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeAirplaneNegative(it, dialog, which) }
                })
                .setCancelable(false)
                .create()

            // 2042 is built with a centered dialog style from another library's resources. It has
            // a single OK button and no negative button.
            2042 -> COUIAlertDialogBuilder(
                activity,
                com.oplus.sauaar.R.style.COUIAlertDialog_Center
            ).setTitle(R.string.use_by_admin_tip)
                .setPositiveButton(R.string.btn_ok, positiveCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeAdminPositive(it, dialog, which) }
                })
                .setCancelable(false)
                .create()

            // 2032 comes wholly from DialogUtils. None of the callbacks reach it, so any button
            // handling lives in that helper.
            2032 -> DialogUtils.createQrCodeDialog(activity)

            // 2044 has two buttons. The positive label comes from dialog_setting_ok, not the plain
            // OK string the other single-action dialogs use.
            2044 -> COUIAlertDialogBuilder(activity)
                .setTitle(R.string.need_location_service_tips)
                .setPositiveButton(R.string.dialog_setting_ok, positiveCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeLocationServicePositive(it, dialog, which) }
                })
                .setNegativeButton(R.string.bt_cancel, negativeCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeLocationServiceNegative(it, dialog, which) }
                })
                .setCancelable(false)
                .create()

            // 2051 is the only branch with a message as well as a title. It does not call
            // setCancelable, so the builder's default cancelability applies.
            2051 -> COUIAlertDialogBuilder(activity)
                .setTitle(R.string.low_battery_dlg_title)
                .setMessage(R.string.low_battery_dlg_message)
                .setPositiveButton(R.string.btn_ok, positiveCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeLowBatteryPositive(it, dialog, which) }
                })
                .create()

            // 2068 builds its title at runtime by formatting the app name, taken from a second R
            // class, into the permission string. That is why setTitle gets a String here and a
            // resource id elsewhere.
            2068 -> {
                val title = activity.getString(
                    R.string.app_need_permission_location,
                    activity.getString(CR.string.app_name)
                )
                COUIAlertDialogBuilder(activity)
                    .setTitle(title)
                    .setPositiveButton(R.string.btn_ok, positiveCallback?.let {
                        DialogInterface.OnClickListener { dialog, which -> invokeLocationPermissionPositive(it, dialog, which) }
                    })
                    .create()
            }

            // 2035 labels its negative button with the framework's android.R.string.cancel rather
            // than the app's bt_cancel.
            2035 -> COUIAlertDialogBuilder(activity)
                .setTitle(R.string.update_title_self)
                .setPositiveButton(R.string.update, positiveCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeUpdatePositive(it, dialog, which) }
                })
                .setNegativeButton(android.R.string.cancel, negativeCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeUpdateNegative(it, dialog, which) }
                })
                .setCancelable(false)
                .create()

            // 2031 is non-cancelable, which would normally swallow the back key.
            // BackKeyDismissListener closes it on back anyway. That path calls dismiss, so neither
            // callback runs.
            2031 -> COUIAlertDialogBuilder(activity)
                .setTitle(R.string.phone_clone_unrecgonized_qrcode_dlg_title)
                .setPositiveButton(R.string.btn_ok, positiveCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeUnrecognizedQrPositive(it, dialog, which) }
                })
                .setOnKeyListener(BackKeyDismissListener())
                .setCancelable(false)
                .create()

            // 2033 asks the user to confirm breaking off a restore. Its negative button also uses
            // the framework cancel string.
            2033 -> COUIAlertDialogBuilder(activity)
                .setTitle(R.string.phone_clone_break_restore_message)
                .setPositiveButton(R.string.phone_clone_break_restore_confirm, positiveCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeBreakRestorePositive(it, dialog, which) }
                })
                .setNegativeButton(android.R.string.cancel, negativeCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeBreakRestoreNegative(it, dialog, which) }
                })
                .setCancelable(false)
                .create()

            // 2034 offers a connect-network action and a cancel, both forwarded only when their
            // callbacks exist.
            2034 -> COUIAlertDialogBuilder(activity)
                .setTitle(R.string.clone_from_iphone_need_network)
                .setPositiveButton(R.string.connect_network, positiveCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeNetworkPositive(it, dialog, which) }
                })
                .setNegativeButton(R.string.bt_cancel, negativeCallback?.let {
                    DialogInterface.OnClickListener { dialog, which -> invokeNetworkNegative(it, dialog, which) }
                })
                .setCancelable(false)
                .create()

            else -> null
        }
    }

    /**
     * This helper and the ones after it each only call callback(dialog, which). Their separate
     * names tie a stack-trace frame to a specific dialog and button.
     */
    private fun invokeAirplanePositive(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeAirplaneNegative(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeAdminPositive(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeLocationServicePositive(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeLocationServiceNegative(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeLowBatteryPositive(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeLocationPermissionPositive(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeUpdatePositive(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeUpdateNegative(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeUnrecognizedQrPositive(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeBreakRestorePositive(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeBreakRestoreNegative(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeNetworkPositive(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    private fun invokeNetworkNegative(
        callback: (DialogInterface, Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) = callback(dialog, which)

    /**
     * Returns null for every ID, so callers of the follow-hand variant must fall back to
     * createDialog or skip the dialog.
     */
    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        return null
    }

    /**
     * Key listener that closes a dialog on back even when setCancelable(false) is in effect.
     */
    class BackKeyDismissListener : DialogInterface.OnKeyListener {

        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // Only the down press of BACK is consumed. Any other key or action returns false and
            // goes on to the dialog's normal handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                // dismiss is used, not cancel, so no cancel listener fires.
                dialog.dismiss()
                return true
            }
            return false
        }
    }
}

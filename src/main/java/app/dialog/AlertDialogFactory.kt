/*
 * Builds the app's COUI alert dialogs by numeric dialog ID for the DialogProvider contract.
 * createDialog returns a finished Dialog for the SD-card-removed, waiting and stop-restore IDs,
 * while createFollowHandDialogBuilder returns an unbuilt builder for the stop-restore ID only, and
 * both return null for any other ID. Caller callbacks are adapted into
 * DialogInterface.OnClickListener instances. The varargs carry either a message resource ID or,
 * for the waiting dialog, a no-argument function handed to the touch listener.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import app.extensions.bindProgressAnimation
import app.listener.TouchEventListener
import app.listener.WindowCallbackWrapper
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.foundation.utils.DialogUtils
import com.realme.backuprestore.R
import app.dialog.DialogProvider

object AlertDialogFactory : DialogProvider {
    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any,
    ): Dialog? {
        // Unknown IDs fall through to null, so callers must handle a missing dialog.
        return when (dialogID) {
            // SD card removed
            2066 -> {
                val builder = COUIAlertDialogBuilder(activity).apply {
                    setTitle(R.string.warning)
                    setMessage(R.string.sdcard_removed)
                    // OK ignores positiveCallback and finishes the host activity; with
                    // setCancelable(false), back presses and outside taps do not dismiss it.
                    setPositiveButton(R.string.btn_ok) { dialog, _ ->
                        activity.finish()
                    }
                    setCancelable(false)
                }
                builder.create() as Dialog?
            }
            // For Waiting..
            2064 -> {
                val builder =
                    COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Rotating)
                        .setTitle(R.string.cancel_please_wait).apply {
                            setCancelable(false)
                        }
                // The dialog is created here so that the progress animation and the window
                // callback can be attached before it is returned.
                val createWaitDialog: AlertDialog = builder.create()
                createWaitDialog.bindProgressAnimation()
                // Wrapping happens only when the window and its callback exist; the
                // DismissTouchListener gets args, whose first element is the function it may
                // invoke.
                createWaitDialog.window?.callback?.let { windowCallback ->
                    createWaitDialog.window?.callback =
                        WindowCallbackWrapper(windowCallback, DismissTouchListener(args))
                }
                createWaitDialog as Dialog?
            }
            // Stop restore
            2008 -> {
                // The first vararg is read as a message resource ID, and a missing or non-Int
                // value gives 0; for example, createDialog(a, 2008, p, n, null) shows no message.
                val messageId = args.firstOrNull() as? Int ?: 0
                val builder = COUIAlertDialogBuilder(
                    activity,
                    com.oplus.sauaar.R.style.COUIAlertDialog_Bottom
                )
                    .setWindowGravity(DialogUtils.getWindowGravity(activity))
                    .setNeutralButton(
                        R.string.bt_stop_restore,
                        positiveCallback?.let { callback ->
                            DialogInterface.OnClickListener { dialog, which ->
                                callback.invoke(dialog, which)
                            }
                        }
                    )
                    .setNegativeButton(
                        R.string.tips_backup_cancel,
                        negativeCallback?.let { callback ->
                            DialogInterface.OnClickListener { dialog, which ->
                                callback.invoke(dialog, which)
                            }
                        }
                    )
                    // Cancelling is reported through the negative callback with which = 0
                    .setOnCancelListener { dialog ->
                        negativeCallback?.invoke(dialog, 0)
                    }
                if (messageId > 0) {
                    builder.setMessage(messageId)
                }
                builder.create() as Dialog?
            }
            else -> null
        }
    }

    /**
     * Stop-restore variant for a follow-hand dialog that returns the builder so the caller can
     * create and show it; it has no negative button and sets no window gravity.
     */
    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any,
    ): COUIAlertDialogBuilder? {
        return when (dialogID) {
            2008 -> {
                // Same rule as in createDialog: args[0] if it is an Int, otherwise 0.
                val messageId = args.firstOrNull() as? Int ?: 0
                COUIAlertDialogBuilder(
                    activity,
                    com.oplus.sauaar.R.style.COUIAlertDialog_Bottom
                )
                    .setNeutralButton(
                        R.string.bt_stop_restore,
                        positiveCallback?.let { callback ->
                            DialogInterface.OnClickListener { dialog, which ->
                                callback.invoke(dialog, which)
                            }
                        }
                    )
                    .setOnCancelListener { dialog ->
                        negativeCallback?.invoke(dialog, 0)
                    }
                    .apply {
                        // With messageId 0 (for example, no args), the follow-hand tips text is
                        // shown instead of an empty body.
                        if (messageId > 0) {
                            setMessage(messageId)
                        } else {
                            setMessage(R.string.restore_follow_hand_dialog_tips)
                        }
                    } as? COUIAlertDialogBuilder
            }
            else -> null
        }
    }

    /**
     * Invokes the callback passed as the first argument on down, up or cancel touch events.
     */
    private class DismissTouchListener(private val args: Array<out Any>) : TouchEventListener {
        /**
         * A null event yields a null action, which matches none of the three actions, so nothing
         * is invoked.
         */
        override fun dispatchTouchEvent(event: MotionEvent?) {
            val type = event?.action

            val isDownOrUp = (type == MotionEvent.ACTION_DOWN
                    || type == MotionEvent.ACTION_UP)

            // ACTION_CANCEL is the only other action acted on, so together with isDownOrUp the
            // check below reduces to down, up or cancel.
            val isOtherTypeOfConcern = !isDownOrUp
                    && type == MotionEvent.ACTION_CANCEL

            if (isDownOrUp || isOtherTypeOfConcern) {
                // If args is empty or its first element is not a no-argument function, the as?
                // cast yields null and the touch is ignored.
                val callback = args.firstOrNull() as? (() -> Unit)
                callback?.invoke()
            }
        }
    }
}

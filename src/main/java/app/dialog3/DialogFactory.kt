package app.dialog3

import android.app.Dialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import app.dialog.DialogProvider
import app.extensions.bindProgressAnimation
import app.listener.TouchEventListener
import app.listener.WindowCallbackWrapper
import app.util.MelsaRenBreakResumeUtils
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.common.base.BaseUIConfigObserverActivity
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.utils.DialogUtils
import com.realme.backuprestore.R

/**
 * 对话框工厂
 */
object DialogFactory : DialogProvider {
    /**
     * Maps each dialogID to a fully built Dialog and returns null for any ID not listed. A
     * callback is wrapped in an OnClickListener only when it is non-null; with a null listener, a
     * standard AlertDialog button simply closes the dialog. The vararg args are read only by the
     * 2008 and 2064 branches.
     */
    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        // Stays null when no branch below matches, which is the null result callers get for
        // unknown IDs.
        var dialog: Dialog? = null
        when (dialogID) {
            2008 -> {
                // args[0] 为可选的消息资源 ID
                val flag = args.firstOrNull() as? Int ?: 0
                // Bottom-styled dialog whose neutral button runs positiveCallback. A cancel, such
                // as a back press or a touch outside, is sent to negativeCallback through
                // notifyCancel, so the caller gets one callback for both the cancel button and
                // dismissal.
                dialog = COUIAlertDialogBuilder(
                    activity,
                    com.oplus.sauaar.R.style.COUIAlertDialog_Bottom
                ).setWindowGravity(DialogUtils.getWindowGravity(activity))
                    .setNeutralButton(R.string.phone_clone_connecting_btn, if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) })
                    .setNegativeButton(R.string.tips_backup_cancel, if (negativeCallback == null) null else DialogInterface.OnClickListener { di, i -> negativeCallback.invoke(di, i) })
                    .setOnCancelListener { notifyCancel(negativeCallback, it) }
                    .apply {
                        // Only a positive Int is used as a message resource. For example, empty
                        // args, a String, or 0 all give flag 0, so the dialog has no message line.
                        if (flag > 0) {
                            setMessage(flag)
                        }
                    }
                    .create()
            }

            2030 -> {
                // Same bottom layout as 2008, but with no cancel listener, so dismissing it by
                // back or an outside touch invokes neither callback.
                dialog = COUIAlertDialogBuilder(
                    activity,
                    com.oplus.sauaar.R.style.COUIAlertDialog_Bottom
                ).setWindowGravity(DialogUtils.getWindowGravity(activity))
                    .setNeutralButton(R.string.phone_clone_confirm_stop_connectting, if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) })
                    .setNegativeButton(android.R.string.cancel, if (negativeCallback == null) null else DialogInterface.OnClickListener { di, i -> negativeCallback.invoke(di, i) })
                    .create()
            }

            2026 -> {
                // The message text is computed once, from the application context, when the dialog
                // is built, so it shows the size at that moment. setCancelable(false) leaves the
                // two buttons as the only way to close it.
                dialog = COUIAlertDialogBuilder(activity)
                    .setTitle(R.string.phone_clone_lost_data2)
                    .setMessage(MelsaRenBreakResumeUtils.getBreakResumeSizeString(activity.applicationContext))
                    .setPositiveButton(R.string.bt_version_continue, if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) })
                    .setNegativeButton(R.string.bt_cancel, if (negativeCallback == null) null else DialogInterface.OnClickListener { di, i -> negativeCallback.invoke(di, i) })
                    .setCancelable(false)
                    .create()
            }

            2043 -> {
                // Cancelable by default, and no cancel listener is set, so a back press closes it
                // without calling either callback.
                dialog = COUIAlertDialogBuilder(activity)
                    .setTitle(R.string.transfer_codebook_tip_title)
                    .setMessage(R.string.transfer_codebook_tip_message)
                    .setPositiveButton(R.string.abandon_codebook, if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) })
                    .setNegativeButton(R.string.phone_clone_confirm_stop_connectting, if (negativeCallback == null) null else DialogInterface.OnClickListener { di, i -> negativeCallback.invoke(di, i) })
                    .create()
            }

            2052 -> {
                // Same pattern: the positive and negative callbacks are reached only through their
                // buttons, and a cancel reaches neither.
                dialog = COUIAlertDialogBuilder(activity)
                    .setTitle(R.string.cover_data_dialog_title)
                    .setMessage(R.string.cover_data_dialog_message)
                    .setPositiveButton(R.string.cover_data_dialog_pos_text, if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) })
                    .setNegativeButton(R.string.cover_data_dialog_nav_text, if (negativeCallback == null) null else DialogInterface.OnClickListener { di, i -> negativeCallback.invoke(di, i) })
                    .create()
            }

            2025 -> {
                // Another two-button dialog that stays cancelable and has no cancel hook.
                dialog = COUIAlertDialogBuilder(activity)
                    .setTitle(R.string.phone_clone_invalid_system_version_title)
                    .setMessage(R.string.phone_clone_invalid_system_version_text)
                    .setPositiveButton(R.string.phone_clone_invalid_system_version_contintu, if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) })
                    .setNegativeButton(R.string.phone_clone_invalid_system_version_terminate, if (negativeCallback == null) null else DialogInterface.OnClickListener { di, i -> negativeCallback.invoke(di, i) })
                    .create()
            }

            2035 -> {
                // The positive button has no listener, so clicking it only closes the dialog.
                // positiveCallback is never consulted in this branch.
                dialog = COUIAlertDialogBuilder(activity)
                    .setTitle(R.string.update_title_self)
                    .setPositiveButton(R.string.update, null)
                    .setNegativeButton(android.R.string.cancel, if (negativeCallback == null) null else DialogInterface.OnClickListener { di, i -> negativeCallback.invoke(di, i) })
                    .setCancelable(false)
                    .create()
            }

            2064 -> {
                // Uses the rotating style and is not cancelable, so the user cannot back out of
                // this wait dialog.
                val progressDialogBuilder =
                    COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Rotating).apply {
                        setTitle(R.string.cancel_please_wait)
                        setCancelable(false)
                    }
                // The dialog must be created before its window exists, and the window callback
                // wrapping below depends on that window.
                val progressDialog = progressDialogBuilder.create()
                dialog = progressDialog
                progressDialog.bindProgressAnimation()
                // 触摸对话框时执行 args[0] 中传入的回调
                progressDialog.window?.callback?.also { cb ->
                    progressDialog.window?.callback =
                        WindowCallbackWrapper(cb, object : TouchEventListener {
                            // Fires on down, up and cancel, so a single tap runs the args[0]
                            // callback twice (once on down, once on up). The callback runs only if
                            // args[0] is a no-argument function; any other value is ignored.
                            override fun dispatchTouchEvent(ev: MotionEvent?) {
                                if (ev?.action == MotionEvent.ACTION_DOWN ||
                                    ev?.action == MotionEvent.ACTION_UP ||
                                    ev?.action == MotionEvent.ACTION_CANCEL
                                ) {
                                    (args.firstOrNull() as? Function0<*>)?.invoke()
                                }
                            }
                        })
                }

            }

            2065 -> {
                // Its only button is a negative button labelled OK. Because the dialog is not
                // cancelable, that button is the only exit, and it runs negativeCallback.
                dialog = COUIAlertDialogBuilder(activity).setCancelable(false)
                    .setTitle(R.string.phone_clone_tablet_not_support_data_tips)
                    .setNegativeButton(
                        R.string.btn_ok,
                        if (negativeCallback == null) null else DialogInterface.OnClickListener { di, i -> negativeCallback.invoke(di, i) })
                    .create()
            }

            // The fold-specific tip is chosen only when the device is foldable, the activity is a
            // BaseUIConfigObserverActivity, and it reports not unfolded. A folded foldable gets
            // device_overheating_tip_on_fold; an unfolded one, or any other device or activity
            // type, gets device_overheating_tip_1.
            2050 -> {
                val messageRes =
                    if (DeviceUtilCompat.getInstance().isFoldDevice() && activity is BaseUIConfigObserverActivity) {
                        if (!activity.isUnfoldStatus()) R.string.device_overheating_tip_on_fold else R.string.device_overheating_tip_1
                    } else R.string.device_overheating_tip_1
                // The neutral button dismisses the dialog itself, and neither caller callback is
                // used here.
                dialog = COUIAlertDialogBuilder(activity).setCancelable(false)
                    .setTitle(R.string.phone_clone_tips)
                    .setMessage(messageRes)
                    .setNeutralButton(R.string.btn_ok) { d, _ ->
                        d.dismiss()
                    }
                    .create()
            }

            2031 -> {
                // setCancelable(false) would normally block the back key, but the key listener
                // dismisses the dialog on back-press anyway. The OK button has no listener, so it
                // only closes the dialog.
                dialog = COUIAlertDialogBuilder(activity)
                    .setTitle(R.string.phone_clone_unrecgonized_qrcode_dlg_title)
                    .setPositiveButton(R.string.btn_ok, null)
                    .setOnKeyListener { it, keyCode, event -> handleBackKey(it, keyCode, event) }
                    .setCancelable(false)
                    .create()
            }

            2032 -> {
                // Building is delegated entirely to DialogUtils, so the callbacks and args are not
                // applied to this dialog.
                dialog = DialogUtils.createQrCodeDialog(activity, true)
            }

            2048 -> {
                // Cancel has no listener and only closes the dialog; only confirm reaches
                // positiveCallback. The dialog is not cancelable, so it ends only through a
                // button.
                dialog = COUIAlertDialogBuilder(activity).setCancelable(false)
                    .setTitle(R.string.high_performance_mode_dialog_title)
                    .setMessage(R.string.high_performance_mode_dialog_message)
                    .setNegativeButton(R.string.bt_cancel, null)
                    .setPositiveButton(R.string.confirm, if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) })
                    .create()
            }

            2049 -> {
                // Not cancelable, so the user must choose one of the two buttons, and each button
                // maps to its callback.
                dialog = COUIAlertDialogBuilder(activity)
                    .setTitle(R.string.query_need_privacy_password)
                    .setPositiveButton(R.string.verify_privacy_password, if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) })
                    .setNegativeButton(R.string.no_privacy_data, if (negativeCallback == null) null else DialogInterface.OnClickListener { di, i -> negativeCallback.invoke(di, i) })
                    .setCancelable(false)
                    .create()
            }

            else -> {}
        }
        return dialog
    }

    /**
     * 跟手建联
     *
     * @param activity ComponentActivity
     * @param dialogID Int
     * @param positiveCallback 正面回调
     * @param negativeCallback 负面回调
     * @param anchorView View?
     * @param args Any
     * @return COUIAlertDialogBuilder?
     */
    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        // Returns an unbuilt builder for 2008 and 2030 and null for every other ID. The caller is
        // responsible for calling create or show.
        var builder: COUIAlertDialogBuilder? = null
        when (dialogID) {
            2008 -> {
                // args[0] 为可选的消息资源 ID，未传入时按设备类型选择默认提示
                val messageRes = args.firstOrNull() as? Int ?: 0
                // setOnCancelListener is chained after the COUI-specific calls, and the safe cast
                // restores the COUIAlertDialogBuilder type for the apply block and the return
                // value. If the cast failed, builder would stay null.
                builder =
                    (COUIAlertDialogBuilder(activity, com.oplus.sauaar.R.style.COUIAlertDialog_Bottom)
                        .setNeutralButton(R.string.phone_clone_connecting_btn, if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) })
                        .setOnCancelListener { notifyFollowHandCancel(negativeCallback, it) } as? COUIAlertDialogBuilder)?.apply {
                        // Example: with empty args, messageRes is 0, so a non-tablet device shows
                        // melsaren_follow_hand_dialog_tips and a tablet shows
                        // tablet_follow_hand_dialog_tips. A positive resource ID passed in args[0]
                        // overrides both.
                        if (messageRes > 0) {
                            setMessage(messageRes)
                        } else {
                            setMessage(
                                if (!DeviceUtilCompat.isTablet()) R.string.melsaren_follow_hand_dialog_tips else R.string.tablet_follow_hand_dialog_tips
                            )
                        }
                    }
            }

            2030 -> {
                // Unlike 2008, this branch ignores args and always picks its message by device
                // type. It sets no cancel listener and no negative button, so negativeCallback is
                // unused here.
                val messageRes =
                    if (!DeviceUtilCompat.isTablet()) R.string.melsaren_follow_hand_dialog_tips else R.string.tablet_follow_hand_dialog_tips
                builder =
                    COUIAlertDialogBuilder(activity, com.oplus.sauaar.R.style.COUIAlertDialog_Bottom)
                        .setNeutralButton(
                            R.string.phone_clone_confirm_stop_connectting,
                            if (positiveCallback == null) null else DialogInterface.OnClickListener { di, i -> positiveCallback.invoke(di, i) }
                        ).setMessage(messageRes)
            }
        }
        return builder
    }

    /**
     * Consumes only the ACTION_DOWN of the back key, dismissing the dialog and returning true. The
     * matching ACTION_UP and all other keys return false, so default key handling still applies to
     * them.
     */
    private fun handleBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            dialog.dismiss()
            return true
        }
        return false
    }

    /**
     * Reports a cancel to the button callback with a which value of 0. That value is none of
     * DialogInterface's BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL constants, so a
     * callback can tell a cancel apart from a button click. A null callback makes this a no-op.
     */
    private fun notifyCancel(
        callback: ((DialogInterface, Int) -> Unit)?,
        di: DialogInterface
    ) {
        callback?.invoke(di, 0)
    }

    /**
     * Behaves the same as notifyCancel: it passes which 0 and does nothing for a null callback. It
     * is used only by the 2008 follow-hand builder.
     */
    private fun notifyFollowHandCancel(
        callback: ((DialogInterface, Int) -> Unit)?,
        di: DialogInterface
    ) {
        callback?.invoke(di, 0)
    }
}

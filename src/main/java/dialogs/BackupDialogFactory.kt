/*
 * Builds the backup screen's alert dialogs, chosen by numeric dialog ID. createDialog returns a
 * finished Dialog. createFollowHandDialogBuilder returns an unbuilt COUIAlertDialogBuilder for IDs
 * 2022 and 2037 only, so the caller adds anything else and calls create itself. Caller callbacks
 * are wrapped in DialogInterface.OnClickListener; a null callback gives that button a null
 * listener instead. Several texts come from StringIdUtils.chooseStringId, which picks one of two
 * resource IDs.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.backup.util2.StringIdUtils
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.theme.COUIThemeUtils
import com.oplus.foundation.utils.DialogUtils
import com.oplus.sauaar.R
import app.dialog.DialogProvider

/**
 * @Description 备份页面弹框
 *
 */
object BackupDialogFactory : DialogProvider {

    /**
     * Each when branch builds and creates one dialog. The same IDs must be used by callers, and
     * 2022 and 2037 also have builder-only forms in createFollowHandDialogBuilder.
     */
    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        // This stays null when dialogID matches no branch, and null is what the caller then
        // receives.
        var mDialog: Dialog? = null
        when (dialogID) {
            // 2002 has a title, a confirm button that runs positiveCallback, and a cancel button
            // with no listener of its own.
            2002 -> mDialog = COUIAlertDialogBuilder(activity)
                .setTitle(
                    StringIdUtils.chooseStringId(
                        com.realme.backuprestore.R.string.storage_is_full_summary,
                        com.realme.backuprestore.R.string.storage_is_full_summary_new
                    )
                )
                .setPositiveButton(
                    com.realme.backuprestore.R.string.storage_is_full_sure,
                    if (positiveCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                        positiveCallback.invoke(
                            dialog,
                            which
                        )
                    }
                )
                .setNegativeButton(com.realme.backuprestore.R.string.bt_cancel, null)
                .create()
            // 2022 uses the bottom style, with its window gravity taken from DialogUtils. It has
            // no title or message, only three buttons. The positive button runs positiveCallback
            // and the neutral button runs negativeCallback. The cancel button gets no listener.
            2022 -> mDialog = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Bottom)
                .setWindowGravity(DialogUtils.getWindowGravity(activity))
                .setPositiveButton(
                    com.realme.backuprestore.R.string.tips_backup_sdcard,
                    if (positiveCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                        positiveCallback.invoke(
                            dialog,
                            which
                        )
                    }
                )
                .setNeutralButton(
                    StringIdUtils.chooseStringId(
                        com.realme.backuprestore.R.string.tips_backup_phone,
                        com.realme.backuprestore.R.string.tips_backup_phone_new
                    ),
                    if (negativeCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                        negativeCallback.invoke(
                            dialog,
                            which
                        )
                    }
                )
                .setNegativeButton(com.realme.backuprestore.R.string.tips_backup_cancel, null)
                .create()
                .apply {
                    // getButton is called in the show listener, when the dialog's buttons exist.
                    // The neutral button's text is set to the theme's bottom-dialog button color,
                    // so the middle option matches the other bottom-dialog buttons.
                    setOnShowListener {
                        //重置中间按钮文字颜色
                        getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
                            COUIThemeUtils.getThemeAttrColor(
                                activity,
                                R.attr.couiBottomAlertDialogButtonTextColor
                            )
                        )
                    }
                }
            // 2023 shows a title and a sandbox message, both picked by chooseStringId. Its
            // positive button runs positiveCallback and its cancel button runs negativeCallback.
            2023 ->
                mDialog = COUIAlertDialogBuilder(activity)
                    .setTitle(
                        StringIdUtils.chooseStringId(
                            com.realme.backuprestore.R.string.tips_title,
                            com.realme.backuprestore.R.string.tips_title_new
                        )
                    )
                    .setMessage(
                        StringIdUtils.chooseStringId(
                            com.realme.backuprestore.R.string.sandbox_tips_content,
                            com.realme.backuprestore.R.string.sandbox_tips_content_new
                        )
                    )
                    .setPositiveButton(
                        com.realme.backuprestore.R.string.tips_backup,
                        if (positiveCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            positiveCallback.invoke(
                                dialog,
                                which
                            )
                        }
                    )
                    .setNegativeButton(
                        com.realme.backuprestore.R.string.tips_backup_cancel,
                        if (negativeCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            negativeCallback.invoke(dialog, which)
                        }
                    )
                    .create()
            // 2016 has only a confirm button. setCancelable(false) keeps back presses and outside
            // taps from dismissing it, so the positive button is the way out.
            2016 ->
                mDialog = COUIAlertDialogBuilder(activity)
                    .setTitle(com.realme.backuprestore.R.string.file_delete)
                    .setPositiveButton(
                        com.realme.backuprestore.R.string.btn_ok,
                        if (positiveCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            positiveCallback.invoke(
                                dialog,
                                which
                            )
                        }
                    )
                    .setCancelable(false)
                    .create()
            // 2028 uses a custom layout with a "don't ask again" checkbox, a hidden detail text
            // and a button that reveals it.
            2028 -> {
                // The preference editor is taken when the dialog is built and used only from the
                // OK handler.
                val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                val mView = View.inflate(activity, com.realme.backuprestore.R.layout.cmcc_backup_detail, null)
                // These casts assume the layout's views with these IDs are a CheckBox and
                // TextViews; any other type throws ClassCastException here.
                val checkBox = mView.findViewById<View>(com.realme.backuprestore.R.id.cb_isShow) as CheckBox
                // 不再提示联网备份
                checkBox.setText(com.realme.backuprestore.R.string.check_network_permission_dont_askagain)
                val detailTexView = mView.findViewById<View>(com.realme.backuprestore.R.id.detail_text) as TextView
                val detailButton = mView.findViewById<View>(com.realme.backuprestore.R.id.button_detail) as TextView
                // Tapping the detail button shows the detail text and hides the button. INVISIBLE
                // keeps the button's space in the layout.
                detailButton.setOnClickListener { _ ->
                    detailTexView.visibility = View.VISIBLE
                    detailButton.visibility = View.INVISIBLE
                }
                mDialog = COUIAlertDialogBuilder(activity)
                    .setTitle(com.realme.backuprestore.R.string.cmcc_tip_title)
                    .setView(mView)
                    .setPositiveButton(
                        com.realme.backuprestore.R.string.btn_ok
                    ) { dialog, which ->
                        if (checkBox.isChecked) {
                            // The flag is written only when the box is checked at OK time.
                            // Unchecking leaves any stored value as it was. apply writes in the
                            // background.
                            editor.putBoolean("show_detail_backup_tip", false)
                            editor.apply()
                        }
                        // Unlike the other branches, OK always has a listener here, so the
                        // preference is saved even when positiveCallback is null.
                        positiveCallback?.invoke(dialog, which)
                    }
                    .create()
            }
            // 2024 offers continue, which runs positiveCallback, and stop, which runs
            // negativeCallback.
            2024 ->
                mDialog = COUIAlertDialogBuilder(activity)
                    .setTitle(com.realme.backuprestore.R.string.bt_version_title)
                    .setMessage(com.realme.backuprestore.R.string.bt_version_message)
                    .setPositiveButton(
                        com.realme.backuprestore.R.string.bt_version_continue,
                        if (positiveCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            positiveCallback.invoke(
                                dialog,
                                which
                            )
                        }
                    )
                    .setNegativeButton(
                        com.realme.backuprestore.R.string.bt_version_stop,
                        if (negativeCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            negativeCallback.invoke(
                                dialog,
                                which
                            )
                        }
                    )
                    .create()
            // 2037 is bottom-styled with no positive button. Its neutral "stop backup" button runs
            // negativeCallback, and its cancel button gets no listener.
            2037 ->
                mDialog = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Bottom)
                    .setWindowGravity(DialogUtils.getWindowGravity(activity))
                    .setNeutralButton(
                        com.realme.backuprestore.R.string.bt_stop_backup,
                        if (negativeCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            negativeCallback.invoke(dialog, which)
                        }
                    )
                    .setNegativeButton(com.realme.backuprestore.R.string.bt_cancel, null)
                    .create()
            // 2045 and 2046 share one layout and differ only in the title. 2046 uses the
            // backup-pause text, and 2045 the restore-pause text.
            2045, 2046 -> {
                val titleId =
                    if (dialogID == 2046) com.realme.backuprestore.R.string.local_restore_pause_cloud_backup_tip else com.realme.backuprestore.R.string.local_restore_pause_cloud_restore_tip
                // This uses the center style, and setCancelable(false) means only the two buttons
                // close it.
                mDialog = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Center)
                    .setTitle(titleId)
                    .setPositiveButton(
                        com.realme.backuprestore.R.string.phone_clone_break_restore_confirm,
                        if (positiveCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            positiveCallback.invoke(dialog, which)
                        }
                    )
                    .setNegativeButton(
                        com.realme.backuprestore.R.string.bt_cancel,
                        if (negativeCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            negativeCallback.invoke(dialog, which)
                        }
                    )
                    .setCancelable(false)
                    .create()
            }
        }

        return mDialog
    }

    /**
     * 跟手弹框（仅部分类型弹框有）
     */
    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        // This stays null for any ID other than 2022 and 2037.
        var mDialog: COUIAlertDialogBuilder? = null
        when (dialogID) {
            // This mirrors 2022 from createDialog without the window gravity, the cancel button or
            // the neutral-color show listener, and it is not created here.
            2022 ->
                mDialog = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Bottom)
                    .setPositiveButton(
                        com.realme.backuprestore.R.string.tips_backup_sdcard,
                        if (positiveCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            positiveCallback.invoke(
                                dialog,
                                which
                            )
                        }
                    )
                    .setNeutralButton(
                        StringIdUtils.chooseStringId(
                            com.realme.backuprestore.R.string.tips_backup_phone,
                            com.realme.backuprestore.R.string.tips_backup_phone_new
                        ),
                        if (negativeCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            negativeCallback.invoke(dialog, which)
                        }
                    )
            // Unlike 2037 in createDialog, this form adds a message and has no cancel button.
            2037 -> {
                mDialog = COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Bottom)
                    .setNeutralButton(
                        com.realme.backuprestore.R.string.bt_stop_backup,
                        if (negativeCallback == null) null else DialogInterface.OnClickListener { dialog, which ->
                            negativeCallback.invoke(dialog, which)
                        }
                    )
                    .setMessage(com.realme.backuprestore.R.string.backup_follow_hand_dialog_tips)
            }
        }
        // The builder is returned before create, so the caller can still add buttons, views or an
        // anchor before building.
        return mDialog
    }
}

/*
 * Builds the permission and privacy statement bottom sheets and opens the statement page they link
 * to. Each show method hands DialogManager.showDialog a lambda that builds a non-draggable
 * COUIBottomSheetDialog around a FullPageStatement, attaches a listener that records consent and
 * returns the dialog. For the privacy sheet, the text is chosen by type and platform checks.
 * applyStatementLink then decides where the tappable name sits, and setClickableSpan makes it
 * dismiss the dialog and open the statement page, with onLinkTouch filtering presses.
 */
package com.oplus.foundation.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.melsaren.widget.FullPageStatement
import com.realme.backuprestore.R
import span.ColorLinkSpan
import app.log.Logger
import app.log.SdkVersions
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.annotation.Target

object PrivacyStatementHelper {
    /**
     * Starts the page for ConstantCompat's action with statement_intent_flag 2 and
     * FLAG_ACTIVITY_SINGLE_TOP. On third-party ROMs a non-empty privacy_policy_url becomes the
     * intent data; in the clone-phone package when isOplusOsAtLeast is false, the intent is
     * limited to this app's package. Any exception is logged and swallowed, so a missing target
     * does not crash the caller.
     */
    @JvmStatic
    fun openStatementPage(activity: Activity) {
        val statementPageAction = ConstantCompat.getInstance().getStatementPageClass()
        Logger.d(
            "PrivacyStatementHelper",
            "openStatementPage action:$statementPageAction" +
                    " isOPlusOsDevice:${DeviceUtilCompat.getInstance().isOplusOsAtLeast()}" +
                    " isOneplusApp:${ConstantCompat.isOneplusClonePhonePackage}"
        )
        try {
            val intent = Intent(statementPageAction)
            intent.putExtra("statement_intent_flag", 2)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (DeviceUtilCompat.isThirdPartyRomCompat()) {
                val url = activity.getString(R.string.privacy_policy_url)
                if (url.isNotEmpty()) intent.data = Uri.parse(url)
            } else if (ConstantCompat.isOneplusClonePhonePackage
                && !DeviceUtilCompat.getInstance().isOplusOsAtLeast()
            ) {
                intent.setPackage(activity.packageName)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Logger.w("ACTIVITY_EXTS", "startActivity Target :${Target::class.java}, error: ${e.message}")
        }
    }

    /**
     * Dismisses before starting the page; this is the click action of the link span.
     */
    private fun dismissAndOpenStatement(dialog: Dialog, activity: Activity) {
        dialog.dismiss()
        openStatementPage(activity)
    }

    /**
     * 按下位置不在链接文字内时消费该事件
     */
    private fun onLinkTouch(
        linkTextView: TextView,
        startIndex: Int,
        length: Int,
        view: View,
        event: MotionEvent
    ): Boolean {
        // The link counts as the offsets strictly between startIndex and startIndex + length, and
        // both bounds are treated as outside. Example: startIndex 10 and length 4 make only
        // offsets 11 to 13 inside.
        val action = event.actionMasked
        val offset = linkTextView.getOffsetForPosition(event.x, event.y)
        val outside = offset <= startIndex || offset >= (startIndex + length)
        when (action) {
            // A press inside shows the pressed state; a press outside returns true, which consumes
            // the DOWN before the TextView's own touch handling and its LinkMovementMethod see it.
            MotionEvent.ACTION_DOWN -> if (!outside) {
                linkTextView.isPressed = true
                linkTextView.invalidate()
            } else {
                return true
            }

            // UP and CANCEL clear the pressed state and still return false, so the TextView
            // handles them; the redraw is posted 70 ms later.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                linkTextView.isPressed = false
                linkTextView.postInvalidateDelayed(70)
            }
        }
        return false
    }

    /**
     * 权限声明
     * @param activity 传入对象
     * @param statementType 声明类型，决定显示的内容
     */
    @JvmStatic
    fun <T : ComponentActivity> showPermissionStatement(
        activity: T,
        statementType: Int,
        privacyAgreeCallback: (WeakReference<T>) -> Unit
    ) {
        // Type 101 selects old-phone content here and in PermissionStatementListener, any other
        // type new-phone content. No cancel listener is set, so cancelling this sheet does not
        // finish the activity.
        Logger.d("PrivacyStatementHelper", "activity[$activity] showPermissionStatement")
        // The lambda's last expression, the dialog, is what it returns; 2070 is passed through
        // unchanged.
        DialogManager.showDialog(
            activity,
            2070
        ) {
            val dialog = COUIBottomSheetDialog(activity, com.oplus.sauaar.R.style.DefaultBottomSheetDialog)
            dialog.setCanceledOnTouchOutside(false)
            val fullPageStatement = FullPageStatement(activity)
            fullPageStatement.setTitleText(
                activity.getString(
                    R.string.phone_clone_perm_statement_title,
                    activity.getString(R.string.app_name)
                )
            )
            fullPageStatement.setAppStatement(
                activity.getString(
                    if (statementType == 101)
                        R.string.phone_clone_perm_statement_content_old_phone
                    else
                        R.string.phone_clone_perm_statement_content_new_phone
                )
            )
            fullPageStatement.setExitButtonText(activity.getString(R.string.phone_clone_perm_statement_btn_disagree))
            // The listener keeps the dialog and activity directly; only the callback argument is
            // wrapped in a WeakReference.
            fullPageStatement.setButtonListener(
                PermissionStatementListener(
                    statementType, dialog, privacyAgreeCallback, activity
                )
            )
            // Dragging is off and the drag handle hidden, so the sheet cannot be swiped away.
            dialog.behavior.isDraggable = false
            dialog.setContentView(fullPageStatement)
            dialog.dragableLinearLayout.dragView.visibility = View.INVISIBLE
            dialog
        }
    }

    /**
     * 隐私声明主函数
     * @param activity 传入对象
     * @param statementType 声明类型，决定显示的内容
     */
    @JvmStatic
    fun <T : ComponentActivity> showStatement(
        activity: T,
        statementType: Int,
        privacyAgreeCallback: (WeakReference<T>) -> Unit
    ) {
        // Type 1 yields the protection-law statement; any other type yields the backup-restore
        // statement containing appFullName.
        Logger.d("PrivacyStatementHelper", "activity[$activity] showStatement")
        DialogManager.showDialog(
            activity,
            2053
        ) {
            val dialog = COUIBottomSheetDialog(activity, com.oplus.sauaar.R.style.DefaultBottomSheetDialog)
            dialog.setCanceledOnTouchOutside(false)
            // appFullName is later searched for in the statement to place the link, so it must
            // appear there verbatim; the non-type-1 branch may replace it.
            var appFullName =
                if (OSVersionCompat.getInstance().isOplusOs()) activity.getString(R.string.privacy_name_for_phone_clone) else activity.getString(
                    R.string.check_privacy_content3
                )
            // Checks run in order: third-party ROM, isOs13OrLater, isOplusOs, SDK R or later, with
            // isAtLeastTarget picking the platform title, else home_page_statement. Example: a
            // device that is not a third-party ROM and passes isOs13OrLater gets the OS13 text
            // even when isOplusOs is also true.
            val statement: String = if (statementType == 1) {
                if (DeviceUtilCompat.isThirdPartyRomCompat()) {
                    activity.getString(R.string.phone_clone_privacy_protection_law_other)
                } else {
                    if (RuntimePermissionAlert.isOs13OrLater()) {
                        activity.getString(R.string.phone_clone_privacy_protection_law_oplus_os13)
                    } else if (OSVersionCompat.getInstance().isOplusOs()) {
                        String.format(
                            activity.getString(R.string.phone_clone_privacy_protection_law_oplus),
                            activity.getString(R.string.app_platform_title)
                        )
                    } else if (SdkVersions.isAtLeastR()) {
                        if (OSVersionCompat.getInstance().isAtLeastTarget()) {
                            String.format(
                                activity.getString(R.string.phone_clone_privacy),
                                activity.getString(R.string.app_platform_title), appFullName
                            )
                        } else {
                            String.format(
                                activity.getString(R.string.phone_clone_privacy),
                                activity.getString(R.string.app_platform_title_old),
                                appFullName
                            )
                        }
                    } else {
                        String.format(
                            activity.getString(R.string.home_page_statement),
                            appFullName
                        )
                    }
                }
            } else {
                // Swapping the name before formatting keeps the searched name identical to the one
                // inserted into the text.
                if (OSVersionCompat.getInstance().isOplusOs()) {
                    appFullName = activity.getString(R.string.phone_clone_privacy_name)
                }
                String.format(
                    activity.getString(R.string.privacy_backup_restore),
                    appFullName
                )
            }
            val fullPageStatement = FullPageStatement(activity)
            fullPageStatement.setTitleText(activity.getString(R.string.privacy_statement_title))
            // The exit-button test below groups as (isOplusOs and not OS13 or later) or
            // third-party ROM, because && binds tighter than ||.
            fullPageStatement.setAppStatement(statement)

            // 个人信息保护法声明时退出按钮使用专门的文案
            fullPageStatement.setExitButtonText(
                if (statementType == 1 && (OSVersionCompat.getInstance().isOplusOs() && !RuntimePermissionAlert.isOs13OrLater() || DeviceUtilCompat.isThirdPartyRomCompat()))
                    activity.getString(R.string.phone_clone_privacy_protection_law_exit) else
                    activity.getString(com.realme.backuprestore.R.string.exit)
            )
            // True only for type 1 on OplusOS or a third-party ROM; then the link goes into a
            // separate line rather than into the statement.
            val isRTsudio = isSeparateLinkStatement(statementType)

            // Runs after setAppStatement, so in the inline case the spanned copy written by
            // setClickableSpan replaces the plain text.
            applyStatementLink(activity, fullPageStatement, statement, appFullName, dialog, isRTsudio)
            fullPageStatement.setButtonListener(
                StatementListener(
                    statementType, dialog, privacyAgreeCallback, activity
                )
            )
            dialog.behavior.isDraggable = false
            dialog.setContentView(fullPageStatement)
            dialog.dragableLinearLayout.dragView.visibility = View.INVISIBLE
            // Cancelling the sheet finishes the activity, matching the exit button in
            // StatementListener.
            dialog.setOnCancelListener {
                val wrActivity: WeakReference<T> = WeakReference<T>(activity)
                wrActivity.get()?.finish()
            }
            dialog
        }
    }

    /**
     * In separate-link mode the tappable name is phone_clone_privacy_name inside the lookup line
     * shown in mLinkView; otherwise it is appFullName inside the statement itself.
     */
    private fun applyStatementLink(
        activity: Activity,
        fullPageStatement: FullPageStatement,
        statement: String,
        appFullName: String,
        dialog: Dialog,
        isRTsudio: Boolean,
    ) {
        val linkFullName: String
        if (isRTsudio) {
            linkFullName = activity.getString(R.string.phone_clone_privacy_name)
            val lookupStatement = String.format(
                activity.getString(R.string.phone_clone_privacy_protection_law_lookup),
                linkFullName
            )
            fullPageStatement.mLinkView?.visibility = View.VISIBLE
            fullPageStatement.setLinkViewText(lookupStatement)
            setClickableSpan(activity, fullPageStatement, lookupStatement, linkFullName, dialog, isRTsudio)
        } else {
            setClickableSpan(activity, fullPageStatement, statement, appFullName, dialog, isRTsudio)
        }
    }

    /**
     * Colours the first occurrence of appFullName and makes it clickable. If the name is absent,
     * indexOf gives -1, setSpan throws IndexOutOfBoundsException and the text stays unlinked after
     * logging. Example: statement "Read Foo now" with name "Foo" spans 5 to 8.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setClickableSpan(
        activity: Activity,
        fullPageStatement: FullPageStatement,
        statement: String,
        appFullName: String,
        dialog: Dialog,
        isRTsudio: Boolean,
    ) {
        val spannableContent = SpannableStringBuilder(statement)
        val startIndex = statement.indexOf(appFullName)
        val endIndex = startIndex + appFullName.length
        val clickableSpan = ColorLinkSpan(activity, R.color.constant_click_color)
        clickableSpan.setOnClickAction {
            dismissAndOpenStatement(dialog, activity)
        }
        try {
            spannableContent.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: IndexOutOfBoundsException) {
            Logger.e("PrivacyStatementHelper", "setStatementContent error $e")
            return
        }
        // If the chosen view is null, nothing is applied.
        val appStatement = if (isRTsudio) {
            fullPageStatement.mLinkView
        } else {
            fullPageStatement.mAppStatement
        }
        appStatement?.let {
            appStatement.text = spannableContent
            // A transparent highlight hides the tap highlight colour; text direction follows the
            // default locale.
            appStatement.highlightColor =
                ContextCompat.getColor(activity.applicationContext, R.color.transparent)
            appStatement.textDirection =
                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
            appStatement.movementMethod = LinkMovementMethod.getInstance()
            // The listener gets the same start and length as the span, so presses outside the name
            // are consumed before link handling.
            appStatement.setOnTouchListener { v, event ->
                onLinkTouch(appStatement, startIndex, appFullName.length, v, event)
            }
        }
    }

    /**
     * Unlike the exit-button text, this has no OS13 check: isOplusOs alone is enough for type 1.
     */
    private fun isSeparateLinkStatement(type: Int): Boolean {
        return type == 1 && (OSVersionCompat.getInstance().isOplusOs() || DeviceUtilCompat.isThirdPartyRomCompat())
    }
}

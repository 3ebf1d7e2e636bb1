/*
 * Shows, dismisses and re-shows numbered dialogs for a lifecycle owner by passing a
 * DialogProvider's dialogs or builders to DialogManager, which it also asks for what is showing.
 * showDialog chooses between an anchored builder path and a plain dialog path. The reshow helpers
 * call isDialogShowing, then dismissDialog, then showDialog, in that order, for each ID.
 * Separately, it builds a QR-code dialog whose header gets a highlighted middle phrase through
 * buildHighlightText.
 */
package com.oplus.foundation.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner

import app.clone.filter.DebugFlags

import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.google.zxing.client.android.QRCodeUtil
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.backuprestore.common.utils.CustomTypefaceSpan
import com.oplus.backuprestore.compat.ui.TypeFaceCompat
import com.realme.backuprestore.R

import java.util.HashMap

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import app.dialog.DialogProvider

/**
 * Holds no fields of its own; every piece of dialog state is looked up in DialogManager by owner
 * and dialog ID.
 */
object DialogUtils {

    @JvmStatic
    @JvmOverloads
    fun showDialog(
        owner: LifecycleOwner,
        factory: DialogProvider,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)? = null,
        negativeCallback: ((DialogInterface, Int) -> Unit)? = null,
        cancelCallback: ((DialogInterface) -> Unit)? = null,
        anchorView: View? = null,
        vararg args: Any
    ): Boolean {
        // 如果 anchorView 非空，创建跟手弹窗的 Builder
        return if (anchorView != null) {
            // With an anchor, the factory supplies a builder instead of a finished dialog, built
            // from the context that DialogManager passes in. This branch passes on only the
            // positive and negative callbacks, so cancelCallback has no effect here.
            DialogManager.showDialogWithBuilder(
                owner = owner,
                dialogID = dialogID,
                anchorView = anchorView
            ) { ctx ->
                // 调用 factory.createFollowHandDialogBuilder(...) 拿到 Builder 返回
                factory.createFollowHandDialogBuilder(
                    context = ctx,
                    dialogID = dialogID,
                    positiveCallback = positiveCallback,
                    negativeCallback = negativeCallback,
                    anchorView = anchorView,
                    datas = *args
                )
            }
        } else {
            // Without an anchor, the factory builds the whole dialog from the activity that
            // DialogManager passes in. The lambda's last expression hands that dialog back, and it
            // may be null.
            DialogManager.showDialog(
                owner = owner,
                dialogID = dialogID
            ) { activity ->
                val dialog = factory.createDialog(
                    activity,
                    dialogID,
                    positiveCallback,
                    negativeCallback,
                    cancelCallback,
                    *args
                )
                // Centering applies only to a non-null dialog whose ID is in shouldCenterMessage's
                // list. A missing message view, or one that is not a TextView, is skipped without
                // error.
                if (dialog != null && shouldCenterMessage(dialogID)) {
                    val messageView = dialog.findViewById<View>(android.R.id.message)
                    if (messageView is TextView) {
                        messageView.gravity = Gravity.CENTER_HORIZONTAL
                    }
                }
                dialog
            }
        }
    }

    /**
     * create QR code dialog
     */
    @JvmStatic
    fun createQrCodeDialog(activity: Activity?, isClickFinish: Boolean = false): AlertDialog? {
        // A null activity makes the whole function return null without touching any resources.
        return activity?.let {
            val qrCodeString = DebugFlags.getQrCodeContent()
            // The pixel dimension is truncated toward zero, so 240.7 becomes 240, and the QR
            // bitmap is created at that size.
            val size = activity.resources.getDimension(R.dimen.qrcode_size).toInt()
            val mQrCodeBitmap =
                QRCodeUtil.createQRImage(activity, qrCodeString, size)

            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.qrcode_dialog, null)

            // The marker fills both format arguments and then serves as the split pattern. A
            // string with two placeholders therefore yields three pieces whose middle piece is the
            // phrase to highlight. Any other count makes buildHighlightText return null, which
            // leaves the header text null.
            val tipsHeader = activity.getString(
                R.string.update_header_tips_has_highlight,
                "highlight_sign",
                "highlight_sign"
            ).split("highlight_sign".toRegex()).toTypedArray()

            dialogView.findViewById<TextView>(R.id.header_tips)
                ?.text = buildHighlightText(
                tipsHeader,
                COUIContextUtil.getAttrColor(activity, com.oplus.sauaar.R.attr.couiColorPrimaryNeutral),
                TypeFaceCompat.getInstance().getSystemTypeface()
            )

            dialogView.findViewById<ImageView>(R.id.iv_update_version_qrcode)
                ?.setImageBitmap(mQrCodeBitmap)
            // Reads the QR content a second time instead of reusing qrCodeString.
            dialogView.findViewById<TextView>(R.id.footer_tips)
                ?.text = activity.getString(
                R.string.update_footer_tips_format,
                DebugFlags.getQrCodeContent()
            )
            // The OK button finishes the activity only when isClickFinish is true. The dialog is
            // created but not shown, so showing it is up to the caller.
            COUIAlertDialogBuilder(activity)
                .setTitle(R.string.update_title_paired)
                .setView(dialogView)
                .setPositiveButton(R.string.btn_ok) { _, _ ->
                    if (isClickFinish) {
                        it.finish()
                    }
                }
                .create()
        }
    }

    /**
     * build the text with highlight, and set the color and typeface
     * @param splitMiddleIsHighlight the split text array, the middle is highlight
     * @param color the color of the highlight text
     * @param typeface the typeface of the highlight text
     * @param isPressed whether the text is pressed, default false
     * @return the built text with highlight
     */
    fun buildHighlightText(
        splitMiddleIsHighlight: Array<String>?,
        color: Int,
        typeface: Typeface?, isPressed: Boolean = false
    ): SpannableStringBuilder? {
        // Null, or any piece count other than three, returns null.
        if (splitMiddleIsHighlight?.size == 3) {
            val header = (splitMiddleIsHighlight[0] +
                    splitMiddleIsHighlight[1] +
                    splitMiddleIsHighlight[2])
            val highlightEnd = (splitMiddleIsHighlight[0] +
                    splitMiddleIsHighlight[1]).length
            // Example: ["Scan ", "this code", " now"] gives a start of 5 and an end of 14, so both
            // spans cover "this code" in "Scan this code now".
            val highlightLowerBound =
                (splitMiddleIsHighlight[0]).length
            val builder = SpannableStringBuilder(header)
            // SPAN_EXCLUSIVE_INCLUSIVE makes text later inserted at the end of the range join the
            // highlight, while text inserted at its start does not. The color span and the
            // typeface span share exactly the same range.
            builder.setSpan(
                ForegroundColorSpan(color),
                highlightLowerBound,
                highlightEnd,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            // The typeface span receives the full joined text as well as the isPressed flag.
            val customTypefaceSpan =
                CustomTypefaceSpan(
                    header,
                    typeface,
                    isPressed = isPressed
                )
            builder.setSpan(
                customTypefaceSpan,
                highlightLowerBound,
                highlightEnd,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            return builder
        }
        return null
    }

    @JvmStatic
    fun dismissDialog(owner: LifecycleOwner, dialogID: Int, isDismiss: Boolean = true) {
        // isDismiss is passed through unchanged; both reshow helpers pass false.
        DialogManager.dismissDialog(owner, dialogID, isDismiss)
    }

    @JvmStatic
    fun reshowDialogs(
        owner: LifecycleOwner,
        factory: DialogProvider,
        dialogIDs: HashMap<Int, Pair<(DialogInterface, Int) -> Unit, (DialogInterface, Int) -> Unit>>
    ) {
        // Only IDs whose dialogs are currently showing are touched. Each one is dismissed and
        // rebuilt through the non-anchored path with its stored positive and negative callbacks,
        // so a cancel callback or anchor from the first showing is not restored.
        dialogIDs.forEach {
            if (isDialogShowing(owner, it.key)) {
                dismissDialog(owner, it.key, false)
                showDialog(
                    owner,
                    factory,
                    dialogID = it.key,
                    positiveCallback = it.value?.first,
                    negativeCallback = it.value?.second
                )
            }
        }
    }

    @JvmStatic
    fun reshowDialogIds(
        owner: LifecycleOwner,
        factory: DialogProvider,
        dialogIDs: IntArray
    ) {
        // Same dismiss-then-show sequence as reshowDialogs, but each dialog is rebuilt with no
        // callbacks at all.
        dialogIDs.forEach {
            if (isDialogShowing(owner, it)) {
                dismissDialog(owner, it, false)
                showDialog(
                    owner,
                    factory,
                    it,
                    null,
                    null
                )
            }
        }
    }

    @JvmStatic
    fun isDialogShowing(owner: LifecycleOwner, dialogID: Int): Boolean {
        return DialogManager.isDialogShowing(owner, dialogID)
    }

    @JvmStatic
    fun getWindowGravity(context: Context): Int {
        // The context is ignored and the result is always Gravity.BOTTOM.
        return Gravity.BOTTOM
    }

    fun shouldCenterMessage(id: Int): Boolean {
        // The thirteen listed IDs get a horizontally centered message in showDialog. All other IDs
        // keep the message view's existing gravity.
        return when (id) {
            2001,
            2002,
            2011,
            2018,
            2015,
            2016,
            2049,
            2050,
            2023,
            2024,
            2025,
            2026,
            2027 -> true

            else -> false
        }
    }

    fun prepareDialogs(
        factory: DialogProvider,
        activity: ComponentActivity
    ) {
    }
}

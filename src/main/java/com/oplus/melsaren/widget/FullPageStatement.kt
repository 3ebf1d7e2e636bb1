/*
 * Builds a full-page statement screen with a title, a scrollable statement text, a link line, a
 * confirm button and an exit text. These views are inflated from a layout into this LinearLayout
 * while it is being constructed. Callers fill the texts through the setters and receive clicks
 * through a ButtonListener. Any view not found in the layout stays null, and the matching text
 * setter then does nothing.
 */
package com.oplus.melsaren.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.statement.COUIMaxHeightScrollView
import com.coui.appcompat.textutil.COUIChangeTextUtil
import com.coui.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.oplus.sauaar.R

/**
 * defStyleAttr defaults to the COUI full-page statement style, so themed attributes apply when
 * only a Context, or a Context and attributes, is given.
 */
class FullPageStatement @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.couiFullPageStatementStyle,
    defStyleRes: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr, defStyleRes) {
    var mAppStatement: TextView? = null
    var mLinkView: TextView? = null
    private var buttonListener: ButtonListener? = null
    private var bottomButton: COUIButton? = null
    private var exitButton: TextView? = null
    private var titleView: TextView? = null
    var mScrollTextView: COUIMaxHeightScrollView? = null

    init {
        initViews()
    }

    /**
     * Inflates with this as root, so the layout's views become children of this view and the
     * returned view is this. Calling it again would add a second copy.
     */
    fun initViews() {
        val view: View = LayoutInflater.from(mContext).inflate(
            com.realme.backuprestore.R.layout.full_page_statement, this
        )
        mAppStatement = view.findViewById(R.id.txt_statement)
        // The link view's id comes from the app's own R, while the other ids come from
        // com.oplus.sauaar.R.
        mLinkView = view.findViewById(com.realme.backuprestore.R.id.txt_private_lookup)
        bottomButton = view.findViewById(R.id.btn_confirm)
        mScrollTextView = view.findViewById(R.id.scroll_text)
        exitButton = view.findViewById(R.id.txt_exit)
        titleView = view.findViewById(R.id.txt_title)
        if (mAppStatement != null) {
            COUIChangeTextUtil.adaptFontSize(
                mAppStatement!!,
                2
            )
        }
        if (mLinkView != null) {
            COUIChangeTextUtil.adaptFontSize(mLinkView!!, 2)
        }
        if (exitButton != null) {
            COUIChangeTextUtil.adaptFontSize(exitButton!!, 4)
        }
        // The listener is read at click time, so setButtonListener may be called after inflation,
        // and clicks are ignored while it is null.
        bottomButton?.setOnClickListener {
            buttonListener?.onBottomButtonClick();
        }
        exitButton?.setOnClickListener {
            buttonListener?.onExitButtonClick();
        }
        COUITextViewCompatUtil.setPressRippleDrawable(exitButton)
    }

    /**
     * The button width is resolved from a context built for newConfig, so it follows that
     * configuration's resources. The params are changed in place before super runs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        bottomButton?.layoutParams?.let {
            it.width = context.createConfigurationContext(
                newConfig
            ).resources.getDimensionPixelOffset(
                R.dimen.coui_full_page_statement_button_width
            )
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Universal statement information that displays explanatory text
     *
     * @param text T means display text
     */
    fun setAppStatement(text: CharSequence?) {
        mAppStatement?.text = text
    }

    fun setButtonListener(listener: ButtonListener?) {
        buttonListener = listener
    }

    /**
     * Primary content for displaying button
     *
     * @param text T means display text
     */
    fun setButtonText(text: CharSequence?) {
        bottomButton?.text = text
    }

    fun setExitButtonText(text: CharSequence?) {
        exitButton?.text = text
    }

    fun setLinkViewText(text: CharSequence) {
        mLinkView?.text = text
    }

    fun setTitleText(text: CharSequence?) {
        titleView?.text = text
    }

    interface ButtonListener {
        /**
         * Bottom button clicking event
         */
        fun onBottomButtonClick()

        /**
         * Exit button clicking event
         */
        fun onExitButtonClick()
    }
}

package span

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * A link inside a text: drawn in the colour [colorRes] without underline, running the click
 * action set on it when tapped.
 */
class ColorLinkSpan(context: Context, @ColorRes colorRes: Int) : ClickableSpan() {

    private val linkColor: Int = ContextCompat.getColor(context, colorRes)

    private var clickAction: (() -> Unit)? = null

    fun setClickListener(action: () -> Unit) {
        clickAction = action
    }

    fun setOnClickAction(action: () -> Unit) = setClickListener(action)

    override fun onClick(widget: View) {
        clickAction?.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = linkColor
        ds.isUnderlineText = false
    }
}

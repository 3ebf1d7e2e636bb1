/*
 * Measures the frame as if it had no background, so the background drawable's own size cannot
 * enlarge the result, then puts the same drawable back.
 */
package com.oplus.melsaren.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

class ErrorTipFrameLayout @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context!!, attrs, defStyleAttr) {

    private var savedBackground: Drawable? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //临时去掉背景，以测量非背景区域的高度
        savedBackground = background
        // Without a background, the minimum size comes only from minWidth and minHeight.
        background = null

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        //将背景恢复
        background = savedBackground
    }
}

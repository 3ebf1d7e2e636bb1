package com.oplus.backuprestore.common.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * Draws its range with [typeface]; while [isPressed] the text is drawn half transparent, as a
 * pressed link.
 */
class CustomTypefaceSpan(
    family: String,
    private val typeface: Typeface?,
    private val isPressed: Boolean = false
) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        apply(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    private fun apply(paint: Paint) {
        typeface?.let { paint.typeface = it }
        if (isPressed) {
            paint.alpha = PRESSED_ALPHA
        }
    }

    companion object {
        private const val PRESSED_ALPHA = 0x80
    }
}

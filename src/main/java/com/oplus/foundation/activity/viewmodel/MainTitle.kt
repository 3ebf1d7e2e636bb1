/*
 * A Parcelable title that shows a string resource when formatResId is nonzero. Otherwise it
 * formats percent as a locale percentage with up to two decimals. A format that throws
 * IllegalArgumentException gives a null title.
 */
package com.oplus.foundation.activity.viewmodel

import android.content.Context
import android.os.Parcelable
import app.extensions.getStringOrNull
import foundation.selecteddata.ItemTitleProvider
import java.text.NumberFormat
import java.util.Locale
import kotlinx.parcelize.Parcelize

@Parcelize
data class MainTitle @JvmOverloads constructor(
        var formatResId: Int = 0,
        var percent: Float = 0f
) : Parcelable, ItemTitleProvider {

    /**
     * 根据进度返回标题
     */
    override fun getTitle(context: Context): CharSequence? {
        var result: CharSequence? = null
        if (formatResId != 0) {
            // A resource id takes precedence, and percent is then ignored.
            result = formatResId.getStringOrNull(context)
        } else {
            try {
                val numberFormat = NumberFormat.getPercentInstance(Locale.getDefault())
                numberFormat.maximumFractionDigits = 2
                // percent is a fraction: 0.1234 formats as 12.34% in an English locale.
                result = numberFormat.format(percent)
            } catch (e: IllegalArgumentException) {
            }
        }
        return result
    }

    override fun toString(): String {
        return "MainTitle(formatResId=$formatResId, percent=$percent)"
    }
}

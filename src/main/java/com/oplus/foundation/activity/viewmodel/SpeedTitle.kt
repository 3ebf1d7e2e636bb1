/*
 * Holds a normal speed and an MTP speed, and shows their combined rate as a single formatted speed
 * title.
 */
package com.oplus.foundation.activity.viewmodel

import android.content.Context
import android.os.Parcelable
import app.log.SizeFormatter
import foundation.selecteddata.ItemTitleProvider
import kotlinx.parcelize.Parcelize

@Parcelize
data class SpeedTitle(var normalSpeed: Float, var mtpSpeed: Float) : Parcelable, ItemTitleProvider {
    /**
     * Sums the two speeds and takes the absolute value, so 2.5 plus 1.0 is formatted as 3.5.
     */
    override fun getTitle(context: Context): CharSequence {
        return SizeFormatter.formatSpeed(context, Math.abs(normalSpeed + mtpSpeed))
    }
}

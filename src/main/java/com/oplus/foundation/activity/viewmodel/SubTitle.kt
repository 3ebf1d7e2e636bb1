/*
 * Holds the values for one display line, and getTitle picks a format from formatResId to build the
 * text. A non-empty rawString overrides every format. The two private resource ids give the
 * hour-minute pattern and the time-unit array used by the time-based cases. @JvmOverloads lets
 * Java callers leave out trailing arguments.
 */
package com.oplus.foundation.activity.viewmodel

import android.content.Context
import android.os.Parcelable
import app.extensions.formatFileSize
import app.extensions.getFormattedString
import app.extensions.getStringOrNull
import app.log.SizeFormatter
import com.realme.backuprestore.R
import foundation.selecteddata.ItemTitleProvider
import kotlinx.parcelize.Parcelize

@Parcelize
data class SubTitle @JvmOverloads constructor(
    var formatResId: Int = 0,
    var label: String = "",
    var size: Long = 0,
    var time: Long = 0,
    var typeCount: Int = 0,
    var rawString: String = "",
    private val formatTimeHourMin: Int = R.string.remain_time_hour_min,
    private val timeUnits: Int = R.array.phone_clone_remain_time
) : Parcelable, ItemTitleProvider {
    override fun getTitle(context: Context): CharSequence? {
        // rawString wins whenever it is set, whatever formatResId says.
        if (rawString.isNotEmpty()) return rawString
        return when (formatResId) {
            // Fills in both the formatted size and the elapsed time, passing the unit array, the
            // hour-minute pattern and true to formatDuration.
            R.string.recevie_data_cost_time -> formatResId.getFormattedString(
                context,
                size.formatFileSize(context),
                SizeFormatter.formatDuration(
                    time,
                    context.resources.getStringArray(timeUnits),
                    formatTimeHourMin.getStringOrNull(context),
                    true
                )
            )
            // Prefixes the size with U+200E, the left-to-right mark, so the size keeps its order
            // in right-to-left layouts. A space string follows, then typeCount.
            R.string.main_preview_string -> formatResId.getFormattedString(
                context, "\u200E${SizeFormatter.formatSize(context, size)}${context.getString(R.string.space)}", typeCount
            )
            // Uses only time, formatted to hours and minutes.
            R.string.estimate_remaining -> formatResId.getFormattedString(
                context, SizeFormatter.formatDurationHourMin(
                    time, context.resources.getStringArray(timeUnits), formatTimeHourMin.getStringOrNull(context)
                )
            )
            R.string.new_phone_received_uncomplete_tip -> formatResId.getFormattedString(
                context,
                size.formatFileSize(context)
            )
            // Any resource id not matched above is looked up as a plain string, with no arguments.
            R.string.phone_clone_app_restoring -> formatResId.getFormattedString(context, label)
            else -> formatResId.getStringOrNull(context)
        }
    }
}

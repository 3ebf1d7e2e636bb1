package common

import android.content.Context
import android.view.View
import java.text.NumberFormat

/**
 * A file count written the way the phone's language writes numbers (e.g. "1,234").
 */
fun Context.getFileNum(count: Long): String =
    NumberFormat.getIntegerInstance(resources.configuration.locales[0]).format(count)

/**
 * Sets the start and end padding, keeping the top and bottom padding.
 */
fun View.updatePaddingStartEnd(start: Int, end: Int) {
    setPaddingRelative(start, paddingTop, end, paddingBottom)
}

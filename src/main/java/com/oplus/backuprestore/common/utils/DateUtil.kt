package com.oplus.backuprestore.common.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Times as text in the form of the backup folder names ("yyyy-MM-dd-HHmmss").
 */
object DateUtil {
    private const val PATTERN = "yyyy-MM-dd-HHmmss"

    @JvmStatic
    fun formatTime(timeMillis: Long): String =
        SimpleDateFormat(PATTERN, Locale.US).format(Date(timeMillis))

    @JvmStatic
    fun getCurrentTimeString(): String = formatTime(System.currentTimeMillis())

    /**
     * The time that [formatTime] wrote, or null when [text] is not in that form.
     */
    @JvmStatic
    fun parseToCalendar(text: String?): Calendar? {
        if (text.isNullOrEmpty()) {
            return null
        }
        return try {
            val date = SimpleDateFormat(PATTERN, Locale.US).apply { isLenient = false }.parse(text)
                ?: return null
            Calendar.getInstance().apply { time = date }
        } catch (e: ParseException) {
            null
        }
    }
}

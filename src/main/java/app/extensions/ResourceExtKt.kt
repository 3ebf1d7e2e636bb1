package app.extensions

import android.content.Context
import app.log.SizeFormatter
import com.oplus.backuprestore.common.base.BaseApplication

/**
 * Sentinel for an unset or unknown Long; valid values must never be -1.
 */
@get:JvmName("invalidLongValue")
val invalidLong: Long get() = -1

@get:JvmName("invalidIntValue")
val invalidInt: Int get() = -1

/**
 * The same sentinels in the function form most callers use.
 */
fun getInvalidInt(): Int = invalidInt

fun getInvalidLong(): Long = invalidLong

fun unknownValue(): Int = invalidInt

fun invalidValue(): Int = invalidInt

fun isValidValue(value: Int): Boolean = value.isValidId()

@JvmName("isValidIdOf")
fun isValidId(value: Int): Boolean = value.isValidId()

/**
 * Only -1 counts as invalid; 0 and other negatives pass this check.
 */
fun Int.isValidId(): Boolean {
    return this != invalidInt
}

/**
 * Only positive ids are resolved, so 0 and the -1 sentinel both give null.
 */
fun Int.getStringOrNull(context: Context = BaseApplication.getInstance()): String? {
    return if (this > 0) context.getString(this) else null
}

/**
 * The string of this resource id, or "" when the id is not a resource (0 or the -1 sentinel).
 */
fun Int.getResourceString(context: Context = BaseApplication.getInstance()): String = getStringOrNull(context) ?: ""

fun Int.getFormattedString(context: Context, vararg formatArgs: Any): String? {
    return if (this > 0) context.getString(this, *formatArgs) else null
}

/**
 * Falls back to the text "0" when the formatter returns null.
 */
fun Long.formatFileSize(context: Context): String {
    return SizeFormatter.formatSizeDefault(context, this) ?: "0"
}

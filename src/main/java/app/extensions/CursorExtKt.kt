/*
 * Reads a named column from the cursor's current row. When the column is absent, it returns a
 * default instead of failing: an empty array, 0, 0L or "".
 */
@file:JvmName("CursorExtKt")

package app.extensions

import android.database.Cursor

fun Cursor.getBlobColumn(columnName: String): ByteArray {
    // getColumnIndex gives -1 for an unknown name, which takeIf turns into null and the elvis into
    // the default.
    return getColumnIndex(columnName).takeIf { it >= 0 }?.let {
        getBlob(it)
    } ?: ByteArray(0)
}

fun Cursor.getIntColumn(columnName: String): Int {
    return getColumnIndex(columnName).takeIf { it >= 0 }?.let {
        getInt(it)
    } ?: 0
}

fun Cursor.getLongColumn(columnName: String): Long {
    return getColumnIndex(columnName).takeIf { it >= 0 }?.let {
        getLong(it)
    } ?: 0
}

/**
 * A present column holding SQL NULL also ends as "", because getString returns null and the elvis
 * catches it.
 */
fun Cursor.getStringColumn(columnName: String): String {
    return getColumnIndex(columnName).takeIf { it >= 0 }?.let {
        getString(it)
    } ?: ""
}

/*
 * Holds a fixed content URI for text notes and returns it.
 */
package app.uid

import android.net.Uri

object TextNoteUri {
    @JvmField
    val textNoteUri: Uri = Uri.parse("content://com.nearme.note/text_note")

    fun getTextNoteUri(): Uri {
        return textNoteUri
    }
}

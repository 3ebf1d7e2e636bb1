/*
 * Replaces the base class's file-type checks with MIME checks. Each override first gets a MIME
 * type for the path, passing 100 as the default type. It then tests that type with the platform's
 * image, audio or video predicate, or, for documents, with a fixed list. isOfficeMimeType accepts
 * any text/ type and a set of office, OpenDocument, StarOffice, OpenOffice.org, PDF, RTF, EPUB and
 * Publisher types.
 */
package com.oplus.backuprestore.compat.media

import android.annotation.TargetApi
import android.os.Build
import java.util.Locale

@TargetApi(Build.VERSION_CODES.Q)
open class MediaFileCompatVQ : MediaFileCompatVL() {

    /**
     * Returns false for null and true for any type starting with text/. Otherwise it compares the
     * lowercased type against the list, so application/PDF becomes application/pdf and matches.
     */
    fun isOfficeMimeType(mimeType: String?): Boolean {
        return when {
            mimeType == null ->  false
            // This prefix test is case-sensitive and runs before lowercasing, so Text/plain skips
            // it. It then fails the list check as well, because the list holds no text/ entries.
            mimeType.startsWith("text/") -> true
            // Every entry must be written in lower case, because only the lowercased input is
            // compared, so an entry spelled with MacroEnabled would never match. Lowercasing uses
            // Locale.ROOT, so the result does not shift with the device locale.
            mimeType.lowercase(Locale.ROOT) in listOf(
                "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
                "application/vnd.ms-word.document.macroenabled.12",
                "application/vnd.ms-word.template.macroenabled.12",
                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
                "application/vnd.ms-excel.sheet.macroenabled.12",
                "application/vnd.ms-excel.template.macroenabled.12",
                "application/vnd.ms-excel.addin.macroenabled.12",
                "application/vnd.ms-excel.sheet.binary.macroenabled.12",
                "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.openxmlformats-officedocument.presentationml.template",
                "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
                "application/vnd.ms-powerpoint.addin.macroenabled.12",
                "application/vnd.ms-powerpoint.presentation.macroenabled.12",
                "application/vnd.ms-powerpoint.template.macroenabled.12",
                "application/vnd.ms-powerpoint.slideshow.macroenabled.12",

                "application/x-mspublisher",
                "application/epub+zip",

                // OpenDocument
                "application/vnd.oasis.opendocument.presentation","application/vnd.oasis.opendocument.presentation-template","application/vnd.oasis.opendocument.spreadsheet","application/vnd.oasis.opendocument.spreadsheet-template","application/vnd.oasis.opendocument.text","application/vnd.oasis.opendocument.text-master","application/vnd.oasis.opendocument.text-template","application/vnd.oasis.opendocument.text-web","application/vnd.oasis.opendocument.graphics","application/vnd.oasis.opendocument.graphics-template","application/vnd.oasis.opendocument.chart","application/vnd.oasis.opendocument.formula","application/vnd.oasis.opendocument.database",
                // StarOffice
                "application/vnd.stardivision.calc","application/vnd.stardivision.draw","application/vnd.stardivision.impress","application/vnd.stardivision.impress-packed","application/vnd.stardivision.math","application/vnd.stardivision.writer","application/vnd.stardivision.writer-global","application/vnd.stardivision.chart","application/vnd.stardivision.mail",
                // OpenOffice.org
                "application/vnd.sun.xml.calc","application/vnd.sun.xml.draw","application/vnd.sun.xml.impress","application/vnd.sun.xml.math","application/vnd.sun.xml.writer","application/vnd.sun.xml.writer.global","application/vnd.sun.xml.calc.template","application/vnd.sun.xml.draw.template","application/vnd.sun.xml.impress.template","application/vnd.sun.xml.writer.template",
                "application/pdf",
                "application/rtf",
            ) -> true
            else -> false
        }
    }

    override fun isImageFile(path: String): Boolean {
        // The returned MIME string alone decides the result; the audio and video overrides below
        // differ only in the predicate they apply.
        val mime = getMimeType2(path, 100)
        return isImageMimeType(mime)
    }

    override fun isAudioFile(path: String): Boolean {
        val mime = getMimeType2(path, 100)
        return isAudioMimeType(mime)
    }

    override fun isVideoFile(path: String): Boolean {
        val mime = getMimeType2(path, 100)
        return isVideoMimeType(mime)
    }

    override fun isDocumentFile(path: String): Boolean {
        // Documents are judged by the office list, not by the 100..107 file-type range the base
        // class uses.
        val mime = getMimeType2(path, 100)
        return isOfficeMimeType(mime)
    }
}

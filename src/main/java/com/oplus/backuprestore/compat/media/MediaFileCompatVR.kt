/*
 * Keeps its parent's MIME-based checks, but judges documents with the platform's own document MIME
 * test.
 */
package com.oplus.backuprestore.compat.media

import android.annotation.TargetApi
import android.media.MediaFile
import android.os.Build

@TargetApi(Build.VERSION_CODES.R)
class MediaFileCompatVR : MediaFileCompatVQ() {

    override fun isDocumentFile(path: String): Boolean {
        val mime = getMimeType2(path, 100)
        return MediaFile.isDocumentMimeType(mime)
    }
}

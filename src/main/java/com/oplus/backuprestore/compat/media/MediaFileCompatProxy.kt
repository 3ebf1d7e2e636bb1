/*
 * Passes each media type check to a delegate, by default the one
 * MediaFileCompatProvider.createMediaFileCompat() returns. The results therefore depend on which
 * implementation that provider picks.
 */
package com.oplus.backuprestore.compat.media

import app.torleno.MediaFileCompatProvider

class MediaFileCompatProxy constructor(
    private val compat: IMediaFileCompat = MediaFileCompatProvider.createMediaFileCompat()
) : IMediaFileCompat {
    override fun isDocumentFile(path: String): Boolean {
        return compat.isDocumentFile(path)
    }

    override fun isImageFile(path: String): Boolean {
        return compat.isImageFile(path)
    }

    override fun isAudioFile(path: String): Boolean {
        return compat.isAudioFile(path)
    }

    override fun isVideoFile(path: String): Boolean {
        return compat.isVideoFile(path)
    }
}

/*
 * Sorts paths by looking up the platform MediaFile file type for the path and testing that type.
 * It also exposes thin MIME helpers that subclasses reuse, and each check does its own lookup.
 */
package com.oplus.backuprestore.compat.media

import android.annotation.TargetApi
import android.media.MediaFile
import android.os.Build

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class MediaFileCompatVL : IMediaFileCompat {
    override fun isImageFile(path: String): Boolean {
        // A null lookup result makes every check here return false instead of throwing.
        val info = MediaFile.getFileType(path)
        return info?.let {
            MediaFile.isImageFileType(it.fileType)
        } ?: false
    }

    override fun isAudioFile(path: String): Boolean {
        val info = MediaFile.getFileType(path)
        return info?.let {
            MediaFile.isAudioFileType(it.fileType)
        } ?: false
    }

    override fun isVideoFile(path: String): Boolean {
        val info = MediaFile.getFileType(path)
        return info?.let {
            MediaFile.isVideoFileType(it.fileType)
        } ?: false
    }

    override fun isDocumentFile(path: String): Boolean {
        val info = MediaFile.getFileType(path)
        return info?.let {
            // A file counts as a document only when its file type lies in 100..107 inclusive, so
            // 99 or 108 give false.
            it.fileType in 100..107
        } ?: false
    }

    /**
     * Passes the default type straight through to MediaFile.getMimeType; the subclasses call it
     * with 100.
     */
    fun getMimeType2(fileName: String, defaultType: Int): String {
        return MediaFile.getMimeType(fileName, defaultType)
    }

    fun isAudioMimeType(mimeType: String): Boolean {
        return MediaFile.isAudioMimeType(mimeType)
    }

    fun isImageMimeType(mimeType: String): Boolean {
        return MediaFile.isImageMimeType(mimeType)
    }

    fun isVideoMimeType(mimeType: String): Boolean {
        return MediaFile.isVideoMimeType(mimeType)
    }

    companion object
}

/*
 * Declares path-based checks for whether a file is an image, audio, video or document file.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IMediaFileCompat: ReflectClassNameInstance {
    fun isImageFile(path: String): Boolean
    fun isAudioFile(path: String): Boolean
    fun isVideoFile(path: String): Boolean
    fun isDocumentFile(path: String): Boolean
}

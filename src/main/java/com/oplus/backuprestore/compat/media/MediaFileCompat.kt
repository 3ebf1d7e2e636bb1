/*
 * Sorts files by path into image, audio, video or document through one shared instance that passes
 * each call unchanged to a proxy created from a class name. Holder builds both on first access,
 * and getInstance always returns the same wrapper, so the proxy choice is fixed after first use.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class MediaFileCompat constructor(
    private val proxy: IMediaFileCompat
) : IMediaFileCompat {
    override fun isImageFile(path: String): Boolean {
        return proxy.isImageFile(path)
    }

    override fun isAudioFile(path: String): Boolean {
        return proxy.isAudioFile(path)
    }

    override fun isVideoFile(path: String): Boolean {
        return proxy.isVideoFile(path)
    }

    override fun isDocumentFile(path: String): Boolean {
        return proxy.isDocumentFile(path)
    }

    internal object Holder {
        private val proxyInstance: IMediaFileCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.media.MediaFileCompatProxy"
        ) as IMediaFileCompat
        private val compatInstance = MediaFileCompat(proxyInstance)
        fun getInstance(): MediaFileCompat {
            return compatInstance
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): MediaFileCompat {
            return Holder.getInstance()
        }
    }
}

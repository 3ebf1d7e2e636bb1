/*
 * Exposes media scanning through one shared instance that passes each call unchanged to a proxy
 * created from a class name on first access. The scan state and the nullable path reach the proxy
 * exactly as given, so any handling of a null path is left to it.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class MediaFileScanCompat constructor(
    private val proxy: IMediaFileScanCompat
) : IMediaFileScanCompat {
    override fun notifyScanState(state: Int) {
        proxy.notifyScanState(state)
    }

    override fun scanMedia(path: String?, state: Int) {
        proxy.scanMedia(path, state)
    }

    override fun scanFile(path: String) {
        proxy.scanFile(path)
    }

    internal object Holder {
        private val proxyInstance: IMediaFileScanCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.media.MediaFileScanCompatProxy"
        ) as IMediaFileScanCompat
        private val compatInstance = MediaFileScanCompat(proxyInstance)
        fun getInstance(): MediaFileScanCompat {
            return compatInstance
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): MediaFileScanCompat {
            return Holder.getInstance()
        }
    }
}

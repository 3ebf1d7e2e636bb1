/*
 * No-op tracking implementation that only captures the app context when constructed.
 */
package com.oplus.backuprestore.compat.statistics

import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

class OplusTrackCompatVQ : IOplusTrackCompat {
    val context = SdkCompatO2OSApplication.appContext

    override fun init() {
        // do nothing
    }

    companion object
}

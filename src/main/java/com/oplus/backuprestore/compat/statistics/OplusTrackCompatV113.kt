/*
 * Starts tracking by passing the application context and an OTrackConfig to TrackAgent.init.
 */
package com.oplus.backuprestore.compat.statistics

import android.content.Context
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.statistics.OTrackConfig
import trackagent.TrackAgent

class OplusTrackCompatV113 : IOplusTrackCompat {

    /**
     * Read at construction, so appContext must already be set.
     */
    private val context: Context = SdkCompatO2OSApplication.appContext

    override fun init() {
        TrackAgent.init(context, OTrackConfig.b().f())
    }

    companion object
}

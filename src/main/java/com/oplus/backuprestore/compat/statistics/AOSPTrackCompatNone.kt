/*
 * Open tracking implementation whose init does nothing.
 */
package com.oplus.backuprestore.compat.statistics

open class AOSPTrackCompatNone : IOplusTrackCompat {

    override fun init() {
        // do nothing
    }

}

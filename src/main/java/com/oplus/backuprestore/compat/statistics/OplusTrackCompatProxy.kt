/*
 * Forwards init to the implementation from OplusTrackCompatFactory, or to one supplied.
 */
package com.oplus.backuprestore.compat.statistics

import trackfactory.OplusTrackCompatFactory

class OplusTrackCompatProxy(
    private val compat: IOplusTrackCompat = OplusTrackCompatFactory.getInstance()
) : IOplusTrackCompat by compat {

    companion object
}

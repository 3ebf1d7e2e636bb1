/*
 * Passes each scan call to a delegate, by default the one
 * MediaFileScanCompatProvider.createMediaFileScanCompat() returns. Scanning therefore behaves as
 * that provider's implementation does.
 */
package com.oplus.backuprestore.compat.media

import app.torleno.MediaFileScanCompatProvider

class MediaFileScanCompatProxy constructor(
    private val compat: IMediaFileScanCompat = MediaFileScanCompatProvider.createMediaFileScanCompat()
) : IMediaFileScanCompat {
    override fun notifyScanState(state: Int) {
        compat.notifyScanState(state)
    }

    override fun scanMedia(path: String?, state: Int) {
        compat.scanMedia(path, state)
    }

    override fun scanFile(path: String){
        compat.scanFile(path)
    }
}

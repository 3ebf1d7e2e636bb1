package com.oplus.backuprestore.compat.usb.otg

import app.otg.OtgFactory

/**
 * The default compat comes from OtgFactory when none is injected.
 */
class OtgCompatProxy(
    private val compat: IOtgCompat = OtgFactory.createOtgCompat()
) : IOtgCompat by compat

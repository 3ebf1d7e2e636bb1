/*
 * Forwards every OTG call to whatever createOtgCompat returns by default.
 */
package com.oplus.backuprestore.compat.usb.otg

import app.otg.createOtgCompat

class OtgCompatProxy(
    private val compat: IOtgCompat = createOtgCompat()
) : IOtgCompat by compat

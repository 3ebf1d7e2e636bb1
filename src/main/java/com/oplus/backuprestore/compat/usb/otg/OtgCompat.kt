/*
 * Shares one OTG facade that forwards every call to an implementation created by reflection from a
 * class name. The Holder builds it once, on the first getInstance call.
 */
package com.oplus.backuprestore.compat.usb.otg

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class OtgCompat(private val proxy: IOtgCompat) : IOtgCompat by proxy {
    companion object {
        @JvmStatic
        fun getInstance() = Holder.getInstance()

        private object Holder {
            private val proxy = ReflectClassNameInstance.Overrides
                .newInstanceByName("com.oplus.backuprestore.compat.usb.otg.OtgCompatProxy") as IOtgCompat
            private val instance = OtgCompat(proxy)
            fun getInstance() = instance
        }
    }
}

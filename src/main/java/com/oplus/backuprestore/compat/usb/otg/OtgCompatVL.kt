/*
 * Does nothing for either switch: both setters are empty and both getters return null.
 */
package com.oplus.backuprestore.compat.usb.otg

class OtgCompatVL : IOtgCompat {

    override fun setChargeSwitchEnabled(enabled: Boolean) {
    }

    override fun getOtgSwitchState(): String? = null

    override fun getChargeSwitchState(): String? = null

    override fun setOtgSwitchEnabled(enabled: Boolean) {
    }
}

/*
 * Reads and sets the OTG switch through the vendor charger HAL by reflection. The charge switch
 * still goes through the inherited system-property methods.
 */
package com.oplus.backuprestore.compat.usb.otg

import app.log.Logger
import app.log.ReflectUtils2

open class OtgCompatVS : OtgCompatV113() {

    /**
     * Looked up once, when the object is built, through the static getService(true). It stays null
     * if that lookup returns nothing.
     */
    private val chargerService = ReflectUtils2.invokeMethodWithParams(
        null,
        "vendor.oplus.hardware.charger.V1_0.ICharger",
        "getService", arrayOf(Boolean::class.java), arrayOf(true)
    )

    /**
     * Returns def (-1) when the service is null, the call returns null, or the result is not an
     * Int.
     */
    private fun invokeChargerInt(method: String, def: Int = -1): Int {
        return chargerService?.let {
            ReflectUtils2.invokeMethodWithNoParams(
                it,
                "vendor.oplus.hardware.charger.V1_0.ICharger",
                method
            )?.run {
                Logger.a(TAG, "invokeChargeInterface $method invoke = $this")
                this as? Int
            }
        } ?: def
    }

    private fun invokeChargerSet(method: String, data: String): Boolean {
        return chargerService?.let {
            ReflectUtils2.invokeMethodWithParams(
                it,
                "vendor.oplus.hardware.charger.V1_0.ICharger",
                method,
                arrayOf(String::class.java),
                arrayOf(data)
            )?.run {
                Logger.a(TAG, "invokeChargeSetInterface $method invoke=\$$this")
                this as? Boolean
            }
        } ?: false
    }

    /**
     * 获取Otg记录的状态
     */
    override fun getOtgSwitchState(): String? {
        // Only a HAL value of exactly 1 maps to "true". A 0, a -1 from a failed call, or any other
        // value gives "false", so this never returns null.
        return if (invokeChargerInt("getPsyOtgSwitch") == 1) {
            "true"
        } else {
            "false"
        }
    }

    override fun setOtgSwitchEnabled(enabled: Boolean) {
        // The HAL takes "1" or "0", unlike the "true"/"false" strings the parent writes; the
        // Boolean result is ignored.
        invokeChargerSet("setPsyOtgSwitch", if (enabled) "1" else "0")
    }

    companion object {
        private const val TAG = "OtgCompatV12"
    }
}

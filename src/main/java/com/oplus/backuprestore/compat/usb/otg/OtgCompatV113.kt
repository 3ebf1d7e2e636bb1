/*
 * Keeps the charge and OTG switch states as system properties. Setters write "true" or "false"
 * through Boolean.toString, and getters read the same property back as a string. Every call
 * catches its own exception and logs it, so setters fail silently. Getters return null only when
 * the read throws.
 */
package com.oplus.backuprestore.compat.usb.otg

import app.log.Logger
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat

open class OtgCompatV113 : IOtgCompat {
    companion object {
        private const val TAG = "OtgCompatV113"
        /**
         * This key is both written and read by the charge-switch methods; OtgCompatVS inherits
         * them unchanged.
         */
        private const val PROP_OTG_CHARGING = "vendor.oplus.engineermode.chargeswitch"
        private const val PERSIST_VENDOR_OTG_SWITCH = "persist.vendor.otg.switch"
    }

    override fun setChargeSwitchEnabled(enabled: Boolean) {
        try {
            Logger.a(TAG, "setChargeSwitchEnable: $enabled")
            // For enabled = false the property is set to the string "false", not cleared.
            SystemPropertiesCompat.getInstance()
                .setProperty(PROP_OTG_CHARGING, enabled.toString())
        } catch (e: Exception) {
            Logger.e(TAG, "setChargeSwitchEnable exception: $e")
        }
    }


    /**
     * 获取Otg记录的状态
     */
    override fun getOtgSwitchState(): String? {
        return try {
            SystemPropertiesCompat
                .getInstance().getStringOrEmpty(PERSIST_VENDOR_OTG_SWITCH)
        } catch (e: Exception) {
            Logger.e(TAG, "getOtgSwitchState ${e.message}")
            null
        }
    }

    /**
     * 获取otg充电开关的状态
     */
    override fun getChargeSwitchState(): String? {
        return try {
            SystemPropertiesCompat
                .getInstance()
                .getStringOrEmpty(PROP_OTG_CHARGING)
        } catch (e: Exception) {
            Logger.e(TAG, "getChargeSwitchState exception: $e")
            null
        }
    }

    override fun setOtgSwitchEnabled(enabled: Boolean) {
        // Unlike setChargeSwitchEnabled, the log here runs outside the try.
        Logger.a(TAG, "setOtgSwitchEnable: $enabled")
        try {
            SystemPropertiesCompat
                .getInstance()
                .setProperty(PERSIST_VENDOR_OTG_SWITCH, enabled.toString())
        } catch (e: Exception) {
            Logger.e(TAG, "setOtgSwitchEnable ${e.message}")
        }

    }

}

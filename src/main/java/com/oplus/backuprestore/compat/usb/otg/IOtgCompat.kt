/*
 * Declares the charge and OTG switch operations. Both getters return strings and may return null.
 */
package com.oplus.backuprestore.compat.usb.otg

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IOtgCompat : ReflectClassNameInstance {
    /**
     * 设置充电开关
     */
    fun setChargeSwitchEnabled(enabled: Boolean)

    /**
     * 获取otg状态
     */
    fun getOtgSwitchState(): String?

    /**
     * 获取充电开关状态
     */
    fun getChargeSwitchState(): String?

    /**
     * 设置otg开关状态
     */
    fun setOtgSwitchEnabled(enabled: Boolean)
}

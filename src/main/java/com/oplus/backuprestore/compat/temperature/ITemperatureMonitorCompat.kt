/*
 * Declares a reflectively created source of the current device temperature.
 */
package com.oplus.backuprestore.compat.temperature

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface ITemperatureMonitorCompat : ReflectClassNameInstance {
    /**
     * 获取当前温度
     */
    fun getTemperature(): Float
}

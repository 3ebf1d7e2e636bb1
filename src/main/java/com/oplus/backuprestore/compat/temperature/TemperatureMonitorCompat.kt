/*
 * Exposes one process-wide temperature facade whose calls all forward to an implementation created
 * by reflection from a class name. The private Holder object builds that implementation once, on
 * first access, and every later call shares it. instance, getProxy and getInstance all return that
 * same object.
 */
package com.oplus.backuprestore.compat.temperature

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class TemperatureMonitorCompat(private val proxy: ITemperatureMonitorCompat) :
    ITemperatureMonitorCompat by proxy {
    companion object {
        @get:JvmName("instanceValue")
        val instance: TemperatureMonitorCompat get() = getInstance()
        /** The facade itself, reached by callers as getProxy(). */
        @JvmStatic fun getProxy(): TemperatureMonitorCompat = getInstance()
        @JvmStatic
        fun getInstance() = Holder.getInstance()

        private object Holder {
            private val proxy = ReflectClassNameInstance.Overrides
                .newInstanceByName("com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompatProxy") as ITemperatureMonitorCompat
            private val instance = TemperatureMonitorCompat(proxy)
            fun getInstance() = instance
        }
    }
}

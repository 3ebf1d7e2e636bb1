/*
 * Exposes one process-wide vibrator facade that forwards vibrate to an implementation created by
 * class name on first use.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class LinearMotorVibratorCompat(private val proxy: ILinearMotorVibratorCompat):
    ILinearMotorVibratorCompat by proxy {
    companion object{
        @JvmStatic
        fun getInstance(): LinearMotorVibratorCompat {
            return SingletonHolder.instance
        }
    }
    /**
     * The JVM initializes this holder lazily and once. If the created object is not an
     * ILinearMotorVibratorCompat, the cast throws ClassCastException.
     */
    private object SingletonHolder {
        internal val proxy: ILinearMotorVibratorCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.os.LinearMotorVibratorCompatProxy")
            as ILinearMotorVibratorCompat
        internal val instance = LinearMotorVibratorCompat(proxy)
    }
}

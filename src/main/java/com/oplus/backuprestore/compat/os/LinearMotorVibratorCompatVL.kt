package com.oplus.backuprestore.compat.os

open class LinearMotorVibratorCompatVL: ILinearMotorVibratorCompat {
    companion object {
    }

    // No vibration on this version.
    override fun vibrate() {
    }
}

/*
 * Declares a single parameterless vibrate action for version-specific classes to implement.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface ILinearMotorVibratorCompat: ReflectClassNameInstance {
    fun vibrate()
}

/*
 * Forwards vibrate to the provider-created implementation, unless another is passed in.
 */
package com.oplus.backuprestore.compat.os

import app.compat2.LinearMotorVibratorCompatProvider

class LinearMotorVibratorCompatProxy(
    private val compat: ILinearMotorVibratorCompat = LinearMotorVibratorCompatProvider.create()):
    ILinearMotorVibratorCompat by compat

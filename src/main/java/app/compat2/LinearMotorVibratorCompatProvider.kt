/*
 * Returns a new LinearMotorVibratorCompatVL as the ILinearMotorVibratorCompat implementation on
 * every create call, with no version check.
 */
package app.compat2

import com.oplus.backuprestore.compat.os.ILinearMotorVibratorCompat
import com.oplus.backuprestore.compat.os.LinearMotorVibratorCompatVL

object LinearMotorVibratorCompatProvider {
    @JvmStatic
    fun create(): ILinearMotorVibratorCompat {
        return LinearMotorVibratorCompatVL()
    }
}

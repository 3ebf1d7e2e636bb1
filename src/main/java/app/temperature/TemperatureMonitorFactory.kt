/*
 * Picks TemperatureMonitorCompatV113 when the OS version check passes and
 * TemperatureMonitorCompatVL otherwise, returning either through ITemperatureMonitorCompat.
 */
package app.temperature

import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.temperature.ITemperatureMonitorCompat
import com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompatV113
import com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompatVL

fun createTemperatureMonitor(): ITemperatureMonitorCompat {
    return if (OSVersionCompat.getInstance().isAtLeastTarget()) {
        TemperatureMonitorCompatV113()
    } else {
        TemperatureMonitorCompatVL()
    }
}

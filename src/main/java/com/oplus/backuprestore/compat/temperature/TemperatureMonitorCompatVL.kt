/*
 * Takes the temperature directly from TemperatureReader and does no wrapping or error handling of
 * its own.
 */
package com.oplus.backuprestore.compat.temperature

import app.temperature.TemperatureReader

class TemperatureMonitorCompatVL : ITemperatureMonitorCompat {

    override fun getTemperature(): Float {
        return TemperatureReader.readTemperature()
    }

}

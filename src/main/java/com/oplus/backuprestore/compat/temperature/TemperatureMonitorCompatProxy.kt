/*
 * Forwards getTemperature to whatever createTemperatureMonitor returns by default.
 */
package com.oplus.backuprestore.compat.temperature

import app.temperature.createTemperatureMonitor

class TemperatureMonitorCompatProxy(
    private val compat: ITemperatureMonitorCompat = createTemperatureMonitor()
) : ITemperatureMonitorCompat by compat

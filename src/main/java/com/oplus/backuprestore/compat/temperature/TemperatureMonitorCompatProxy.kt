package com.oplus.backuprestore.compat.temperature

import app.temperature.TemperatureMonitorFactory

/**
 * Picks the concrete monitor through the factory at construction unless a different one is passed
 * in.
 */
class TemperatureMonitorCompatProxy(
    private val compat: ITemperatureMonitorCompat = TemperatureMonitorFactory.createTemperatureMonitor()
) : ITemperatureMonitorCompat by compat

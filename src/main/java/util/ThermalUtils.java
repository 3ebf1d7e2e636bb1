package util;

import app.temperature.TemperatureReader;

/** Whether this device gives a temperature reading the restore can wait on. */
public final class ThermalUtils {

    private ThermalUtils() {
    }

    /** True when the device's thermal zone file can be read. */
    public static boolean isSupported() {
        return TemperatureReader.INSTANCE.getThermalFile().canRead();
    }
}

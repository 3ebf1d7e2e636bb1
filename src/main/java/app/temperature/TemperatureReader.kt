/*
 * Reads a device temperature from a sysfs thermal file chosen by matching the device model name.
 * readTemperature asks getThermalFile for the path, which tests the pattern fields in a fixed
 * order, then parses the file's lines as thousandths of a degree.
 */
package app.temperature

import android.os.Build
import app.log.Logger
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

/**
 * The type Temperature util.
 */
object TemperatureReader {

    /**
     * Get temperature float.
     *
     * @return the float
     */
    fun readTemperature(): Float {
        // The result stays 0.0f when the file is missing, unreadable or empty.
        var temperature = 0.0f
        // getThermalFile runs once per call here, so the model patterns are matched three times,
        // and each call yields the same path on a given device.
        if (getThermalFile().exists() && getThermalFile().canRead()) {
            // A line such as "36500" has characters at or below space trimmed from both ends, then
            // becomes 36.5 after dividing by 1000.
            FileInputStream(getThermalFile()).use { stream ->
                InputStreamReader(stream, StandardCharsets.UTF_8).use { inputStreamReader ->
                    BufferedReader(inputStreamReader).use { bufferedReader ->
                        // The last line read wins
                        while (bufferedReader.readLine()?.let { line ->
                                temperature = line.trim { it <= ' ' }.toFloat() / 1000
                                Logger.v("DeviceTempUtil", "getDeviceTemp temperature = $temperature")
                            } != null
                        ) {
                        }
                    }
                }
            }
        }
        return temperature
    }

    fun getThermalFile(): File {
        // Patterns use find, so they match anywhere in Build.MODEL and are case-sensitive. The
        // first match wins: a model containing both "IN" and "GM" reads skin-therm, and unmatched
        // models fall back to the same thermal_zone68 path as GM.
        return when {
            INModelPattern.matcher(Build.MODEL).find() -> File("/sys/class/thermal/skin-therm/temp")
            ACModelPattern.matcher(Build.MODEL).find() -> File("/sys/class/thermal/skin-therm/temp")
            KBModelPattern.matcher(Build.MODEL).find() -> File("/sys/class/thermal/skin-therm/temp")
            LEModelPattern.matcher(Build.MODEL).find() -> File("/sys/class/thermal/skin-therm/temp")
            GMModelPattern.matcher(Build.MODEL).find() -> File("/sys/class/thermal/thermal_zone68/temp")
            OnePlusA5ModelPattern.matcher(Build.MODEL).find() -> File("/sys/devices/virtual/thermal/thermal_zone5/temp")
            else -> File("/sys/class/thermal/thermal_zone68/temp")
        }
    }

    @JvmField
    val INModelPattern: Pattern = Pattern.compile("IN")
    @JvmField
    val GMModelPattern: Pattern = Pattern.compile("GM")
    @JvmField
    val OnePlusA5ModelPattern: Pattern = Pattern.compile("ONEPLUS A5")
    @JvmField
    val ACModelPattern: Pattern = Pattern.compile("AC")
    @JvmField
    val KBModelPattern: Pattern = Pattern.compile("KB")
    @JvmField
    val LEModelPattern: Pattern = Pattern.compile("LE")
}

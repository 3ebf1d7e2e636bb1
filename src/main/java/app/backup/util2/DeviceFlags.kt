/*
 * Holds device flags computed once, when the object is first used, by comparing fixed lowercased
 * strings, so their values never change while the process runs.
 */
package app.backup.util2

import java.util.Locale

object DeviceFlags {
    private val onePlus = "realme".lowercase(Locale.US) == "oneplus"
    private val oxygenOs = "aosp".lowercase(Locale.US) == "o2os" || "aosp".lowercase(Locale.US) == "h2os"
    private val lightTheme = "pall".lowercase(Locale.US) == "light"

    @JvmStatic
    val isOxygenOs get() = oxygenOs

    @JvmStatic
    val isOnePlus get() = onePlus
}

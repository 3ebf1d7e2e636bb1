package device

import android.os.Build
import app.clone.filter.DebugFlags

object DeviceCapabilityUtils {

    /**
     * A device the clone config lists by model ("special_devices") as one whose Wi-Fi is handled
     * on its own: the hotspot switch is kept for small transfers and 5G-160M is not used.
     */
    @JvmStatic
    fun isSpecialDevice(): Boolean = DebugFlags.inList("special_devices", Build.MODEL)
}

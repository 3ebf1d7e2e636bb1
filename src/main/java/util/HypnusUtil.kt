package util

import android.os.ServiceManager

/**
 * Whether the phone runs the vendor's performance service ("hypnus") that sets its own boost
 * levels; without it the app asks for a boost itself while it scans.
 */
object HypnusUtil {
    private const val SERVICE_NAME = "hypnus"

    @JvmStatic
    fun isHypnusSupported(): Boolean = try {
        ServiceManager.checkService(SERVICE_NAME) != null
    } catch (e: RuntimeException) {
        false
    }
}

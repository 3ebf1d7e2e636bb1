package util

import android.os.ServiceManager

/**
 * Whether the phone runs the vendor's performance service ("hypnus"); only then does the app ask
 * it for a boost while it scans.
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

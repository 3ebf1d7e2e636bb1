package app.thirdkit

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import app.log.Logger

/**
 * Calls the third-party compatibility kit, a system app of the vendor ("com.oplus.thirdkit"),
 * through the content provider it exports. Where the kit is not installed every call gives null.
 */
object ThirdPartyKit {
    private const val TAG = "ThirdPartyKit"
    private const val KIT_PACKAGE = "com.oplus.thirdkit"

    @JvmStatic
    fun callBundle(context: Context, method: String, extras: Bundle?): Bundle? {
        val authority = try {
            context.packageManager.getPackageInfo(KIT_PACKAGE, PackageManager.GET_PROVIDERS)
                .providers?.firstOrNull { it.exported }?.authority?.split(';')?.firstOrNull()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return null
        return try {
            context.contentResolver.call(Uri.parse("content://$authority"), method, null, extras)
        } catch (e: Exception) {
            Logger.w(TAG, "callBundle $method: ${e.message}")
            null
        }
    }
}

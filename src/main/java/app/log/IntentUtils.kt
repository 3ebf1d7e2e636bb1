/*
 * Reads extras from an Intent and checks whether a package has an activity for an action. The two
 * extra readers never throw: any failure is caught, passed to Logger.e under TAG and turned into a
 * fallback value.
 */
package app.log

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable

object IntentUtils {
    private const val TAG = "IntentUtils"

    @JvmStatic
    fun <T : Parcelable> getParcelable(intent: Intent?, param: String?): T? {
        return try {
            // A null intent or key gives null, and any Throwable while unparcelling also yields
            // null.
            if (param == null || intent == null) null else intent.getParcelableExtra(param)
        } catch (e: Throwable) {
            Logger.e(TAG, "getParcelableExtra " + e.message)
            null
        }
    }

    @JvmStatic
    fun getStringExtra(intent: Intent?, param: String?): String? {
        return try {
            // Unlike getParcelable, missing input, a missing extra or an exception all yield an
            // empty string rather than null.
            if (param == null || intent == null) "" else intent.getStringExtra(param) ?: ""
        } catch (e: Throwable) {
            Logger.e(TAG, "getStringExtra " + e.message)
            ""
        }
    }

    @JvmStatic
    fun isActionSupported(context: Context?, action: String?, pkg: String?): Boolean {
        var isResultSupport = false
        if (context != null &&
            action != null &&
            !action.isBlank() &&
            pkg != null &&
            !pkg.isBlank()
        ) {
            val packageManager = context.packageManager
            val intent = Intent(action)
            intent.setPackage(pkg)
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, and a
            // single match in pkg is enough to return true.
            val resolveInfo =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            Logger.d(
                TAG,
                "isActionSupport resolveInfo.size:" + resolveInfo.size
            )
            if (resolveInfo.size > 0) {
                isResultSupport = true
            }
        }
        return isResultSupport
    }
}

package util

import app.backup.util2.VersionUtils

/**
 * The brand of the paired (old) phone, in the encoded form the version exchange carries, so
 * callers compare it with encoded values and never hold the plain name.
 */
object PhoneBrandUtils {

    @JvmStatic
    fun getOldPhoneBrand(): String = VersionUtils.getPairedVersion()?.brand ?: ""
}

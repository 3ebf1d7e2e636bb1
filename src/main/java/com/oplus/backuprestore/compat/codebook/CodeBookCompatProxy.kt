/*
 * Fallback ICodeBookCompat that reports no codebook support: the support check is false, the
 * package and TEE lookups give empty text with the parameter ignored, and the three void methods
 * do nothing. Only getVerifyAction returns a fixed action string.
 */
package com.oplus.backuprestore.compat.codebook

import android.os.Bundle

class CodeBookCompatProxy : ICodeBookCompat {
    override fun isCodeBookSupported(): Boolean {
        return false
    }

    override fun getCodeBookPackage(): String {
        return ""
    }

    override fun getVerifyAction(): String {
        return "oplus.action.CODEBOOK_VERIFY_BR"
    }

    override fun getTeeSecureValue(teeSecureParam: String?): String {
        return ""
    }

    override fun destroy() {}

    override fun handleBundle(bundle: Bundle) {}

    override fun setCodeBookParam(value: String?) {}
}

package com.oplus.backuprestore.common.utils

import app.log.Logger
import java.security.MessageDigest

/**
 * Hides names (package names, app names) before they go into logs or statistics.
 */
object SecureUtils {

    /**
     * The text with all but its first and last characters hidden.
     */
    @JvmStatic
    fun mask(text: String?): String? = Logger.mask(text)

    /**
     * A package name with its middle parts hidden.
     */
    @JvmStatic
    fun maskPkg(pkg: String?): String? = Logger.formatPkg(pkg)

    /**
     * The SHA-256 digest of [text] in hex: the same text always gives the same value, and the text
     * cannot be read back from it.
     */
    @JvmStatic
    fun hashPkg(text: String?): String = digest("SHA-256", text)

    /**
     * A 32-character hex digest (MD5) of the package name.
     */
    @JvmStatic
    fun hashPkgTo32String(pkg: String?): String = digest("MD5", pkg)

    /**
     * The one-way form of [text] sent in statistics instead of the text itself.
     */
    @JvmStatic
    fun encrypt(text: String?): String = hashPkg(text)

    private fun digest(algorithm: String, text: String?): String {
        val bytes = MessageDigest.getInstance(algorithm).digest((text ?: "").toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}

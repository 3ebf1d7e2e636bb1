/*
 * Implements the whitelist interface as no-ops, so adding or removing a package has no effect.
 */
package com.oplus.backuprestore.compat.app

class WhiteListManagerCompatVL : IWhiteListManagerCompat {
    override fun removeFromWhiteList(pkgName: String) {}
    override fun addToWhiteList(pkgName: String, time: Long) {}
}

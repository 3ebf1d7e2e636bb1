/*
 * Forwards whitelist adds and removals unchanged to an implementation that, unless one is passed
 * in, comes from WhiteListManagerCompatFactory.
 */
package com.oplus.backuprestore.compat.app

import compat.WhiteListManagerCompatFactory

class WhiteListManagerCompatProxy(private val compat: IWhiteListManagerCompat = WhiteListManagerCompatFactory.create()) :
    IWhiteListManagerCompat {

    override fun removeFromWhiteList(pkgName: String) = compat.removeFromWhiteList(pkgName)

    override fun addToWhiteList(pkgName: String, time: Long) = compat.addToWhiteList(pkgName, time)
}

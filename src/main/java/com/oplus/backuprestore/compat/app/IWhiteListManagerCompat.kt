/*
 * The contract for adding a package to a whitelist with a flag, and for removing it.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IWhiteListManagerCompat: ReflectClassNameInstance {

    fun removeFromWhiteList(pkgName: String)

    fun addToWhiteList(pkgName: String, coreAppDozeFlag: Long)
}

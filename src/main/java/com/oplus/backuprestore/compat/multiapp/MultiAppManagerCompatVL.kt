/*
 * Base version in which queryMultiAppList always returns null, so getMultiAppList also yields null
 * through the interface default.
 */
package com.oplus.backuprestore.compat.multiapp

/**
 * 双应用基础兼容类
 */
open class MultiAppManagerCompatVL: IMultiAppManagerCompat {

    override fun getMultiAppList(type: Int): List<String>? {
        return super.getMultiAppList(type)
    }

    override fun queryMultiAppList(supportMultiApp: Boolean, type: Int): List<String>? {
        return null
    }
}

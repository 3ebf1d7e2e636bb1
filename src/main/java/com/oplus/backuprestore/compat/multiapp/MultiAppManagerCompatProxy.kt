/*
 * Forwards both queries to an implementation obtained from MultiAppManagerProvider.getManager().
 * The default argument gives the class a no-argument constructor that reflection can call.
 */
package com.oplus.backuprestore.compat.multiapp

import multiapp.MultiAppManagerProvider

class MultiAppManagerCompatProxy(private val compat: IMultiAppManagerCompat = MultiAppManagerProvider.getManager()) : IMultiAppManagerCompat {

    override fun queryMultiAppList(supportMultiApp: Boolean, type: Int): List<String>? {
        return compat.queryMultiAppList(supportMultiApp, type)
    }

    override fun getMultiAppList(type: Int): List<String>? {
        return compat.getMultiAppList(type)
    }
}

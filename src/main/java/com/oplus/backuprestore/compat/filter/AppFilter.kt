/*
 * Exposes one shared AppFilter that passes both filter checks unchanged to an IAppFilter built
 * from the AppFilterProxy class name. The holder object is initialized on the first getInstance
 * call, so the proxy is created at that point.
 */
package com.oplus.backuprestore.compat.filter

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

class AppFilter internal constructor(private val proxy: IAppFilter) : IAppFilter  {

    companion object {
        @JvmStatic
        fun getInstance(): AppFilter = SingletonHolder.instance
    }

    private object SingletonHolder {
        private val proxy :IAppFilter = ReflectClassNameInstance.newInstanceByName<IAppFilter>(
            "com.oplus.backuprestore.compat.filter.AppFilterProxy"
        )

        val instance: AppFilter = AppFilter(proxy)
    }

    override fun isBlacklisted(pkgName: String?): Boolean {
        return proxy.isBlacklisted(pkgName)
    }

    override fun shouldFilter(pkgName: String?, source: String): Boolean {
        return proxy.shouldFilter(pkgName, source)
    }

}

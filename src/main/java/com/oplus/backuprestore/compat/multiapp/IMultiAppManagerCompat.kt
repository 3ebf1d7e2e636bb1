/*
 * Declares how apps in the dual-app space are listed. The default getMultiAppList works out
 * supportMultiApp and hands the work to queryMultiAppList, so implementers only need to supply the
 * query.
 */
package com.oplus.backuprestore.compat.multiapp

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

/**
 * 双开管理
 */
interface IMultiAppManagerCompat : ReflectClassNameInstance {

    /**
     * 侦测双开空间内的应用列表
     */
    fun queryMultiAppList(supportMultiApp: Boolean, type: Int): List<String>?

    /**
     * 获取双开空间内的应用列表
     */
    fun getMultiAppList(type: Int = 0): List<String>? {
        // Dual-app support is taken as true exactly when the tablet layout is not allowed.
        val supportMultiApp = !DeviceUtilCompat.instance.isTabletLayoutAllowed()
        return queryMultiAppList(supportMultiApp, type)
    }
}

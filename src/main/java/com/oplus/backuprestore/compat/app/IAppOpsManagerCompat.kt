/*
 * The app-op contract shared by the facade, proxy and version classes.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

interface IAppOpsManagerCompat : ReflectClassNameInstance {
    fun checkOp2(op: String, uid: Int, pkgName: String): Int

    fun setMode(isDefault: Boolean, code: Int, uid: Int, pkgName: String, mode: Int)

    fun setModeIfSupported(code: Int, uid: Int, pkgName: String, mode: Int) {
        // Example: when the tablet layout is allowed this calls setMode(false, …), which
        // AppOpsManagerCompatVL skips; otherwise setMode(true, …) writes the mode.
        val isSupportTabletIn = DeviceUtilCompat.getInstance().isTabletLayoutAllowed()
        setMode(!isSupportTabletIn, code, uid, pkgName, mode)
    }
}

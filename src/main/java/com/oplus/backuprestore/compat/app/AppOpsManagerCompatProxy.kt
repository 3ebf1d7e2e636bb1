/*
 * Forwards every app-op call unchanged to the implementation from
 * AppOpsManagerCompatFactory.create(), or to one passed in. Because of that default, Kotlin also
 * emits a no-argument constructor.
 */
package com.oplus.backuprestore.compat.app

import compat.AppOpsManagerCompatFactory

class AppOpsManagerCompatProxy(private val mCompat: IAppOpsManagerCompat = AppOpsManagerCompatFactory.create()) : IAppOpsManagerCompat {

    override fun checkOp2(op: String, uid: Int, pkgName: String): Int {
        return mCompat.checkOp2(op, uid, pkgName)
    }

    override fun setMode(isDefault: Boolean, code: Int, uid: Int, pkgName: String, mode: Int) {
        mCompat.setMode(isDefault, code, uid, pkgName, mode)
    }

    override fun setModeIfSupported(code: Int, uid: Int, pkgName: String, mode: Int) {
        mCompat.setModeIfSupported(code, uid, pkgName, mode)
    }
}

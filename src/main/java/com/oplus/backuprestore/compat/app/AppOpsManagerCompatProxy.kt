package com.oplus.backuprestore.compat.app

import compat.AppOpsManagerCompatFactory

/**
 * Version choice is left to AppOpsManagerCompatFactory when no delegate is given.
 */
class AppOpsManagerCompatProxy(private val mCompat: IAppOpsManagerCompat = AppOpsManagerCompatFactory.create()) : IAppOpsManagerCompat {

    override fun checkOp2(op: String, uid: Int, pkgName: String): Int {
        return mCompat.checkOp2(op, uid, pkgName)
    }

    override fun setMode(isDefault: Boolean, uid: Int, mode: Int, pkgName: String, code: Int) {
        mCompat.setMode(isDefault, uid, mode, pkgName, code)
    }

    override fun setModeIfSupported(uid: Int, mode: Int, pkgName: String, code: Int) {
        mCompat.setModeIfSupported(uid, mode, pkgName, code)
    }
}

/*
 * A shared facade that forwards app-op checks and mode changes to one IAppOpsManagerCompat. That
 * implementation is built once by ReflectClassNameInstance.newInstanceByName from the
 * AppOpsManagerCompatProxy class name. getProxy and getInstance return the same object.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class AppOpsManagerCompat(private val mCompat: IAppOpsManagerCompat) : IAppOpsManagerCompat {

    companion object {
        /** The facade itself, reached by callers as getProxy(). */
        @JvmStatic fun getProxy(): AppOpsManagerCompat = getInstance()

        @JvmStatic
        fun getInstance(): AppOpsManagerCompat {
            return SingletonHolder.getInstance()
        }

        /**
         * Built on the first getInstance or getProxy call, when Kotlin initializes this object.
         */
        private object SingletonHolder {
            private val sCompat: IAppOpsManagerCompat = ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.app.AppOpsManagerCompatProxy") as IAppOpsManagerCompat
            private val sInstance = AppOpsManagerCompat(sCompat)
            fun getInstance(): AppOpsManagerCompat {
                return sInstance
            }
        }
    }

    override fun checkOp2(op: String, uid: Int, pkgName: String): Int {
        return mCompat.checkOp2(op, uid, pkgName)
    }

    override fun setMode(isDefault: Boolean, code: Int, uid: Int, pkgName: String, mode: Int) {
        mCompat.setMode(isDefault, code, uid, pkgName, mode)
    }

    /**
     * Forwarded as is, so the held implementation decides how the tablet-layout check maps to
     * setMode.
     */
    override fun setModeIfSupported(code: Int, uid: Int, pkgName: String, mode: Int) {
        mCompat.setModeIfSupported(code, uid, pkgName, mode)
    }
}

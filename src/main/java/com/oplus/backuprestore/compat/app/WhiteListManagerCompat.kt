/*
 * A shared facade that forwards whitelist additions and removals to one IWhiteListManagerCompat.
 * That implementation is created once by ReflectClassNameInstance.newInstanceByName from the
 * WhiteListManagerCompatProxy class name and cast to the interface.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class WhiteListManagerCompat(private val mCompat:  IWhiteListManagerCompat) : IWhiteListManagerCompat {

    companion object {

        @JvmStatic
        fun getInstance(): WhiteListManagerCompat {
            return SingletonHolder.getInstance()
        }

        /**
         * Initialized on the first getInstance call; a failure while creating the implementation
         * surfaces from that call.
         */
        private object SingletonHolder {
            private val sCompat: IWhiteListManagerCompat = ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.app.WhiteListManagerCompatProxy") as IWhiteListManagerCompat
            private val sInstance = WhiteListManagerCompat(sCompat)
            fun getInstance(): WhiteListManagerCompat {
                return sInstance
            }
        }
    }
    override fun removeFromWhiteList(pkgName: String) {
        mCompat.removeFromWhiteList(pkgName)
    }

    override fun addToWhiteList(pkgName: String, coreAppDozeFlag: Long) {
        mCompat.addToWhiteList(pkgName, coreAppDozeFlag)
    }
}

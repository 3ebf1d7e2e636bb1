/*
 * Exposes per-user lock-screen queries (password quality, pattern enabled, password enabled)
 * through one shared instance that passes each call unchanged to a proxy created from a class
 * name. Holder builds the proxy and the wrapper once, on first access, and every later getInstance
 * call returns that same wrapper.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class LockPatternUtilsCompat constructor(
    private val proxy: ILockPatternUtilsCompat
) : ILockPatternUtilsCompat {
    override fun getPasswordQuality(userHandler: Int): Int {
        return proxy.getPasswordQuality(userHandler)
    }

    override fun isPatternEnabled(userId: Int): Boolean {
        return proxy.isPatternEnabled(userId)
    }

    override fun isPasswordEnabled(userId: Int): Boolean {
        return proxy.isPasswordEnabled(userId)
    }

    internal object Holder {
        /**
         * Fails on first access if the named class does not implement ILockPatternUtilsCompat.
         */
        private val proxyInstance: ILockPatternUtilsCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.internal.widget.LockPatternUtilsCompatProxy"
        ) as ILockPatternUtilsCompat
        private val compatInstance = LockPatternUtilsCompat(proxyInstance)
        fun getInstance(): LockPatternUtilsCompat {
            return compatInstance
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): LockPatternUtilsCompat {
            return Holder.getInstance()
        }
    }
}

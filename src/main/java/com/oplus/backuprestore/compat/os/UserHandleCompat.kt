/*
 * Gives shared access to user handle and user id lookups. The companion lazily builds one instance
 * around an IUserHandleCompat created from a class name. Each method forwards to that object and
 * lets LocalUnSupportedApiVersionException from it propagate to the caller.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

/**
 * [UserHandle] compat class
 *
 *
 */
class UserHandleCompat(private val proxy: IUserHandleCompat) : IUserHandleCompat {
    /**
     * Inside these methods, proxy is the constructor's wrapped implementation. It takes precedence
     * over the companion property of the same name, which returns this facade.
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserHandle(handler: Int): UserHandle {
        return proxy.getUserHandle(handler)
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getIdentifier(): Int {
        return proxy.getIdentifier()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserId(userHandle: UserHandle): Int {
        return proxy.getUserId(userHandle)
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getMyUserId(): Int {
        return proxy.getMyUserId()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUserHandle(): UserHandle {
        return proxy.getCurrentUserHandle()
    }

    companion object {
        /**
         * Renamed for the JVM because a default getInstance getter would clash with the function
         * below.
         */
        @get:JvmName("instanceValue")
        val instance: UserHandleCompat get() = getInstance()
        /** The facade itself, reached by callers as proxy. */
        @get:JvmName("proxyValue")
        val proxy: UserHandleCompat get() = getInstance()
        @JvmStatic
        fun getInstance(): UserHandleCompat {
            return SingletonHolder.instance
        }

        object SingletonHolder {
            private val proxy: IUserHandleCompat = ReflectClassNameInstance.Loader.newInstance(
                "com.oplus.backuprestore.compat.os.UserHandleCompatProxy") as IUserHandleCompat

            val instance: UserHandleCompat = UserHandleCompat(proxy)
        }
    }
}

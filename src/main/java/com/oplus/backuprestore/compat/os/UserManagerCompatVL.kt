/*
 * Looks up user info through UserManager by reflection and wraps any non-null result, so lookup
 * failures reach callers as null rather than as exceptions.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import android.os.UserManager
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import app.log.Logger
import log.invokeMethod
import app.telmelor.UserInfoWrapper
import app.telmelor.UserInfoWrapperProxy

class UserManagerCompatVL : IUserManagerCompat {

    private val context: Context = SdkCompatO2OSApplication.appContext
    private val userManager: UserManager = context.getSystemService(Context.USER_SERVICE) as UserManager
    override fun getUserInfo(userId: Int, userHandle: Int): UserInfoWrapper? {
        return try {
            // The reflective getUserInfo(int) call receives userHandle as its only argument, and a
            // non-null raw result is wrapped in UserInfoWrapperProxy.
            val userInfo: Any? = invokeMethod(userManager, UserManager::class.java,
                "getUserInfo",
                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), arrayOf<Any>(userHandle)
            )
            if (userInfo != null)
                UserInfoWrapperProxy(userInfo)
            else
                null
        } catch (e: Exception) {
            Logger.w(TAG, "getUserInfo exception:$e")
            null
        }
    }

    companion object {
        private const val TAG = "UserManagerCompatVL"
    }
}

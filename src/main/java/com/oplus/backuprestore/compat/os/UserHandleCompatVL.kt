/*
 * Reaches members of android.os.UserHandle through reflection to build handles and read user ids.
 * Each method checks that the reflected result has the expected type. When it does not, or when
 * reflection throws, the method ends in LocalUnSupportedApiVersionException, so callers never get
 * a null or default value.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import app.log.ReflectUtils2
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

/**
 * [IUserHandleCompat] compat class
 *
 */
class UserHandleCompatVL : IUserHandleCompat {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserHandle(handler: Int): UserHandle {
        try {
            // Calls the UserHandle(int) constructor, and Int::class.java is the primitive int
            // class needed to match it. For example, handler 0 yields a handle whose identifier is
            // 0.
            val objResult = ReflectUtils2.invokeConstructorWithParams(
                "android.os.UserHandle", arrayOf(Int::class.java), arrayOf(handler)
            )
            val userHandle = objResult as? UserHandle
            if(null == userHandle) {
                // This is thrown inside the try, so whether or not the catch below rewraps it, the
                // caller sees LocalUnSupportedApiVersionException.
                throw LocalUnSupportedApiVersionException()
            }
            return userHandle
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getIdentifier(): Int {
        try {
            // Reads the static USER_CURRENT field, not any handle's own identifier; the null
            // receiver marks a static read.
            val objUserCurrent = ReflectUtils2.getField(null, "android.os.UserHandle", "USER_CURRENT")
            val userCurrent = objUserCurrent as? Int
            if(null == userCurrent) {
                throw LocalUnSupportedApiVersionException()
            }
            return userCurrent
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserId(userHandle: UserHandle): Int {
        try {
            // Calls getIdentifier on the given handle, so the id comes from that handle rather
            // than from the calling process.
            val objResult = ReflectUtils2.invokeMethodWithNoParams(userHandle, "android.os.UserHandle",
                "getIdentifier")

            val userId = objResult as? Int
            if(null == userId) {
                throw LocalUnSupportedApiVersionException()
            }
            return userId
        } catch (e: java.lang.Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getMyUserId(): Int {
        try {
            // A static myUserId call with a null receiver, giving the id of the user the calling
            // process runs as.
            val objResult = ReflectUtils2.invokeMethodWithNoParams(null, "android.os.UserHandle", "myUserId")
            val myUserId = objResult as? Int
            if(null == myUserId) {
                throw LocalUnSupportedApiVersionException()
            }
            return myUserId
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUserHandle(): UserHandle {
        try {
            // Reads the static CURRENT handle; a missing field and a value of another type both
            // end in the same exception.
            val objResult = ReflectUtils2.getField(null, "android.os.UserHandle", "CURRENT")
            val currentUserHandle = objResult as? UserHandle
            if(null == currentUserHandle) {
                throw LocalUnSupportedApiVersionException()
            }
            return currentUserHandle
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}

/*
 * Reads a UserHandle from an untyped user info object by calling its getUserHandle method
 * reflectively through ReflectUtils2. Any exception is logged as a warning and turned into null.
 */
package app.telmelor

import android.os.UserHandle
import app.log.Logger
import app.log.ReflectUtils2

class UserInfoWrapperVL(private val userInfoObject: Any) : UserInfoWrapper() {

    /**
     * 通过反射获取用户的用户句柄。
     *
     * @return 用户对应的UserHandle；获取失败时返回null。
     */
    override fun getUserHandle(): UserHandle? {
        return try {
            // A null result fails this non-null cast and throws, so it also ends in the catch and
            // returns null.
            ReflectUtils2.invokeMethodWithNoParams(
                userInfoObject,
                ANDROID_CONTENT_PM_USER_INFO,
                GET_USER_HANDLE
            ) as UserHandle
        } catch (e: Exception) {
            Logger.w(TAG, "getUserHandle exception:$e")
            null
        }
    }

    companion object {
        private const val TAG = "UserInfoOSWrapperVL"

        // Constants for reflection
        private const val ANDROID_CONTENT_PM_USER_INFO = "android.content.pm.UserInfo"
        private const val GET_USER_HANDLE = "getUserHandle"
    }

}

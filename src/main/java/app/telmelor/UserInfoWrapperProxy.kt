/*
 * Forwards getUserHandle to a UserInfoWrapperVL built from the same user info object.
 */
package app.telmelor

import android.os.UserHandle

open class UserInfoWrapperProxy(private val userInfoObject: Any): UserInfoWrapper() {

    private var delegate: UserInfoWrapper = UserInfoWrapperVL(userInfoObject)

    override fun getUserHandle(): UserHandle? {
        return delegate.getUserHandle()
    }

}

/*
 * Declares a lookup of user information by user id and handle, returning a nullable wrapper.
 */
package com.oplus.backuprestore.compat.os

import app.telmelor.UserInfoWrapper
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IUserManagerCompat: ReflectClassNameInstance {
    fun getUserInfo(userId: Int, userHandle: Int): UserInfoWrapper?
}

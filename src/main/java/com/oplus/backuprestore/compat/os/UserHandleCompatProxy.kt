/*
 * Forwards each user handle call unchanged to an IUserHandleCompat, which defaults to the one from
 * UserHandleCompatProvider so the class can be built with no arguments. It adds no handling, so
 * LocalUnSupportedApiVersionException and any other exception from the wrapped object reach the
 * caller.
 */
package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import app.compat2.UserHandleCompatProvider

/**
 * [IUserHandleCompat]compat proxy class
 *
 */
class UserHandleCompatProxy(
private val compat: IUserHandleCompat = UserHandleCompatProvider.create()
) : IUserHandleCompat {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserHandle(handler: Int): UserHandle {
        return compat.getUserHandle(handler)
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getIdentifier(): Int {
        return compat.getIdentifier()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getUserId(userHandle: UserHandle): Int {
        return compat.getUserId(userHandle)
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getMyUserId(): Int {
        return compat.getMyUserId()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getCurrentUserHandle(): UserHandle {
        return compat.getCurrentUserHandle()
    }
}

package com.oplus.backuprestore.compat.os

import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

/**
 * Every member may throw LocalUnSupportedApiVersionException when the running API level does not
 * provide the call.
 */
interface IUserHandleCompat: ReflectClassNameInstance {
    /**
     * @param handler the handle id wrapped with userHandle object
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getUserHandle(handler: Int): UserHandle
    /**
     * get current user id
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getIdentifier(): Int

    /**
     * @param userHandle UserHandle
     * @return handle id
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getUserId(userHandle: UserHandle): Int

    /**
     * @return handle id
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getMyUserId(): Int

    /**
     * @return current user Handle
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getCurrentUserHandle(): UserHandle
}

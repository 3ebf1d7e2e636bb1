/*
 * Starts an activity as a given user by forwarding to an IContextCompat made from a class name
 * through ReflectClassNameInstance. The one shared instance is built when SingletonHolder is first
 * touched, which is the first getInstance call.
 */
package com.oplus.backuprestore.compat.content

import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class ContextCompat(private val proxy: IContextCompat): IContextCompat{
    override fun startActivityAsUser(intent: Intent, option: Bundle, userHandle: UserHandle) =
        proxy.startActivityAsUser(intent, option, userHandle)

    companion object {
        @JvmStatic
        fun getInstance() = SingletonHolder.instance
    }

    private object SingletonHolder {
        /**
         * The proxy is created once, and the instance wraps it.
         */
        val proxy: IContextCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.content.ContextCompatProxy")
        val instance = ContextCompat(proxy)
    }
}

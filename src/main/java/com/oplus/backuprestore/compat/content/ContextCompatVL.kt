/*
 * Starts an activity as another user by calling Context.startActivityAsUser through reflection on
 * the application context. Failures never reach the caller.
 */
package com.oplus.backuprestore.compat.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import app.log.Logger
import app.log.ReflectUtils2
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

open class ContextCompatVL: IContextCompat {
    private val context = SdkCompatO2OSApplication.appContext

    companion object {
        private const val TAG = "ContextCompatVL"
    }

    override fun startActivityAsUser(intent: Intent, option: Bundle, userHandle: UserHandle) {
        // The method name, its three parameter types and the arguments go to
        // ReflectUtils2.invokeMethod on the app context. Any exception is logged as a warning and
        // swallowed, so a failed start returns normally.
        try {
            ReflectUtils2.invokeMethod(context, Context::class.java, "startActivityAsUser", arrayOf(Intent::class.java, Bundle::class.java, UserHandle::class.java), arrayOf(intent, option, userHandle))
        } catch (e: Exception) {
            Logger.w(TAG, "startActivityAsUser exception:$e")
        }
    }

}

/*
 * Stores the Context given to attachContext in a static lateinit field. The three static getters
 * all return that field, and they throw UninitializedPropertyAccessException if read before
 * attachContext has run.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import com.oplus.backuprestore.common.base.IApplication
import app.log.Logger

class OSBaseApplication : IApplication {

    override fun attachContext(context: Context) {
        appContext = context
        Logger.d(TAG, "onCreate:$context")
    }

    companion object{
        private const val TAG = "OSBaseApplication"
        /**
         * The renamed getter avoids a JVM signature clash with the explicit getAppContext() below.
         */
        @get:JvmName("appContextValue")
        lateinit var appContext: Context
        @JvmStatic fun getAppContext(): Context = appContext
        @JvmStatic fun getApplicationContext(): Context = appContext
        @JvmStatic fun getInstance(): Context = appContext
    }
}

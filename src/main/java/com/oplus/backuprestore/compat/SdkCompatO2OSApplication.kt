/*
 * Stores and logs the Context given to attachContext. OSCompatBaseProxy reads this field when it
 * is constructed, so attachContext must run before that proxy is created.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import com.oplus.backuprestore.common.base.IApplication
import app.log.Logger

class SdkCompatO2OSApplication: IApplication {

    override fun attachContext(context: Context) {
        appContext = context
        Logger.d(TAG, "onCreate:$context")
    }

    companion object{
        private const val TAG = "SdkCompatO2OSApplication"
        /**
         * The renamed getter avoids a JVM signature clash with the explicit getAppContext() below.
         */
        @get:JvmName("appContextValue")
        lateinit var appContext: Context
        @JvmStatic fun getAppContext(): Context = appContext
        @JvmStatic fun getContext(): Context = appContext
        @JvmStatic fun getInstance(): Context = appContext
    }
}

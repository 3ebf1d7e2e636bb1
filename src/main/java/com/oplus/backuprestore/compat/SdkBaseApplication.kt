/*
 * Keeps the Context given to attachContext for later static reads; getContext throws
 * UninitializedPropertyAccessException if it is called before then.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import com.oplus.backuprestore.common.base.IApplication

class SdkBaseApplication : IApplication {

    override fun attachContext(context: Context) {
        appContext = context
    }

    companion object{
        lateinit var appContext: Context
        @JvmStatic fun getContext(): Context = appContext
    }
}

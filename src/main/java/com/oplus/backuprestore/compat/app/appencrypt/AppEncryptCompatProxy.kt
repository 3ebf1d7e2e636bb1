/*
 * Forwards both calls to the implementation returned by createAppEncryptCompat unless another is
 * passed in; AppEncryptCompat loads this class by its name.
 */
package com.oplus.backuprestore.compat.app.appencrypt

import android.content.Context
import backuprestore.appencrypt.createAppEncryptCompat

class AppEncryptCompatProxy(private val compat: IAppEncryptCompat = createAppEncryptCompat()) :
    IAppEncryptCompat {
    override fun initialize(context: Context) {
        return compat.initialize(context)
    }

    override fun getEncryptedApps(): MutableList<String>? {
        return compat.getEncryptedApps()
    }
}

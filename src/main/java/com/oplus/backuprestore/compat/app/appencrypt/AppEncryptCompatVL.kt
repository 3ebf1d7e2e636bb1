/*
 * Fallback implementation: initialization does nothing and getEncryptedApps returns null rather
 * than an empty list.
 */
package com.oplus.backuprestore.compat.app.appencrypt

import android.content.Context

open class AppEncryptCompatVL : IAppEncryptCompat {
    override fun initialize(context: Context) {
    }

    override fun getEncryptedApps(): MutableList<String>? {
        return null
    }
}

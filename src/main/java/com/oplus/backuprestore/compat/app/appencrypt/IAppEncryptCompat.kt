/*
 * Contract for reading encrypted package names; the result may be null, which the fallback
 * implementation returns.
 */
package com.oplus.backuprestore.compat.app.appencrypt

import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IAppEncryptCompat : ReflectClassNameInstance {
    fun initialize(context: Context)

    fun getEncryptedApps(): MutableList<String>?
}

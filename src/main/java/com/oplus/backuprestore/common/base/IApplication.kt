/*
 * Adds a Context hook to types created by class name.
 */
package com.oplus.backuprestore.common.base

import android.content.Context

interface IApplication : ReflectClassNameInstance {
    fun attachContext(context: Context)
}

/*
 * Declares a by-name lookup of a system service binder whose result is nullable.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IServiceManagerCompat: ReflectClassNameInstance {
    fun getService(serviceName: String): IBinder?
}

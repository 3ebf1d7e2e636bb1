/*
 * Contract for OS-specific backup and restore behaviour. OSCompatBase forwards every call to an
 * implementation that it creates by class name through ReflectClassNameInstance.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import android.content.IntentFilter
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IOSCompatBase : ReflectClassNameInstance {
    fun getSafePermission(): String
    fun isRestoreProfileSupported(): Boolean
    fun isTypeSupported(type: String, isAsNewDevice: Boolean): Boolean
    fun addFilterActions(filter: IntentFilter)
    fun grantAppOps(context: Context)
    fun isWifiApAction(action: String): Boolean
    fun isOldLauncherSupported(): Boolean
}

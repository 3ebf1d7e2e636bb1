/*
 * Contract for writing the changeover status and for reading or writing the Wi-Fi auto-switch
 * setting.
 */
package com.oplus.backuprestore.compat.status

import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IStatusManagerCompat : ReflectClassNameInstance {

    fun setChangeoverStatus(status: String)

    fun setWifiAutoSwitch(value: Int)

    fun getWifiAutoSwitch(context: Context): Int
}

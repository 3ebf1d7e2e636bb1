package com.oplus.backuprestore.compat.ui

import android.app.Activity
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * UI兼容接口
 */
interface IUICompat : ReflectClassNameInstance {
    /**
     * 设置ignoreHotSpotAnimation
     * @param activity 需要操作的Activity
     */
    fun setIgnoreHotSpotAnimation(activity: Activity?)

    /**
     * Gives the navigation bar the activity's background colour
     * @param activity 需要操作的Activity
     */
    fun adaptNavigationBar(activity: Activity?)
}

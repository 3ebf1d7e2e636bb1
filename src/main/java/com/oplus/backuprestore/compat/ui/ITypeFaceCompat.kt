package com.oplus.backuprestore.compat.ui

import android.graphics.Typeface
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * @Description:Typeface兼容类接口
 */
interface ITypeFaceCompat : ReflectClassNameInstance {
    /**
     * 获取系统字体
     */
    fun getSystemTypeface(): Typeface?
    /**
     * 获取自定义字体
     */
    fun getCustomTypeface(): Typeface?
}

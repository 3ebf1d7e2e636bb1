package com.oplus.backuprestore.compat.telephony

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *  手机相关
 */
interface ITelephonyManagerCompat : ReflectClassNameInstance {
    /**
     * 移动数据是否开启
     */
    fun isDataEnabled2(): Boolean

    /**
     * 设置是否开启移动数据
     */
    fun setDataEnabled2(enable: Boolean)
}

package com.oplus.backuprestore.compat.pathconvert

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 作用：路径兼容转换接口
 */
interface IPathConvertCompat: ReflectClassNameInstance {
    /**
     * 作用：转换: 将旧的路径转为适配的方式.
     * @param - 旧路径
     * @return 返回一个新的路径
     */
    fun convertPath(oldPath: String): String
}

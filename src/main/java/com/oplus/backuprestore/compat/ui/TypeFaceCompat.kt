/*
 * Shares one Typeface facade whose methods forward to an implementation built by reflection from a
 * class name. The private Holder builds it once, on the first getInstance call.
 */
package com.oplus.backuprestore.compat.ui

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * @Description: Typeface适配类
 */
class TypeFaceCompat(private val proxy: ITypeFaceCompat) :
    ITypeFaceCompat by proxy {
    companion object {
        @JvmStatic
        fun getInstance() = Holder.getInstance()

        private object Holder {
            private val proxy = ReflectClassNameInstance.Overrides
                .newInstanceByName("com.oplus.backuprestore.compat.ui.TypeFaceCompatProxy") as ITypeFaceCompat
            private val instance = TypeFaceCompat(proxy)
            fun getInstance() = instance
        }
    }
}

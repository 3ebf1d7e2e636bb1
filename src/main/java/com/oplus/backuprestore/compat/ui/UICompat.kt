/*
 * Holds one shared UI facade that forwards both calls to an implementation created by reflection
 * from a class name. It is built lazily, the first time getInstance runs.
 */
package com.oplus.backuprestore.compat.ui

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * UI兼容类
 */
class UICompat(
    private val proxy: IUICompat
) : IUICompat by proxy {
    companion object {
        @JvmStatic
        fun getInstance() = Holder.getInstance()

        private object Holder {
            private val proxy = ReflectClassNameInstance.Overrides
                .newInstanceByName("com.oplus.backuprestore.compat.ui.UICompatProxy") as IUICompat
            private val instance = UICompat(proxy)
            fun getInstance() = instance
        }
    }

}

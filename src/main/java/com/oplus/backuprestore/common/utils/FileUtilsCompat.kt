package com.oplus.backuprestore.common.utils

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class FileUtilsCompat(private val proxy: IFileUtilsCompat) : IFileUtilsCompat by proxy {

    companion object {
        /** Reached both as `instance` and as `getInstance()`. */
        @get:JvmName("instanceValue")
        val instance: FileUtilsCompat by lazy {
            FileUtilsCompat(
                ReflectClassNameInstance.newInstanceByName(
                    "com.oplus.backuprestore.compat.os.FileUtilsCompatProxy"
                ) as IFileUtilsCompat
            )
        }

        @JvmStatic
        fun getInstance(): FileUtilsCompat = instance
    }
}

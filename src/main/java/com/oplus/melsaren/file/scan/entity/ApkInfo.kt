/*
 * Holds one app's identity, version and sizes. The combined size counts only the data and external
 * data directories.
 */
package com.oplus.melsaren.file.scan.entity

import kotlin.jvm.JvmField

/**
 * 应用信息model
 */
data class ApkInfo(
    @JvmField
    val packageName: String,    // 包名
    @JvmField
    val codeSize: Long,     // code大小
    @JvmField
    var dataDataSize: Long,     // data目录大小
    @JvmField
    var androidDataSize: Long,  // SD卡大小
    @JvmField
    val label: String,            //包显示名
    @JvmField
    var versionCode: Long,           // 版本号
    @JvmField
    var versionName: String           // 版本名
) {
    // 应用大小
    val allDataSize: Long
        get() {
            // The code size is left out of this total.
            return dataDataSize + androidDataSize
        }
}

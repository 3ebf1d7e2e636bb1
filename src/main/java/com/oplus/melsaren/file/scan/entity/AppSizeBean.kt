/*
 * Adds up one app's storage sizes for one user across three areas, together with its APK size and
 * version code. Gson serializes only the @Expose fields. Identity is the package name plus the
 * user ID: equals and hashCode ignore sizes and version, and key gives the same pair as a string.
 * resetSize zeroes the three area totals but keeps apkSize and versionCode.
 */
package com.oplus.melsaren.file.scan.entity

import com.google.gson.annotations.Expose

/**
 * 记录所有应用总大小，1:data; 2:android/data; 3:extenddata
 */
data class AppSizeBean(@field:Expose val packageName: String?, @field:Expose val userId: Int = 0) {

    /**
     * 是否为主应用
     */
    val isMainApp: Boolean
    /**
     * 获取key，包名_userId(eg com.aa.bb_0),用于HashMap存储
     */
    val key: String

    /**
     * 获取版本号
     */
    @Expose
    var versionCode: Long = 0

    /**
     * 获取apk大小
     */
    @Expose
    var apkSize: Long = 0


    /**
     * Synchronized so that several threads adding to the same instance don't lose updates to the
     * running total. The two add methods below are synchronized in the same way.
     */
    @Synchronized
    fun addAndroidDataSize(androidDataSize: Long) {
        this.androidDataSize += androidDataSize
    }

    @Synchronized
    fun addDataDataSize(dataDataSize: Long) {
        this.dataDataSize += dataDataSize
    }

    @Synchronized
    fun addExtendFolderSize(extendFolderSize: Long) {
        sdcardExtendDataSize += extendFolderSize
    }

    fun resetSize() {
        androidDataSize = 0L
        dataDataSize = 0L
        sdcardExtendDataSize = 0L
    }


    /**
     * 获取应用Android/data目录大小
     *
     * @return long
     */
    @Expose
    var androidDataSize: Long = 0

    /**
     * 获取应用data目录大小
     *
     * @return long
     */
    @Expose
    var dataDataSize: Long = 0

    /**
     * Extended-folder total. It grows through addExtendFolderSize and is zeroed by resetSize.
     */
    @Expose
    var sdcardExtendDataSize: Long = 0

    /**
     * Sets versionCode after the primary constructor and init block have already computed key and
     * isMainApp.
     */
    constructor(packageName: String?, versionCode: Long, userId: Int) : this(packageName, userId) {
        this.versionCode = versionCode
    }

    init {
        // For example, com.aa.bb with userId 0 gives the key com.aa.bb_0 and isMainApp true. A
        // null package name gives null_0.
        key = packageName + "_" + userId
        isMainApp = userId == 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppSizeBean) return false

        if (packageName != other.packageName) return false
        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        // Consistent with equals: a null package name hashes as 0, and userId is then mixed in
        // with a multiplier of 31.
        var result: Int = packageName?.hashCode() ?: 0
        result = 31 * result + userId
        return result
    }

    override fun toString(): String {
        return "AppSizeBean(packageName=$packageName, userId=$userId, versionCode=$versionCode, apkSize=$apkSize, dataDataSize=$dataDataSize, androidDataSize=$androidDataSize, sdcardExtendDataSize=$sdcardExtendDataSize)"
    }


}

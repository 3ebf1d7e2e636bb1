/*
 * Wraps an AppSizeBean as a Gson-serializable record of one app. The record holds the package,
 * user, sizes, timings, stage flags and failed paths, and @SerializedName gives each field a short
 * JSON key. Byte sizes become whole megabytes of 1,000,000 bytes, both when copied from the bean
 * and whenever a size is assigned later. Equality rests only on the bean: equals and hashCode use
 * appSizeBean alone, and key is fixed when the object is built.
 */
package com.oplus.melsaren.utils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.oplus.melsaren.file.scan.entity.AppSizeBean

data class UploadAppDetail(val appSizeBean: AppSizeBean) {

    @Expose
    @SerializedName("pkg")
    var packageName: String? = appSizeBean.packageName

    @Expose
    @SerializedName("user")
    var userId: Int = appSizeBean.userId

    @Expose
    @SerializedName("v")
    var versionName: String? = ""

    /*
     * apkSize, in m byte
     */
    @Expose
    @SerializedName("apkS")
    var apkSize: Long = (appSizeBean.apkSize / (1000f * 1000f)).toLong()
        set(value) {
            // The setter divides whatever it receives, so assign raw bytes: 2,500,000 becomes 2.5
            // and is truncated to 2, while assigning an already converted 2 stores 0.
            field = (value / (1000f * 1000f)).toLong()
        }

    /*
     * dataDataSize, in m byte
     */
    @Expose
    @SerializedName("dD")
    var dataDataSize: Long = (appSizeBean.dataDataSize / (1000f * 1000f)).toLong()
        set(value) {
            field = (value / (1000f * 1000f)).toLong()
        }

    /*
     * androidDataSize, in m byte
     */
    @Expose
    @SerializedName("aD")
    var androidDataSize: Long = (appSizeBean.androidDataSize / (1000f * 1000f)).toLong()
        set(value) {
            field = (value / (1000f * 1000f)).toLong()
        }

    /*
     * sdcardExtendDataSize, in m byte
     */
    @Expose
    @SerializedName("sEx")
    var sdcardExtendDataSize: Long = (appSizeBean.sdcardExtendDataSize / (1000f * 1000f)).toLong()
        set(value) {
            field = (value / (1000f * 1000f)).toLong()
        }

    @Expose
    @SerializedName("iTc")
    var installTimeCostSec: Int = 0

    @Expose
    @SerializedName("rDTc")
    var restoreDataCostTime: Int = 0

    /*
     * Per-stage flags, one character each
     */
    @Expose
    var stage: StringBuilder = StringBuilder("0000")

    @Expose
    @SerializedName("failPaths")
    var failSetPermPaths: List<String>? = null

    /**
     * Built once from the initial packageName and userId, for example "com.a.b_0". Later changes
     * to either field do not update it, and a null name gives "null_0".
     */
    val key: String = "${packageName}_$userId"

    override fun toString(): String {
        return "UploadAppDetail(packageName=$packageName, " +
            "userId=$userId, versionName=$versionName, apkSize=$apkSize, " +
            "dataDataSize=$dataDataSize, androidDataSize=$androidDataSize, " +
            "sdcardExtendDataSize=$sdcardExtendDataSize, stage=${stage}, " +
            "failSetPermPaths=$failSetPermPaths)"
    }

    /**
     * Fields other than appSizeBean, such as stage, the sizes or the timings, play no part in
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is UploadAppDetail) {
            return false
        }

        if (appSizeBean != other.appSizeBean) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return appSizeBean.hashCode()
    }

}

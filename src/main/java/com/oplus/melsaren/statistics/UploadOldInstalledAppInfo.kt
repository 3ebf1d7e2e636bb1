/*
 * Holds model, brand, Android and OS versions and a random id for an old and a new phone, plus the
 * old phone's installed-app list as one string, and flattens them into a map with upper-case keys.
 * @Expose marks the fields that Gson writes when it is set to serialize only exposed fields.
 */
package com.oplus.melsaren.statistics

import com.google.gson.annotations.Expose

/**
 * Every parameter has a default, so an instance can be built with no arguments; only isNew and
 * installAppListStr can be changed after construction.
 */
data class UploadOldInstalledAppInfo(

    @Expose
    // 新旧手机类型，true表示新机
    var isNew : Boolean = false,

    // 旧手机型号
    @Expose
    val oldPhoneModel : String? = "",

    // 旧手机品牌
    @Expose
    val oldPhoneBrand : String? = "",

    // 旧手机安卓系统版本号，例如Android 7.1.1
    @Expose
    val oldPhoneAndroidVersion : String? = "",

    // 旧手机OS系统版本号
    @Expose
    val oldPhoneOsVersion : String? = "",

    // 旧手机随机id
    @Expose
    val oldPhoneRandomId : String? = "",

    // 新手机型号
    @Expose
    val newPhoneModel : String? = "",

    // 新手机品牌
    @Expose
    val newPhoneBrand : String? = "",

    // 新手机安卓系统版本号，例如Android 7.1.1
    @Expose
    val newPhoneAndroidVersion : String? = "",

    // 新手机OS系统版本号
    @Expose
    val newPhoneOsVersion : String? = "",

    // 新手机随机id
    @Expose
    val newPhoneRandomId : String? = "",

    @Expose
    // 旧手机所有安装的应用列表
    var installAppListStr : String? = ""
) {
    fun toMap() : Map<String, String?> {
        // mutableMapOf keeps insertion order, so entries come out in the order written below, and
        // null fields stay as null values.
        val map = mutableMapOf<String, String?>()
        // Becomes "true" or "false".
        map["IS_NEW"] = isNew.toString()
        map["OLD_PHONE_MODEL"] = oldPhoneModel
        map["OLD_PHONE_ANDROID_VERSION"] = oldPhoneAndroidVersion
        map["OLD_PHONE_OS_VERSION"] = oldPhoneOsVersion
        map["OLD_PHONE_RANDOM_ID"] = oldPhoneRandomId
        map["OLD_PHONE_BRAND"] = oldPhoneBrand
        map["NEW_PHONE_MODEL"] = newPhoneModel
        map["NEW_PHONE_ANDROID_VERSION"] = newPhoneAndroidVersion
        map["NEW_PHONE_OS_VERSION"] = newPhoneOsVersion
        map["NEW_PHONE_RANDOM_ID"] = newPhoneRandomId
        map["NEW_PHONE_BRAND"] = newPhoneBrand
        map["OLD_PHONE_ALL_INSTALLED_APP_LIST"] = installAppListStr
        return map
    }
}

/*
 * Carries a model name, an integer date version and a string-to-string info map of timing
 * settings. Callers store raw strings with putExtraInfo and read them back either raw through
 * getString or parsed through the companion's getFloatValue/getLongValue, which return a
 * caller-given default on any missing or bad value. compareAndReturnNewer picks between two rules
 * by dateVersion, and copy() clones a rule with its own map.
 */
package com.oplus.melsaren.msg

import com.google.gson.annotations.Expose

/**
 * 各种时间配置的基类
 *
 */
open class TimeRule(modelName : String?, dateVersion : Int = 0) {

    /**
     * 机型名称
     */
    @Expose
    var modelName : String? = modelName

    /**
     * 获取当前时间模型的时间版本号，不同的时间版本号若大于当前版本，直接使用
     */
    @Expose
    var dateVersion : Int = dateVersion

    /**
     * 时间配置信息
     */
    @Expose
    var infoMap: MutableMap<String, String?> = mutableMapOf()

    /**
     * Key names for entries in infoMap; the map accepts any string, so these only matter where
     * writers and readers use the same name.
     */
    companion object {

        const val KEY_CALLRECORD_RESTORE_PER_UNIT_TIME = "callLogRestorePerUnitTime"
        const val KEY_SMS_RESTORE_PER_UNIT_TIME = "smsRestorePerUnitTime"
        const val KEY_MMS_RESTORE_PER_UNIT_TIME = "mmsRestorePerUnitTime"
        const val KEY_CONTACT_RESTORE_PER_UNIT_TIME = "contactRestorePerUnitTime"
        const val KEY_CALENDAR_RESTORE_PER_UNIT_TIME = "calendarRestorePerUnitTime"
        const val KEY_ENCRYPTION_BOX_RESTORE_PER_UNIT_TIME = "encryptionBoxRestoreUnitTime"

        const val KEY_FUSE_UNTAR_PACKET_UNIT_TIME = "fuseUntarPacketUnitTime"
        const val KEY_COMMON_UNTAR_PACKET_UNIT_TIME = "commonUntarPacketUnitTime"
        const val KEY_MAIN_DATA_DATA_RESTORE_UNIT_TIME = "mainDataDataRestoreUnitTime"
        const val KEY_CLONE_DATA_DATA_RESTORE_UNIT_TIME = "cloneDataDataRestoreUnitTime"
        const val KEY_CLONE_ANDROID_DATA_RESTORE_UNIT_TIME = "cloneAndroidDataRestoreUnitTime"
        const val KEY_SMALL_APP_INSTALL_UNIT_TIME = "smallAppInstallUnitTime"
        const val KEY_LARGE_APP_INSTALL_UNIT_TIME = "largeAppInstallUnitTime"
        const val KEY_PER_APP_MAX_INSTALL_TIME = "perAppMaxInstallTime"

        const val KEY_PER_UNTAR_PACKET_MAX_ESTIMATE_TIME = "perUntarPacketMaxEstimateTime"
        const val KEY_LARGE_APP_THRESHOLD = "largeAppThreshold"

        @JvmStatic
        fun getFloatValue(timeRule: TimeRule?,
                          key : String,
                          defaultValue : Float) : Float {
            // Returns defaultValue when the rule is null, the key is absent, the stored value is
            // null, or parsing fails; for example "2.5" yields 2.5f while "abc" yields the
            // default.
            timeRule ?: return defaultValue
            var result = defaultValue
            if (timeRule.infoMap.containsKey(key)) {
                timeRule.infoMap[key]?.let {
                    try {
                        result = it.toFloat()
                    } catch (numberFormatException : NumberFormatException) {
                        // 无法解析时使用默认值
                    }
                }
            }
            return result
        }

        @JvmStatic
        fun getLongValue(timeRule: TimeRule?,
                         key : String,
                         defaultValue : Long) : Long {
            timeRule ?: return defaultValue
            var result = defaultValue
            if (timeRule.infoMap.containsKey(key)) {
                timeRule.infoMap[key]?.let {
                    try {
                        // Integer parsing only: a stored "1.5" throws NumberFormatException and
                        // yields defaultValue, though getFloatValue would read it as 1.5.
                        result = it.toLong()
                    } catch (numberFormatException : NumberFormatException) {
                        // 无法解析时使用默认值
                    }
                }
            }
            return result
        }
    }

    /**
     * 复制时间规则对象
     */
    fun copy(): TimeRule {
        val timeRule = TimeRule(modelName, dateVersion)
        // Rebuilds infoMap entry by entry into the new rule's own map, keeping keys mapped to
        // null, so later puts on either rule do not affect the other.
        for (key in infoMap.keys) {
            timeRule.putExtraInfo(key, infoMap[key])
        }

        return timeRule
    }

    fun compareAndReturnNewer(timeRule : TimeRule?) : TimeRule {
        timeRule ?: return this
        // Strictly greater wins: with equal versions, for example both 3, or with a null argument,
        // this rule is kept; the chosen object is returned itself, not a copy.
        return if (timeRule.dateVersion > this.dateVersion) {
            timeRule
        } else {
            this
        }
    }

    fun getString(key : String) : String? {
        return this.infoMap[key]
    }

    fun putExtraInfo(key : String, value : String?) {
        this.infoMap[key] = value
    }

    override fun toString(): String {
        return "TimeRule(modelName=$modelName, dateVersion=$dateVersion, infoMap=$infoMap)"
    }


}

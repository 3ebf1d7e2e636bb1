package app.remaintime

import com.oplus.melsaren.file.scan.entity.AppSizeBean
import com.oplus.melsaren.msg.TimeRule

/**
 * Builds the remaining-time entries from the time rule in force (the phone model's rule,
 * possibly replaced by the peer's newer one) and the built-in unit times.
 */
object RemainTimeConfig {
    private const val MB = 1024 * 1024f
    private const val DEFAULT_ITEM_RESTORE_UNIT = 20L
    private const val DEFAULT_SMALL_APP_INSTALL_UNIT = 30L
    private const val DEFAULT_LARGE_APP_INSTALL_UNIT = 20L
    private const val DEFAULT_LARGE_APP_THRESHOLD = 100 * 1024 * 1024L

    // 模块类型 -> 每条数据恢复耗时的配置项
    private val moduleRestoreKeys = mapOf(
        "1" to TimeRule.KEY_CONTACT_RESTORE_PER_UNIT_TIME,
        "2" to TimeRule.KEY_SMS_RESTORE_PER_UNIT_TIME,
        "4" to TimeRule.KEY_MMS_RESTORE_PER_UNIT_TIME,
        "8" to TimeRule.KEY_CALENDAR_RESTORE_PER_UNIT_TIME,
        "272" to TimeRule.KEY_CALLRECORD_RESTORE_PER_UNIT_TIME
    )

    @Volatile
    private var timeRule: TimeRule? = null

    fun setTimeRule(rule: TimeRule?) {
        timeRule = rule
    }

    /** The rule's value for [key] in ms per unit, [defaultValue] when the rule has none. */
    fun getUnitTime(key: String, defaultValue: Long): Float =
        TimeRule.getFloatValue(timeRule, key, defaultValue.toFloat())

    fun getLargeAppThreshold(): Long =
        TimeRule.getFloatValue(timeRule, TimeRule.KEY_LARGE_APP_THRESHOLD, DEFAULT_LARGE_APP_THRESHOLD.toFloat()).toLong()

    fun getModuleRemainTimeKey(moduleType: String, remainTimeType: Int) = "${moduleType}_$remainTimeType"

    fun getAppRemainTimeKey(packageName: String?, userId: Int, timeCase: Int) = "${packageName}_${userId}_$timeCase"

    /**
     * A module's restore (type 1): its item count times the per-item restore time. Modules have
     * no work of type 0, and a module without items has none at all.
     */
    fun getModuleRemainTimeList(moduleType: String, remainTimeType: Int, countMap: Map<String, Int?>?): List<RemainTime> {
        val count = countMap?.get(moduleType) ?: 0
        if (remainTimeType != 1 || count <= 0) {
            return emptyList()
        }
        val unit = getUnitTime(moduleRestoreKeys[moduleType] ?: "", DEFAULT_ITEM_RESTORE_UNIT)
        return listOf(RemainTime(1, 0, unit, count.toFloat(), getModuleRemainTimeKey(moduleType, 1)))
    }

    /**
     * An app whose size is not known yet: one small-app install.
     */
    fun getAppRemainTimeList(packageName: String): List<RemainTime> {
        val unit = getUnitTime(TimeRule.KEY_SMALL_APP_INSTALL_UNIT_TIME, DEFAULT_SMALL_APP_INSTALL_UNIT)
        return listOf(RemainTime(0, 1, unit, 1f, getAppRemainTimeKey(packageName, 0, 1), packageName))
    }

    /**
     * An app of known size: installing its MB at the small or large app rate, by the threshold.
     */
    fun getAppSizeRemainTimeList(bean: AppSizeBean): List<RemainTime> {
        val packageName = bean.packageName ?: return emptyList()
        val size = bean.apkSize + bean.androidDataSize + bean.dataDataSize + bean.sdcardExtendDataSize
        if (size <= 0) {
            return emptyList()
        }
        val large = size > getLargeAppThreshold()
        val timeCase = if (large) 2 else 1
        val unit = if (large) {
            getUnitTime(TimeRule.KEY_LARGE_APP_INSTALL_UNIT_TIME, DEFAULT_LARGE_APP_INSTALL_UNIT)
        } else {
            getUnitTime(TimeRule.KEY_SMALL_APP_INSTALL_UNIT_TIME, DEFAULT_SMALL_APP_INSTALL_UNIT)
        }
        return listOf(
            RemainTime(0, timeCase, unit, size / MB, getAppRemainTimeKey(packageName, bean.userId, timeCase), packageName)
        )
    }
}

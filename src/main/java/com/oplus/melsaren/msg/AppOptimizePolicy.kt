/*
 * Holds an app optimization policy: a list of named optimization models, vdex versions, and
 * feature flags, all marked for Gson by @Expose. addModel records a model and makes it current,
 * and getTargetModelOrDefault picks a model by name, falling back to the one named "default".
 * Every app-type and OS-support query reads only the current model. With no current model, those
 * queries return false and the temperature threshold returns its default, so a current model
 * should be set before the answers mean anything. Equality and hashing depend on rusTime alone.
 */
package com.oplus.melsaren.msg

import com.google.gson.annotations.Expose

data class AppOptimizePolicy(
    @Expose
    var rusTime: Int = 0
) {

    /**
     * Private, and reached only through getCurModel and setCurModel; null makes every query below
     * return its fallback.
     */
    @Expose
    private var curModel: OptimizeModel? = null

    @Expose
    var enable: Boolean = true

    @Expose
    var modelList: MutableList<OptimizeModel> = mutableListOf()

    @Expose
    var oldPhoneVdexVersion: String = ""

    @Expose
    var newPhoneVdexVersion: String = ""

    @Expose
    var supportVdex = false

    @Expose
    var newPhoneHasSystemFunction = false

    companion object {
        const val DEFAULT_APP_USE_30_MINUTE = 30
        const val DEFAULT_TEMPERATURE_THRESHOLD = 43
        const val DEFAULT_MAX_OPTIMIZE_TOP_APP_COUNT = 20
        const val DEFAULT_FREQUENT_APP_USE_DAY = 7
        const val LOW_FREQUENT_APP_DAYS = 30

        const val OPTIMIZE_MODE_EXTRACT = 1
        const val OPTIMIZE_MODE_VERIFY = 2
        const val OPTIMIZE_MODE_SPEED_PROFILE = 3
        const val OPTIMIZE_MODE_SPEED = 4

        const val TYPE_SUPER_APP = 1
        const val TYPE_FREQUENT_APP = 2
        const val TYPE_LOW_FREQUENT_APP = 3
        const val TYPE_COMMON_APP = 4

        fun getAppTypeLabel(appType: Int): String = when (appType) {
            TYPE_SUPER_APP -> "super"
            TYPE_FREQUENT_APP -> "freq"
            TYPE_LOW_FREQUENT_APP -> "l-freq"
            TYPE_COMMON_APP -> "common"
            else -> "unknown"
        }

        fun getOptimizeModeLabel(mode: Int): String = when (mode) {
            OPTIMIZE_MODE_EXTRACT -> "extract"
            OPTIMIZE_MODE_VERIFY -> "verify"
            OPTIMIZE_MODE_SPEED_PROFILE -> "speed-profile"
            OPTIMIZE_MODE_SPEED -> "speed"
            else -> "unknown"
        }
    }

    fun addModel(model: OptimizeModel) {
        // Duplicates are detected with contains, so an equal model is not listed twice, yet the
        // passed instance still becomes current.
        if (!modelList.contains(model)) {
            modelList.add(model)
        }
        curModel = model
    }

    /**
     * The list is new but holds the same model objects, while curModel is replaced by its own
     * copy(), so the copy's current model may not be identical to any entry in its list.
     */
    fun copy(): AppOptimizePolicy {
        return AppOptimizePolicy(rusTime).also {
            it.enable = this.enable
            it.curModel = this.curModel?.copy()
            it.modelList = ArrayList(this.modelList)
            it.oldPhoneVdexVersion = this.oldPhoneVdexVersion
            it.newPhoneVdexVersion = this.newPhoneVdexVersion
            it.supportVdex = this.supportVdex
            it.newPhoneHasSystemFunction = this.newPhoneHasSystemFunction
        }
    }

    fun getCurModel(): OptimizeModel? {
        return this.curModel
    }

    fun setCurModel(curModel: OptimizeModel?) {
        this.curModel = curModel
    }

    /**
     * Checks run in priority order. A package in both superAppList and frequentAppList gives
     * TYPE_SUPER_APP (1), and any package gives TYPE_COMMON_APP (4) when no current model is set.
     */
    fun getAppType(pkg: String?): Int {
        return if (isSuperApp(pkg)) {
            TYPE_SUPER_APP
        } else if (isFrequentApp(pkg)) {
            TYPE_FREQUENT_APP
        } else if (isLowFrequentApp(pkg)) {
            TYPE_LOW_FREQUENT_APP
        } else {
            TYPE_COMMON_APP
        }
    }

    fun getTargetModelOrDefault(newPhoneModel: String): OptimizeModel? {
        var defaultModel: OptimizeModel? = null
        // An exact name match returns at once, while "default" is only remembered. Given [default,
        // A], "A" returns A and "B" returns default. If several models are named "default", the
        // last one wins.
        for (model in modelList) {
            // 获取到默认的model
            if (model.modelName == "default") {
                defaultModel = model
                continue
            }
            if (model.modelName == newPhoneModel) {
                return model
            }
        }
        return defaultModel
    }

    fun getTemperatureThreshold(): Int {
        // With no current model, the result is DEFAULT_TEMPERATURE_THRESHOLD, 43.
        return curModel?.tempThreshold ?: DEFAULT_TEMPERATURE_THRESHOLD
    }

    fun isEnableSuperAppSpeedMode(): Boolean {
        return curModel?.superAppSpeedMode ?: false
    }

    fun isFrequentApp(pkg: String?): Boolean {
        return curModel?.frequentAppList?.contains(pkg) ?: false
    }

    fun isLowFrequentApp(pkg: String?): Boolean {
        return curModel?.lowFrequentAppList?.contains(pkg) ?: false
    }

    fun isOsSupportExtractLowFrequentApp(osVersionInt: Int): Boolean {
        // The OS lists hold strings, so the version is converted first: 13 matches only the entry
        // "13".
        return curModel?.lowFrequentAppExtractModeOsList?.contains(osVersionInt.toString()) ?: false
    }

    fun isOsSupportMergeProfile(osVersionInt: Int): Boolean {
        return curModel?.supportMergeProfileOsList?.contains(osVersionInt.toString()) ?: false
    }

    fun isOsSupportMergeVdex(osVersionInt: Int): Boolean {
        return curModel?.supportMergeVdexOsList?.contains(osVersionInt.toString()) ?: false
    }

    fun isOsSupportSpeedSuperApp(osVersionInt: Int): Boolean {
        return curModel?.superAppSpeedSupportOsList?.contains(osVersionInt.toString()) ?: false
    }

    fun isPolicyEnable(): Boolean {
        return this.enable
    }

    fun isSuperApp(pkg: String?): Boolean {
        return curModel?.superAppList?.contains(pkg) ?: false
    }

    override fun toString(): String {
        return "AppOptimizePolicy(rusTime=$rusTime, enable=$enable, " +
                "oldPhoneVdexVersion=$oldPhoneVdexVersion, newPhoneVdexVersion=$newPhoneVdexVersion, supportVdex=$supportVdex " +
                "curModel=$curModel " +
                "modelList=$modelList)"
    }

    /**
     * Only rusTime is compared, so two policies with the same rusTime are equal even if their
     * models and flags differ; hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppOptimizePolicy) return false
        return rusTime == other.rusTime
    }

    override fun hashCode(): Int {
        return rusTime
    }
}

/*
 * Holds one model's optimization settings as mutable fields with defaults, and can make
 * independent copies of them. Every setting except modelName is marked @Expose, so a Gson instance
 * that skips unannotated fields reads and writes only the settings, while modelName comes solely
 * from the constructor. copy() builds a fresh instance, assigns each scalar, and rebuilds each
 * list into a new ArrayList. toString() prints every field in one line.
 */
package com.oplus.melsaren.msg

import ca.CollectionUtils2
import com.google.gson.annotations.Expose

/**
 * 专用优化配置项
 *
 * @property enable 专用优化是否打开
 * @property superAppSpeedMode 超级应用加速模式是否打开
 * @property superAppList 超级应用需要关心的app
 * @property frequentAppUseDay 常用应用滑窗时长
 * @property frequentAppMinUseMinute 常用应用最少使用时长
 * @property maxOptimizeFrequentAppCount 最大应用常用应用数
 */

class OptimizeModel(val modelName: String) {
    @Expose
    var enable: Boolean = true
    @Expose
    var superAppSpeedMode: Boolean = false
    /**
     * Defaults to null, unlike the OS lists below which start as empty lists, so a freshly built
     * model can hold either null or empty lists depending on the field.
     */
    @Expose
    var superAppList: List<String>? = null

    // 常用应用配置
    @Expose
    var frequentAppUseDay: Int = 7
    @Expose
    var frequentAppMinUseMinute: Int = 30
    @Expose
    var maxOptimizeFrequentAppCount: Int = 20
    @Expose
    var tempThreshold: Int = 43
    @Expose
    var frequentAppList: List<String>? = null
    @Expose
    var frequentAppBlackList: List<String>? = null

    // 低频应用使用配置
    @Expose
    var lowFrequentAppUseDay: Int = 30
    @Expose
    var lowFrequentAppMaxUseMinute: Int = 30
    @Expose
    var lowFrequentEnableExtract: Boolean = true
    @Expose
    var lowFrequentAppList: List<String>? = null
    /**
     * These four lists start as empty ArrayLists but are still nullable, so a deserialized or
     * assigned value can replace them with null.
     */
    @Expose
    var superAppSpeedSupportOsList: List<String>? = ArrayList()
    @Expose
    var lowFrequentAppExtractModeOsList : List<String>? = ArrayList()
    @Expose
    var supportMergeVdexOsList : List<String>? = ArrayList()
    @Expose
    var supportMergeProfileOsList : List<String>? = ArrayList()

    /**
     * 复制专用优化对象
     */
    fun copy(): OptimizeModel {
        // The let block fills the new instance and hands it back through the final `it`, so the
        // returned object is always a separate OptimizeModel with the same modelName.
        return OptimizeModel(modelName).let {
            it.enable = enable
            it.superAppSpeedMode = superAppSpeedMode
            // The target list is always created first, so the copy never has a null list: a source
            // superAppList of null gives an empty list, and a source of two names gives a new
            // ArrayList holding whatever copyList returns for them, or stays empty if copyList
            // returns null.
            it.superAppList = arrayListOf<String>().also { list ->
                superAppList?.let { superAppList ->
                    CollectionUtils2.copyList(superAppList)?.let { list2 -> list.addAll(list2) }
                }
            }

            // Scalars are plain value assignments, so later changes to the source's numbers or
            // flags do not reach the copy.
            it.frequentAppUseDay = frequentAppUseDay
            it.frequentAppMinUseMinute = frequentAppMinUseMinute
            it.maxOptimizeFrequentAppCount = maxOptimizeFrequentAppCount
            it.tempThreshold = tempThreshold
            
            it.frequentAppList = arrayListOf<String>().also { list ->
                frequentAppList?.let { frequentAppList ->
                    CollectionUtils2.copyList(frequentAppList)?.let { list2 -> list.addAll(list2) }
                }
            }

            it.frequentAppBlackList = arrayListOf<String>().also { list ->
                frequentAppBlackList?.let { frequentAppBlackList ->
                    CollectionUtils2.copyList(frequentAppBlackList)?.let { list2 -> list.addAll(list2) }
                }
            }

            it.lowFrequentAppUseDay = lowFrequentAppUseDay
            it.lowFrequentAppMaxUseMinute = lowFrequentAppMaxUseMinute
            it.lowFrequentEnableExtract = lowFrequentEnableExtract

            it.lowFrequentAppList = arrayListOf<String>().also { list ->
                lowFrequentAppList?.let { lowFrequentAppList ->
                    CollectionUtils2.copyList(lowFrequentAppList)?.let { list2 -> list.addAll(list2) }
                }
            }

            it.superAppSpeedSupportOsList = arrayListOf<String>().also { list ->
                superAppSpeedSupportOsList?.let { superAppSpeedSupportOsList ->
                    CollectionUtils2.copyList(superAppSpeedSupportOsList)?.let { list2 -> list.addAll(list2) }
                }
            }
            it.lowFrequentAppExtractModeOsList = arrayListOf<String>().also { list ->
                lowFrequentAppExtractModeOsList?.let { lowFrequentAppExtractModeOsList ->
                    CollectionUtils2.copyList(lowFrequentAppExtractModeOsList)?.let { list2 -> list.addAll(list2) }
                }
            }
            it.supportMergeVdexOsList = arrayListOf<String>().also { list ->
                supportMergeVdexOsList?.let { supportMergeVdexOsList ->
                    CollectionUtils2.copyList(supportMergeVdexOsList)?.let { list2 -> list.addAll(list2) }
                }
            }
            it.supportMergeProfileOsList = arrayListOf<String>().also { list ->
                supportMergeProfileOsList?.let { supportMergeProfileOsList ->
                    CollectionUtils2.copyList(supportMergeProfileOsList)?.let { list2 -> list.addAll(list2) }
                }
            }
            it
        }
    }

    /**
     * Prints each list's own toString, so null lists show as "null" and empty ones as "[]".
     */
    override fun toString(): String {
        return "OptimizeModel(" +
                "modelName='$modelName', " +
                "enable=$enable, " +
                "superAppSpeedMode=$superAppSpeedMode, " +
                "superAppList=$superAppList, " +
                "frequentAppUseDay=$frequentAppUseDay, " +
                "frequentAppMinUseMinute=$frequentAppMinUseMinute, " +
                "maxOptimizeFrequentAppCount=$maxOptimizeFrequentAppCount, " +
                "tempThreshold=$tempThreshold, "+
                "frequentAppList=$frequentAppList, " +
                "frequentAppBlackList=$frequentAppBlackList, " +
                "lowFrequentAppUseDay=$lowFrequentAppUseDay, " +
                "lowFrequentAppMaxUseMinute=$lowFrequentAppMaxUseMinute, " +
                "lowFrequentEnableExtract=$lowFrequentEnableExtract, " +
                "lowFrequentAppList=$lowFrequentAppList" +
                " superAppSpeedSupportOsList=$superAppSpeedSupportOsList"+
                " lowFrequentAppExtractModeOsList=$lowFrequentAppExtractModeOsList"+
                " supportMergeVdexOsList=$supportMergeVdexOsList"+
                " supportMergeProfileOsList=$supportMergeProfileOsList"+
                ")"
    }
}

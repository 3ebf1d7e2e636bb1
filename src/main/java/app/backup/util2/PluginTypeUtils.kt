/*
 * Compares the paired device's plugin types with the local ones, either as a three-way validity
 * code or as a yes/no check for any supported item id.
 */
package app.backup.util2

import app.log.Logger
import kotlin.jvm.JvmStatic

object PluginTypeUtils {
    /**
     * 检查插件类型的有效性
     * @return 0: 都有效, 1: 全部无效, 2: 部分无效
     */
    @JvmStatic
    fun checkPluginTypes(localTypes: List<String>?, pairedTypes: List<String>?): Int {
        if (localTypes == null || pairedTypes == null) {
            Logger.warn("PluginTypeUtils","parameters is null, return all invalid")
            return 1
        }

        val validTypes = mutableListOf<String>()

        // A paired type counts as valid if the local list has it, or if it is a media or file type
        // and the local list has "560". Duplicates are counted each time. For example, local [1,
        // 2] and paired [1, 4] leave [1], giving 2. An empty paired list gives 1.
        for (type in pairedTypes) {
            if (localTypes.contains(type)) {
                validTypes.add(type)
            } else if (ModuleTypeHelper.isMediaOrFileType(type)) {
                if (localTypes.contains("560")) {
                    validTypes.add(type)
                }
            }
        }

        return when {
            validTypes.isEmpty() -> 1 // 全部无效
            validTypes.size != pairedTypes.size -> 2 // 部分无效
            else -> 0 // 都有效
        }
    }

    /**
     * 检查是否包含任何支持的项
     */
    @JvmStatic
    fun hasAnySupportedItem(targetItemIds: IntArray, localSupportPlugins: List<String>): Boolean {
        // Ids are matched as decimal strings, and an empty array gives false.
        return targetItemIds.any { localSupportPlugins.contains(it.toString()) }
    }

    /** Same as checkPluginTypes: 0 all valid, 1 none valid, 2 some invalid. */
    @JvmStatic
    fun getPluginValidType(localTypes: List<String>?, pairedTypes: List<String>?): Int =
        checkPluginTypes(localTypes, pairedTypes)
}

/*
 * Builds and updates the Android Bundles exchanged with one backup plugin, the one whose unique ID
 * is "818020"; any other plugin gets null or false. createBundle makes the first bundle, listing
 * the selected media or file types from TransferData. updateProgressBundle is then called with
 * each progress bundle from the plugin. It copies the type and state into the UI bundle and fires
 * the start, resume or complete callback on the filter.
 */
package app.backup.ui

import android.os.Bundle
import app.backup.util2.ModuleTypeHelper
import com.google.gson.Gson
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.melsaren.filter.ProgressData
import transfer.TransferData

object TransferBundles {

    /**
     * One shared Gson instance turns the per-type count map into JSON.
     */
    private val gson = Gson()

    @JvmStatic
    fun createBundle(pluginInfo: PluginInfo, transferData: TransferData): Bundle? {
        // Only the plugin with ID "818020" gets a bundle, so callers must handle null for every
        // other plugin.
        return when(pluginInfo.getUniqueID()) {
            "818020" -> {
                createSelectBundle(transferData)
            }
            else -> null
        }
    }

    private fun createSelectBundle(transferData: TransferData): Bundle? {
        // A null selectTypes yields no bundle at all.
        val types = transferData.selectTypes ?: return null
        val typeList = mutableListOf<String>()
        val selectFileCountMap = mutableMapOf<String, ProgressData>()
        for (type in types) {
            if (ModuleTypeHelper.isMediaOrFileType(type)) {
                typeList.add(type)
                // Each kept type starts with first argument 0 and second argument the type's
                // count, or 0 when countByType is null or lacks it; for example countByType {"a":
                // 12} gives ProgressData(0, 12).
                selectFileCountMap[type] = ProgressData(0, transferData.countByType?.get(type) ?: 0)
            }
        }
        // If no selected type passed the media-or-file check, null is returned rather than an
        // empty bundle.
        if (typeList.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putStringArray("select_file_types", typeList.toTypedArray())
            bundle.putString(
                "select_file_count",
                gson.toJson(selectFileCountMap)
            )
            return bundle
        }
        return null
    }

    /**
     * Update NewBundle content
     * @param abstractBRUIFilter filter
     * @param pluginInfo Plugin info
     * @param newBundle info to update
     * @param progressBundle latest info
     *
     * @return true if processed else return false
     */
    @JvmStatic
    fun updateProgressBundle(
        abstractBRUIFilter: AbstractBrUiFilter, pluginInfo: PluginInfo, newBundle: Bundle,
        progressBundle: Bundle
    ): Boolean {
        // Returning false for other plugins lets the caller handle their bundles itself.
        return if ("818020" == pluginInfo.getUniqueID()) {
            val type = progressBundle.getString("file_type")
            newBundle.putString("type", type)
            newBundle.putInt("state", abstractBRUIFilter.state())
            // Negative counts are clamped to 0, so the comparisons below never see them.
            val progress = progressBundle.getInt(
                "completed_count", 0
            )
                .coerceAtLeast(0)
            val total = progressBundle.getInt("max_count", 0).coerceAtLeast(0)
            // Example: completed 0 calls onStart; 3 of 10 calls onResume; 10 of 10 sets state 6
            // and calls onComplete, as does any positive count when max_count is 0.
            if (progress == 0) {
                abstractBRUIFilter.getCallback().onStart(newBundle)
            } else if (progress < total) {
                abstractBRUIFilter.getCallback().onResume(newBundle)
            } else {
                newBundle.putInt("state", 6)
                // record the finished result by file type
                abstractBRUIFilter.getPluginSuccess()[type] = true
                abstractBRUIFilter.getCallback().onComplete(newBundle)
            }
            true
        } else {
            false
        }
    }
}

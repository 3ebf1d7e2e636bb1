/*
 * Turns the receiver's shared selection into display items for the restore screen.
 * convertSelectedData first hands the selection to StatisticsUtils. It then keeps only plugins
 * whose package is installed and drops ids 800 and 850 from selectedTypes when no such plugin
 * remains. Last, it asks the caller's factory to build one item per remaining selected id. Because
 * the ids are removed from mData.selectedTypes, the shared selection is changed in place, and
 * later readers of that object see the trimmed set.
 */
package foundation.selecteddata

import android.content.Context
import app.backup.util2.ModuleTypeHelper
import app.log.Logger
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.foundation.utils.PluginFilter
import com.oplus.melsaren.utils.StatisticsUtils
import transfer.TransferData

/**
 * 接收方已选数据的处理器
 */
class ReceiveSelectedDataProcessor(
    private val mContext: Context,
    private val mData: SharedSelectedData,
    private val mPlugins: List<PluginInfo>
) {
    /**
     * The factory receives an id-to-PluginInfo Pair as its item argument. Ids for which it returns
     * null are skipped, and the result keeps the iteration order of selectedTypes.
     */
    fun convertSelectedData(itemCreateFunc: ((context: Context, selectedData: SharedSelectedData, item: Any) -> IItem?)): List<IItem> {
        val itemList = mutableListOf<IItem>()
        val transferData = TransferData().apply {
            this.transferId = mData.restorePath
            this.selectTypes = mData.selectedTypes
            this.selectedApps = null
            this.selectedFiles = mData.selectedApplicationLabels
            this.selectedMedia = mData.selectedPackages
            this.selectedDocs = mData.selectedFilePaths
            this.sizeByType = mData.selectedSizeMap
            this.countByType = mData.selectedCountMap
            this.totalSize = mData.selectedTotalSize
        }
        StatisticsUtils.setTransferData(transferData)
        val supportPlugin: MutableList<PluginInfo> = ArrayList()
        for (plugin in mPlugins) {
            if (PackageManagerCompat.getInstance().isAnyInstalled(plugin.packageName)) {
                supportPlugin.add(plugin)
            }
        }
        // Keyed by uniqueID in insertion order; if two installed plugins share an id, the later
        // one replaces the earlier.
        val allPlugins: MutableMap<String, PluginInfo> = LinkedHashMap()
        for (plugin in supportPlugin) {
            val id = plugin.uniqueID
            Logger.d(TAG, "generatorDataItems, add packageName:${plugin.packageName} id:$id")
            allPlugins[id] = plugin
        }
        // Ids 800 and 850 stay selected only when an installed plugin provides them
        if (!allPlugins.containsKey("800")) {
            mData.selectedTypes.remove("800")
        }
        if (!allPlugins.containsKey("850")) {
            mData.selectedTypes.remove("850")
        }
        for (id in mData.selectedTypes) {
            // Ids 800 and 850 never become items here, even when they stay selected.
            if (id == "800" || id == "850") {
                continue
            }
            var pluginInfo = allPlugins[id]
            if (pluginInfo == null) {
                // Media or file ids need no installed plugin, so a placeholder PluginInfo carrying
                // this app's own package name is built. Any other id without an installed plugin
                // is logged and skipped.
                if (ModuleTypeHelper.isMediaOrFileType(id)) {
                    pluginInfo = PluginInfo()
                    pluginInfo.uniqueID = id
                    pluginInfo.packageName = mContext.packageName
                } else {
                    Logger.i(TAG, "info is null: id:$id")
                    continue
                }
            }
            PluginFilter.fixPackageName(pluginInfo)
            val item = itemCreateFunc.invoke(mContext, mData, id to pluginInfo)
            if (item == null) {
                continue
            }
            Logger.d(TAG, "convertSelectedData2GroupItem, item:${item}")
            itemList.add(item)
        }

        return itemList
    }

    companion object {
        private const val TAG = "ReceiveSelectedDataProcessorImpl"

    }
}

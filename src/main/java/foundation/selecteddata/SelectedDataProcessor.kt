/*
 * Builds the sender's shared selection from the checked children of the prepared groups and
 * returns the items to show. convertGroupItems adds each checked child's id, count and size to
 * mData. Children of groups 9 and 11 fill per-package maps instead of becoming items, and one item
 * built from the summed count under id 16 is appended. filterSelectedTypes then runs on the
 * result; it may add plugin ids 800 and 850, and on break-resume it subtracts what was already
 * sent. The maps accumulate, so running it twice on one SharedSelectedData doubles the totals.
 */
package foundation.selecteddata

import android.content.Context
import app.backup.util2.ModuleTypeHelper
import app.backup.util2.VersionUtils
import app.log.Logger
import app.util.MelsaRenBreakResumeUtils
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.viewmodel.SharedSelectedData

/**
 * 发送方已选数据的处理器
 */
class SelectedDataProcessor(
    private val mContext: Context,
    private val mData: SharedSelectedData,
    private val mGroupItems: List<IPrepareGroupItem>,
    private val mPlugins: List<PluginInfo>,
    private val mSource: String
) {
    fun filterSelectedTypes(
        items: List<IItem>
    ) {
        // Evaluated before ids 800 and 850 are added, so it reflects only the types chosen by the
        // user.
        val hasFileType = mData.selectedTypes.any { ModuleTypeHelper.isMediaOrFileType(it) }
        Logger.i(TAG, "filterSelectedTypes  hasFileType:$hasFileType " +
                "isBreakResume:${mData.isBreakResume}")

        // Also select the plugin ids 800 and 850 when they are in the shared supported list
        if (mSource == "MelsaRen" && hasFileType) {
            (if (VersionUtils.bothSupport8192()) VersionUtils.getPairedVersion().supportPlugins else null)?.let { supportedIds ->
                mData.selectedTypes.addAll(
                    mPlugins.map { it.uniqueID }
                        .filter {
                            supportedIds.contains(it) && (it == "800" || it == "850")
                        }
                )
            }
        }

        if (mData.isBreakResume) {
            // Subtracts what was already sent for one type from the shared maps and from the
            // matching item, if any. A type with no count or size entry is left untouched.
            // Example: a count of 120 with 45 sent becomes 75 in both places.
            fun minusSelectedData(type: Int) {
                val key = type.toString()
                val mediaOrFileItem = items.find { it.id == key }
                // 断点续传需要剔除已传输的条数
                val count = mData.selectedCountMap[key]
                if (count != null) {
                    val sentCount = MelsaRenBreakResumeUtils.getSentCount(type)
                    mData.selectedCountMap[key] = count - sentCount
                    // 页面上显示的也更新剔除
                    mediaOrFileItem?.apply {
                        totalCount -= sentCount
                    }
                    Logger.i(TAG, "init count $key:${mData.selectedCountMap[key]}")
                }
                val size = mData.selectedSizeMap[key]
                if (size != null) {
                    val sentSize = MelsaRenBreakResumeUtils.getSentSize(type)
                    mData.selectedSizeMap[key] = size - sentSize
                    // 页面上显示的也更新剔除
                    mediaOrFileItem?.apply {
                        this.size -= sentSize
                    }
                    Logger.i(TAG, "init count $key:${mData.selectedSizeMap[key]}")
                }
            }
            // When reached through convertGroupItems, this runs after counts and sizes have been
            // summed, so the subtraction applies to the final totals.
            val allMediaOrFileIds = ModuleTypeHelper.MULTI_MEDIA_TYPES
            allMediaOrFileIds.filter { mData.selectedTypes.contains(it.toString()) }
                .forEach {
                    minusSelectedData(it)
                }
        }
    }

    fun convertGroupItems(itemCreateFunc: ((context: Context, selectedData: SharedSelectedData, item: Any) -> IItem?)): List<IItem> {
        val itemList = mutableListOf<IItem>()
        mGroupItems.forEach { data ->
            // 如果勾选了
            data.childItems.forEach { item ->
                if (!item.isChecked) {
                    return@forEach
                }
                // Counts add up across children sharing an id: two children with id 5 and totals 3
                // and 4 leave 7 under "5".
                mData.selectedTypes.add(item.id)
                mData.selectedCountMap[item.id] =
                    mData.selectedCountMap[item.id]?.plus(item.totalCount)
                        ?: item.totalCount

                // Children of groups 9 and 11 are tracked per package and never added to the
                // returned list. Only those whose id is 16 add to selectedAppTotalSize.
                if (data.id == "9" || data.id == "11") {
                    mData.selectedSizeMap[item.packageName] = item.size
                    if (item.id == "16") {
                        mData.selectedAppTotalSize += item.size
                    }
                    mData.selectedPackages.add(item.packageName)
                    mData.selectedApplicationLabels.add(item.applicationName)
                    mData.selectedFilePaths.add(item.path)
                    mData.selectedApkSizeMap[item.packageName] = item.apkSize
                    mData.selectedAppDataMap[item.packageName] = item.appDataSize
                    Logger.d(TAG, "convertItem2Data  package:${item.applicationName} " +
                            ",apkSize:${item.apkSize} ,appDataSize:${item.appDataSize}")
                } else {
                    // Other children sum their size per id in the same way as counts and are
                    // returned as items.
                    mData.selectedSizeMap[item.id] =
                        mData.selectedSizeMap[item.id]?.plus(item.size) ?: item.size
                    itemList.add(item)
                }
            }
        }

        // The factory gets the summed count for id 16 as an Int, and at most one item is appended
        // for it, after all the others.
        mData.selectedCountMap["16"]?.let { appTotalCount ->
            itemCreateFunc.invoke(mContext, mData, appTotalCount)?.let { appItem ->
                itemList.add(appItem)
            }
        }

        // Running filterSelectedTypes on the returned list lets the break-resume corrections also
        // change the items shown.
        return itemList.filterNotNull().apply {
            filterSelectedTypes(this)
        }
    }

    companion object {
        private const val TAG = "SelectedDataProcessorImpl"
    }
}

/*
 * Estimates, for the prepared backup groups passed in as a map keyed by string id, how much free
 * space a restore needs and how long the restore and transfer take. Groups "9", "10" and "11" get
 * app-style handling: getSortedAppSizes turns their children into an ascending array via
 * quickSort, so the largest value is last and the second largest is next to last.
 * getMinSizeRequired adds a base amount for checked non-app items to the two largest app sizes.
 * getPreviewTimeAndSize sums checked sizes, removes overlapping media bytes and converts the rest
 * into milliseconds. Device facts are read lazily on first use and cached for the instance.
 */
package com.oplus.melsaren.manager

import android.os.Build

import app.clone.filter.MelsaRenFeatureConfig

import app.itemmodel.isAppOrAppDataItem
import app.itemmodel.isMediaGroup
import app.log.Logger

import app.backup.util2.ModuleTypeHelper

import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.melsaren.file.scan.FileScannerManager
import com.oplus.melsaren.msg.TimeRule

/**
 * 1.根据模块数据量计算恢复时间
 * 2.根据模块数据大小计算剩余时间
 * 3.计算最大应用数据量大小
 * 4.根据每种模块的数据大小，考虑需要预留空间，计算剩余容量大小
 */
class MelsaRenDataSizeManager(
    private val originalGroupDataMap: Map<String, IPrepareGroupItem>,
    private val bothSupportCustomAppData: Boolean
) {
    companion object {
        private const val TAG = "MelsaRenDataSizeManager"
    }

    /**
     * Read once; when true, no app space is reserved in getMinSizeRequired.
     */
    private val mIsSupportFD by lazy {
        AppDataServiceCompat.getInstance().isStarted()
    }
    /**
     * Rule set for this device model; each TimeRule.getLongValue lookup below passes a default
     * next to its key.
     */
    private val mTimeRule by lazy {
        MelsaRenFeatureConfig.getTimeRule(Build.MODEL)
    }
    private val mIs5GHzBandSupported by lazy {
        WifiManagerCompat.getInstance().is5GHzSupported()
    }
    /**
     * Scan result used by getScannedSizeOfPackage to find media bytes stored inside an app's
     * folder.
     */
    private val mScanResult by lazy {
        FileScannerManager.getInstance().mediaFileScanResult
    }

    //根据模块数据量计算恢复时间
    private fun estimateItemRestoreTime(item: IItem): Long {
        // Result in ms is count times a fixed per-entry rate, e.g. id "4" with 10 entries gives
        // 2500; id "16" uses the size-based app rule and unknown ids add 0.
        return when (item.id) {
            "1" -> item.totalCount * 21L
            "2" -> item.totalCount * 11L
            "4" -> item.totalCount * 250L
            "8" -> item.totalCount * 25L
            "16" -> getGroupAppRestoreTime(item)
            "272" -> item.totalCount * 5L
            else -> 0L
        }
    }

    //根据模块数据大小计算剩余时间
    private fun getGroupAppRestoreTime(item: IItem): Long {
        // Kept as Float so it can cap the per-MiB products below.
        val perAppMaxInstallTime = TimeRule.getLongValue(
            mTimeRule,
            "perAppMaxInstallTime",
            30_000
        ).toFloat()
        // APKs under largeAppThreshold (default 700 MiB) use the small-app per-MiB rate, others
        // the large-app rate, both capped at perAppMaxInstallTime; with defaults a 100 MiB APK
        // gives 6000 ms and an 800 MiB APK gives min(30000, 12800) = 12800.
        val maxInstallTime =
            if (item.apkSize < TimeRule.getLongValue(
                    mTimeRule,
                    "largeAppThreshold",
                    700 * 1024 * 1024L
                )
            ) {
                perAppMaxInstallTime.coerceAtMost(
                    item.apkSize / 1048576f * TimeRule.getLongValue(
                        mTimeRule,
                        "smallAppInstallUnitTime",
                        60
                    )
                )
            } else {
                perAppMaxInstallTime.coerceAtMost(
                    item.apkSize / 1048576f * TimeRule.getLongValue(
                        mTimeRule,
                        "largeAppInstallUnitTime",
                        16
                    )
                )
            }
        // Data restore time is linear in appDataSize with no cap, default 5 ms per MiB, so 2048
        // MiB adds 10240 ms.
        val maxInstallTime2 = item.appDataSize /
            1048576f * TimeRule.getLongValue(
            mTimeRule,
            "mainDataDataRestoreUnitTime",
            5
        )
        // Each part is truncated to Long separately before the sum.
        return maxInstallTime.toLong() + maxInstallTime2.toLong()
    }

    /**
     * For each checked app, removes the media bytes the scan found in that app's folder, so bytes
     * counted both by a checked media item and by the app are counted once.
     */
    private fun subtractCheckedAppSize(groupItem: IPrepareGroupItem, totalSize: Long): Long {
        val allCheckedAppList = groupItem.childItems.filter { item: IItem -> item.isChecked }
        var modifyTotalSize = totalSize
        for (item in allCheckedAppList) {
            modifyTotalSize -= getScannedSizeOfPackage(item)
        }
        return modifyTotalSize
    }

    /**
     * 获取最大应用数据大小
     */
    fun getMaxAppDataSize(): Long {
        // Largest checked APK size across groups "9" and "11"; stays 0 when both are absent or
        // have no children.
        var maxAppDataSize = 0L
        val maxApkItem = originalGroupDataMap["9"]
            ?.takeIf { it.childItems.size > 0 }
        if (null != maxApkItem) {
            // needApkSize = true ranks by apkSize, and the ascending order puts the largest last.
            val sortAppDataArray = getSortedAppSizes(maxApkItem.childItems, true)
            val applicationSize = sortAppDataArray.takeIf { it.isNotEmpty() }
                ?.get(sortAppDataArray.size - 1)
                ?: 0L
            maxAppDataSize = applicationSize
        }
        val maxGroupItem =
            originalGroupDataMap["11"]?.takeIf { it.childItems.size > 0 }
        if (null != maxGroupItem) {
            val sortAppDataArray = getSortedAppSizes(maxGroupItem.childItems, true)
            // Group "11" replaces the value only when strictly larger.
            if (sortAppDataArray.isNotEmpty() && sortAppDataArray[sortAppDataArray.size - 1] > maxAppDataSize) {
                maxAppDataSize = sortAppDataArray[sortAppDataArray.size - 1]
            }
        }
        return maxAppDataSize
    }

    /**
     * Unchecked entries become 0 rather than being dropped, so the array length matches the list
     * and zeros sort to the front.
     */
    private fun getSortedAppSizes(appDataList: List<IItem>, needApkSize: Boolean = false): LongArray {
        val sortedAppDataList = LongArray(appDataList.size)
        appDataList.forEachIndexed { index: Int, item: IItem ->
            sortedAppDataList[index] =
                if (item.isChecked) if (needApkSize) item.apkSize else item.appDataSize else 0L
        }
        // An empty list gives r = -1, which quickSort returns from at once.
        quickSort(sortedAppDataList, 0, sortedAppDataList.size - 1)
        return sortedAppDataList
    }

    //快速排序 从小大到大
    private fun quickSort(s: LongArray, l: Int, r: Int) {
        // In-place partition around pivot s[l], filling holes from alternate ends; e.g. [3,1,2]
        // becomes [2,1,3] with pivot 3 at index 2, then the left part [2,1] becomes [1,2].
        if (l > r) return
        var i = l
        var j = r
        val x = s[l]
        while (i < j) {
            while (i < j && s[j] >= x) j--
            if (i < j) s[i++] = s[j]
            while (i < j && s[i] < x) i++
            if (i < j) s[j--] = s[i]
        }
        // Pivot lands in its final slot: values left of i are below x, values right of it are at
        // least x.
        s[i] = x
        quickSort(s, l, i - 1)
        quickSort(s, i + 1, r)
    }

    private fun getScannedSizeOfPackage(appItem: IItem): Long {
        // Sums, over each child of every checked media group, the bytes the scan attributed to
        // that child's id inside this package's folder.
        return originalGroupDataMap.values
            .filter { group -> group.isChecked && group.isMediaGroup() }
            .flatMap { group -> group.childItems }
            .sumOf { item ->
                mScanResult.getMediaSizeInAppFolder(
                    item.id,
                    appItem.packageName
                )
            }
    }

    /**
     * 根据每种模块的数据大小，考虑需要预留空间，计算剩余容量大小
     */
    fun getMinSizeRequired(): Long {
        val maxInstallApkItem =
            originalGroupDataMap["9"]
        val maxAppDataItem =
            originalGroupDataMap["10"]
        val maxExtraDataItem =
            originalGroupDataMap["11"]
        // Base requirement: checked children of non-app groups that are not media or file types,
        // each passed through ModuleTypeHelper.getLimitedSize.
        val currentAppDataRequiredSize = originalGroupDataMap.values
            .filterNot { it.isAppOrAppDataItem() }
            .flatMap { group -> group.childItems }
            .filterNot { ModuleTypeHelper.isMediaOrFileType(it.id) }
            .filter { it.isChecked }
            .sumOf { ModuleTypeHelper.getLimitedSize(it.id, it.size) }
        // App space is reserved only when mIsSupportFD is false and the device is not a tablet;
        // otherwise every app group below is skipped and the base amount is returned.
        val isNeedInstallApp = !mIsSupportFD && !DeviceUtilCompat.isTablet()
        var maxAppDataSize: Long = 0
        var maxRestoreExtraDataSize: Long = 0
        var maxExtraDataSize: Long = 0
        // bothSupportCustomAppData picks whether group "10" or "9" seeds the largest and
        // second-largest sizes; both rank by appDataSize because needApkSize defaults to false.
        if (bothSupportCustomAppData) {
            val realMaxAppDataItem = maxAppDataItem?.takeIf { isNeedInstallApp && it.childItems.isNotEmpty() }
            if (null != realMaxAppDataItem) {
                val sortAppDataArray = getSortedAppSizes(realMaxAppDataItem.childItems)
                val camparApplicationSize =
                    sortAppDataArray.takeIf { it.isNotEmpty() }?.get(sortAppDataArray.size - 1)
                        ?: 0L
                maxAppDataSize = camparApplicationSize
                maxRestoreExtraDataSize = if (sortAppDataArray.size > 1) {
                    sortAppDataArray[sortAppDataArray.size - 2]
                } else {
                    0
                }
            }
        } else {
            val realMaxApkItem = maxInstallApkItem?.takeIf { isNeedInstallApp && it.childItems.isNotEmpty() }
            if (null != realMaxApkItem) {
                val sortAppDataArray = getSortedAppSizes(realMaxApkItem.childItems)
                val camparApplicationSize =
                    sortAppDataArray.takeIf { it.isNotEmpty() }?.get(sortAppDataArray.size - 1)
                        ?: 0L
                maxAppDataSize = camparApplicationSize
                if (sortAppDataArray.size > 1) {
                    maxRestoreExtraDataSize = sortAppDataArray[sortAppDataArray.size - 2]
                }
            }
        }
        // Group "11" is then merged in: a new largest demotes the old largest to a candidate for
        // second place, compared against group 11's own second entry; e.g. current 500/300 and
        // group 11 ending [..., 400, 800] give 800/500.
        val realMaxExtraDataItem = maxExtraDataItem?.takeIf { isNeedInstallApp && it.childItems.isNotEmpty() }
        if (null != realMaxExtraDataItem) {
            val sortAppDataArray = getSortedAppSizes(realMaxExtraDataItem.childItems)
            if (sortAppDataArray.isNotEmpty() && sortAppDataArray[sortAppDataArray.size - 1] > maxAppDataSize) {
                maxExtraDataSize = maxAppDataSize
                maxAppDataSize = sortAppDataArray[sortAppDataArray.size - 1]
                if (sortAppDataArray.size > 1 && sortAppDataArray[sortAppDataArray.size - 2] > maxExtraDataSize) {
                    maxRestoreExtraDataSize = sortAppDataArray[sortAppDataArray.size - 2]
                } else {
                    maxRestoreExtraDataSize = maxExtraDataSize
                }
            } else if (sortAppDataArray.isNotEmpty() && sortAppDataArray[sortAppDataArray.size - 1] > maxRestoreExtraDataSize) {
                maxRestoreExtraDataSize = sortAppDataArray[sortAppDataArray.size - 1]
            }
        }

        // Required space is the base plus the largest and second-largest app sizes.
        val size = currentAppDataRequiredSize + maxAppDataSize + maxRestoreExtraDataSize
        Logger.d(TAG, "getMinSizeRequired, max app data size = $maxAppDataSize")
        Logger.d(TAG, "getMinSizeRequired, second app data size = $maxRestoreExtraDataSize")
        Logger.d(TAG, "getMinSizeRequired size =$size")
        return size
    }

    //根据已选择的模块数据大小，计算预计恢复时间（单位ms）
    fun getPreviewTimeAndSize(): Pair<Long, Long> {
        val appDataGroup: IPrepareGroupItem? = originalGroupDataMap["10"]
        val extraDataGroup: IPrepareGroupItem? =
            originalGroupDataMap["11"]
        val apkItem: IItem? = originalGroupDataMap["9"]
        val allItems = originalGroupDataMap.values.flatMap { group -> group.childItems }
        var apItem: IItem? = null
        var size: Long = 0
        var musicSize: Long = 0
        var recordSize: Long = 0
        var previewTime: Long = 0
        // Every checked child adds its size and half of its estimated restore time; an unchecked
        // "870" item is remembered for later.
        allItems.forEach { item ->
            if (item.isChecked) {
                size += item.size
                previewTime += estimateItemRestoreTime(item) / 2
                if (item.id == "1040") {
                    musicSize = item.size
                } else if (item.id == "64") {
                    recordSize = item.size
                }
            } else if ("870" == item.id) {
                apItem = item
            }
        }
        // When both "1040" and "64" are checked, the smaller size is removed from the total; an
        // error is logged if "1040" is the larger.
        if (musicSize > 0 && recordSize > 0) {
            size -= musicSize.coerceAtMost(recordSize)
            if (musicSize > recordSize) {
                Logger.e(TAG, "getPreviewTimeAndSize music size error ms=$recordSize")
            }
        }
        // Media bytes inside checked apps' folders are removed for groups "10" and "11" when those
        // groups are checked.
        appDataGroup?.takeIf { it.isChecked }?.let { group ->
            size = subtractCheckedAppSize(group, size)
        }
        extraDataGroup?.takeIf { it.isChecked }?.let { group ->
            size = subtractCheckedAppSize(group, size)
        }
        // 应用组已勾选时，计入未勾选的870项大小
        apkItem?.takeIf { it.isChecked }?.let {
            // The unchecked "870" size is added only when group "9" is checked; apItem stays null
            // if "870" was checked or absent.
            size += apItem?.size ?: 0L
        }
        // Transfer time in ms is bytes × 1000 divided by 25 MiB/s with 5 GHz support or 5 MiB/s
        // without, e.g. 250 MiB at 25 MiB/s adds 10000 ms; the pair returned is (bytes, ms).
        previewTime += 1000 * size / (if (mIs5GHzBandSupported) 25 * 1024 * 1024L else 5 * 1024 * 1024L)
        return size to previewTime
    }
}

/*
 * Extension helpers over the adapter's item and group beans that keep selection totals, fill items
 * from data models, test numeric state codes and build count text. Selection runs through
 * selectItem and deselectItem, which adjust itemCount and totalSize step by step, while
 * recalculateSelection rebuilds both from the checked children. State codes are shared:
 * parentState 8 marks a canceled item, written by cancelPendingItems and applyItemInfo and read by
 * isCanceled and hasFailedItem. State 10 counts as both complete and failed. Top-level functions
 * with @JvmName and short alias names forward to the same extensions.
 */
package app.itemmodel

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import app.extensions.isValidId
import app.transfer.protocol.AppInfoCache
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.foundation.model.DataItem
import com.oplus.foundation.model.GroupItem
import foundation.selecteddata.ItemUpdateInfo
import java.util.Locale
import kotlin.math.max
import transfer.TransferData
import util.DisplayUtil

fun IPrepareGroupItem.recalculateSelection() {
    // Both totals are zeroed first, so the result depends only on the children that are checked
    // now. Example: checked children with totalCount 3 and 5 and sizes 100 and 200 give itemCount
    // 2 when isGroupChecked, otherwise 8, and totalSize 300 in both cases.
    itemCount = 0
    totalSize = 0
    val checkedItems = childItems.filter { it.isChecked }
    checkedItems.forEach {
        itemCount = itemCount + if (isGroupChecked) 1 else it.totalCount
        totalSize = totalSize + it.size
    }
    // The group reads as checked only while at least one unit is counted, so no checked children
    // leaves it unchecked.
    isChecked = itemCount > 0
}

/**
 * Adds to the running totals without rebuilding them, using the same per-child rule as
 * recalculateSelection. deselectItem subtracts exactly these amounts, so each call should be
 * paired with a matching deselect.
 */
fun IPrepareGroupItem.selectItem(target: IItem) {
    target.isChecked = true
    itemCount = itemCount + if (isGroupChecked) 1 else target.totalCount
    totalSize = (totalSize) + target.size
    isChecked = itemCount > 0
}

fun IGroupItem.cancelPendingItems() {
    childItems.forEach {
        // Completed children keep their state. Every other child is marked canceled through
        // parentState 8, which hasFailedItem then reports.
        if (!it.isCompleteState()) {
            it.parentState = 8
        }
    }
}

fun SharedSelectedData.toSelectionInfo(): TransferData {
    // Builds a new TransferData from the selection field by field. selectedApps is always left
    // null.
    val transferData = TransferData()
    transferData.transferId = this.restorePath
    transferData.selectTypes = this.selectedTypes
    transferData.selectedApps = null
    transferData.compressed = this.isBreakResume
    transferData.selectedFiles = this.selectedApplicationLabels
    transferData.selectedMedia = this.selectedPackages
    transferData.selectedDocs = this.selectedFilePaths
    transferData.sizeByType = this.selectedSizeMap
    transferData.countByType = this.selectedCountMap
    transferData.skippedTypes = this.selectedTransferAppDataPackages
    transferData.bytesByType = this.selectedApkSizeMap
    transferData.timeByType = this.selectedAppDataMap
    transferData.totalSize = this.selectedTotalSize
    return transferData
}

fun IItem.bindGroupItem(
    group: GroupItem
): IItem {
    this.title = group.title ?: ""
    // State 11 marks a group with no items, and needShowLoadIcon looks for that value. Any other
    // count gives 12.
    this.state = if (group.itemCount == 0) 11 else 12
    this.isNoData = group.hidden
    this.isChecked = group.expanded
    return this
}

fun IItem.copyItemFrom(
    source: IItem
): IItem {
    this.title = source.title
    // Copies every shown field except id, which the receiver keeps, and parentState, which is
    // cleared so a canceled mark never carries over.
    this.parentState = null
    this.subTitle = source.subTitle
    this.packageName = source.packageName
    this.totalCount = source.totalCount
    this.completedCount = source.completedCount
    this.iconResourceId = source.iconResourceId
    this.size = source.size
    this.cacheSize = source.cacheSize
    this.apkSize = source.apkSize
    this.appDataSize = source.appDataSize
    this.path = source.path
    this.applicationName = source.applicationName
    this.sourceBundle = source.sourceBundle
    this.state = source.state
    this.isNoData = source.isNoData
    this.isChecked = source.isChecked
    return this
}

fun IItem.bindDataItem(
    dataItem: DataItem
): IItem {
    this.title = dataItem.title ?: ""
    this.parentState = null
    this.subTitle = dataItem.summary ?: ""
    this.packageName = dataItem.packageName
    // Numeric fields go through DisplayUtil helpers with a default of 0, and null strings become
    // "", so the item never takes a null title, subtitle, path or application name.
    this.totalCount = DisplayUtil.intOrDefault(dataItem.type, 0)
    this.completedCount = DisplayUtil.intOrDefault(dataItem.flags, 0)
    this.iconResourceId = dataItem.order
    this.size = DisplayUtil.longOrDefault(dataItem.createdTime, 0L)
    this.cacheSize = DisplayUtil.longOrDefault(dataItem.modifiedTime, 0L)
    this.apkSize = DisplayUtil.longOrDefault(dataItem.size, 0L)
    this.appDataSize = DisplayUtil.longOrDefault(dataItem.duration, 0L)
    this.path = dataItem.path ?: ""
    this.applicationName = dataItem.description ?: ""
    this.sourceBundle = dataItem.extras
    this.state = dataItem.state
    this.isNoData = dataItem.enabled
    this.isChecked = dataItem.checked
    return this
}

fun IGroupItem.formatGroupProgress(
    byType: Boolean = true,
    format: String? = null
): String {
    val locale = Locale.getDefault()
    val buffer = StringBuilder()
    // Group "16" does not count the apps held in the app info cache
    var completed = if (id == "16") {
        // Subtracting the cache size can go negative. Example: completedCount 5 with 7 cached apps
        // gives -2, which the next line clamps to 0.
        completedCount - AppInfoCache.getInstance().appList.size
    } else {
        completedCount
    }
    completed = max(completed, 0)
    val isRtl = TextUtils.getLayoutDirectionFromLocale(locale) ==
            View.LAYOUT_DIRECTION_RTL
    if (byType) {
        // Numbers are wrapped in RTL embedding marks for right-to-left locales
        if (isRtl) buffer.append("\u202B")
        buffer.append(String.format(locale, "%d", completed))
        if (isRtl) buffer.append("\u202C")
        buffer.append("/")
        if (isRtl) buffer.append("\u202B")
        buffer.append(String.format(locale, "%d", max(totalCount, 0)))
        if (isRtl) buffer.append("\u202C")
    } else if (isGroupChecked && childItems.size > 0 && childItems.size != totalCount) {
        buffer.append(String.format(locale, "%d", childItems.size))
    } else {
        buffer.append(String.format(locale, "%d", max(totalCount, 0)))
    }
    // The plain count is passed to format as its one argument. Example: "3/10" with "%s done"
    // gives "3/10 done". A null format returns the bare text.
    val result = if (format == null) null else String.format(locale, format, buffer.toString())
    return result ?: buffer.toString()
}

fun IPrepareGroupItem.formatSelectionCount(
    format: String?
): String {
    val buffer = StringBuilder()
    val locale = Locale.getDefault()
    val isRtl = TextUtils.getLayoutDirectionFromLocale(locale) ==
            View.LAYOUT_DIRECTION_RTL
    // The "selected/total" form appears only while the group is checked and something is counted.
    // Unlike formatGroupProgress, totalCount is not clamped at zero here.
    if (isGroupChecked && itemCount != 0) {
        if (isRtl) buffer.append("\u202B")
        buffer.append(String.format(locale, "%d", itemCount))
        if (isRtl) buffer.append("\u202C")
        buffer.append("/")
        if (isRtl) buffer.append("\u202B")
        buffer.append(String.format(locale, "%d", totalCount))
        if (isRtl) buffer.append("\u202C")
    } else {
        buffer.append(String.format(locale, "%d", totalCount))
    }
    val result = if (format == null) null else String.format(locale, format, buffer.toString())
    return result ?: buffer.toString()
}

fun IGroupItem.hasFailedItem(): Boolean = childItems.any {
    // A child fails the group if its own state is 10 or if it was canceled through parentState 8.
    it.state == 10 || it.parentState == 8
}

fun IItem.isSpecialItemId(): Boolean =
    8 == Integer.parseInt(this.id) ||
            9 == Integer.parseInt(this.id) ||
            10 == Integer.parseInt(this.id) ||
            11 == Integer.parseInt(this.id)

fun IItem.isCompleteState(): Boolean =
    this.state == 3 || this.state == 6 ||
            this.state == 4 || this.state == 7 ||
            this.state == 10

fun IPrepareGroupItem.shouldShowGroup(pageType: Int): Boolean {
    // Group "8" is never shown, and group "9" only when pageType is 1.
    return this.id != "8" &&
            (pageType == 1 ||
                    this.id != "9")
}

fun IPrepareGroupItem.isMediaGroup(): Boolean =
    4 == Integer.parseInt(this.id) ||
            5 == Integer.parseInt(this.id) ||
            6 == Integer.parseInt(this.id) ||
            7 == Integer.parseInt(this.id)

fun IPrepareGroupItem.deselectItem(target: IItem) {
    // This is the inverse of selectItem. Subtracting for an item that was never added can push
    // itemCount below zero, and isChecked then becomes false.
    target.isChecked = false
    itemCount = itemCount - if (isGroupChecked) 1 else target.totalCount
    totalSize = (totalSize) - target.size
    isChecked = itemCount > 0
}

fun IItem.applyItemInfo(
    info: ItemUpdateInfo,
    includeIds: Boolean = true
) {
    // Each field is applied only if present and, for the counts, only if isValidId accepts the
    // value. Absent or rejected fields leave the item as it was.
    info.completeCount?.takeIf { isValidId(it.toInt()) }?.let {
        this.completedCount = it.toInt()
    }
    info.maxCount?.takeIf { isValidId(it.toInt()) }?.let {
        this.totalCount = it.toInt()
    }
    info.itemSubTitle?.takeIf { it.isNotEmpty() }?.let {
        this.subTitle = it
    }
    // With includeIds false the state is never touched. A state of 8 goes to parentState, marking
    // the item canceled, and leaves state as it was.
    info.itemState?.takeIf { includeIds && isValidId(it) }?.let { stateValue ->
        if (stateValue == 8) {
            this.parentState = 8
        } else {
            this.state = stateValue
        }
    }
    info.packageName?.let { this.packageName = it }
}

fun IItem.getIconKey(): String {
    // Example: id "3" with package "pkg" gives "3-pkg". A null packageName is joined as the text
    // "null".
    return id + "-" + packageName
}

fun IGroupItem.needShowLoadIcon(): Boolean {
    // True only for a prepare group that has not finished preparing and still holds state 11, the
    // no-items value set by bindGroupItem.
    return this is IPrepareGroupItem &&
            !this.isPrepareComplete &&
            state == 11
}

fun IPrepareGroupItem.isAppOrAppDataItem(): Boolean =
    9 == Integer.parseInt(this.id) ||
            10 == Integer.parseInt(this.id) ||
            11 == Integer.parseInt(this.id)

fun IItem.isCanceled(): Boolean {
    return this.parentState != null && this.parentState == 8
}

fun IGroupItem.isCompleteAndSuccess(): Boolean =
    this.completedCount == this.totalCount && !hasFailedItem()

fun IItem.isFailed(): Boolean = this.state == 10

fun IItem.isRestoreComplete(): Boolean =
        this.state == 4 || this.state == 10

fun IItem.isSameItem(target: IItem): Boolean {
    // Items of group "16" are matched by package name, all others by id
    val matchByPackage = Integer.parseInt(id) == 16
    val selfKey = if (matchByPackage) {
        packageName
    } else {
        id
    }
    val compareKey = if (matchByPackage) {
        target.packageName
    } else {
        target.id
    }
    return selfKey == compareKey
}

fun IGroupItem.refreshCheckedState() {
    // Sets the expanded flag rather than the checked flag. It is true only when the group is
    // checked, has children and is not expandable.
    setExpanded(isGroupChecked && childItems.isNotEmpty() && !isExpandable())
}

// Copies the object by writing it to a Parcel and reading it back
fun <T : Parcelable> Parcelable.deepCopyParcelable(): T? {
    // The parcel is recycled in finally, so it goes back to the pool even if writing or reading
    // throws. The data position is reset to 0 so the read starts at the written object.
    val parcel = Parcel.obtain()
    return try {
        parcel.writeParcelable(this, 0)
        parcel.setDataPosition(0)
        // Reads with this object's own class loader, and the result is cast unchecked to T, so a
        // mismatched T fails only when the caller uses it.
        parcel.readParcelable(this.javaClass.classLoader)
    } finally {
        parcel.recycle()
    }
}

// The same helpers in the form most callers use: the item passed first.

@JvmName("isCanceledOf")
fun isCanceled(item: IItem): Boolean = item.isCanceled()

@JvmName("isCompleteStateOf")
fun isCompleteState(item: IItem): Boolean = item.isCompleteState()

@JvmName("isRestoreCompleteOf")
fun isRestoreComplete(item: IItem): Boolean = item.isRestoreComplete()

@JvmName("isCompleteAndSuccessOf")
fun isCompleteAndSuccess(item: IGroupItem): Boolean = item.isCompleteAndSuccess()

@JvmName("needShowLoadIconOf")
fun needShowLoadIcon(item: IGroupItem): Boolean = item.needShowLoadIcon()

@JvmName("isSpecialItemIdOf")
fun isSpecialItemId(item: IItem): Boolean = item.isSpecialItemId()

@JvmName("isSameItemOf")
fun isSameItem(item: IItem, target: IItem): Boolean = item.isSameItem(target)

@JvmName("shouldShowGroupOf")
fun shouldShowGroup(item: IPrepareGroupItem, pageType: Int): Boolean = item.shouldShowGroup(pageType)

@JvmName("formatSelectionCountOf")
fun formatSelectionCount(item: IPrepareGroupItem, format: String?): String = item.formatSelectionCount(format)

@JvmName("formatGroupProgressOf")
fun formatGroupProgress(item: IGroupItem, showSize: Boolean = true, format: String? = null): String =
    item.formatGroupProgress(showSize, format)

@JvmName("copyItemFromOf")
fun copyItemFrom(item: IItem, source: IItem): IItem = item.copyItemFrom(source)

@JvmName("bindDataItemOf")
fun bindDataItem(item: IItem, dataItem: DataItem): IItem = item.bindDataItem(dataItem)

@JvmName("applyItemInfoOf")
fun applyItemInfo(item: IItem, info: ItemUpdateInfo, includeIds: Boolean = true) = item.applyItemInfo(info, includeIds)

@JvmName("deepCopyParcelableOf")
fun <T : Parcelable> deepCopyParcelable(source: T): T? = source.deepCopyParcelable()

// The names the progress handlers and beans call these helpers by.

fun IItem.applyDataItem(dataItem: DataItem): IItem = bindDataItem(dataItem)

fun IItem.copyFrom(source: IItem): IItem = copyItemFrom(source)

fun IItem.updateByInfo(info: ItemUpdateInfo, includeIds: Boolean = true) = applyItemInfo(info, includeIds)

fun <T : Parcelable> Parcelable.deepCopy(): T? = deepCopyParcelable()

/**
 * Forwards to refreshCheckedState, which sets the expanded flag from the group's checked state
 * rather than flipping it.
 */
fun IGroupItem.toggleExpandState() = refreshCheckedState()

/**
 * The count text of a group: "done/total" when [byType], otherwise a single count.
 */
fun IGroupItem.formatCountText(byType: Boolean): String = formatGroupProgress(byType)

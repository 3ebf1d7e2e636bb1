package com.oplus.foundation.activity.adapter.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.backup.util2.ModuleTypeHelper
import app.itemmodel.formatSelectionCount
import app.itemmodel.isSpecialItemId
import app.log.SizeFormatter
import com.realme.backuprestore.R
import java.util.Collections

/**
 * Group row that wraps one IItem: most IItem calls forward to item, while counts, sizes, progress
 * and completion are kept here. Several fields are reached through renamed accessors (selectCount
 * as itemCount, selectSize as totalSize, noDataCount as prepareProgress, loadComplete as
 * isPrepareComplete), so a rename in one place must be matched in the other.
 */
class PrepareGroupItem(
    val item: IItem,
    override val childItems: MutableList<IItem> = Collections.synchronizedList(ArrayList()),
    var childExpandState: Boolean = false,
    private val supportExpand: Boolean,
    var selectCount: Int = 0,
    var selectSize: Long = 0L,
    private val supportCustomAppData: Boolean = false,
    var noDataCount: Int = 0,
    var loadComplete: Boolean = false
) : Parcelable, IItem, IPrepareGroupItem {

    /**
     * Not written to the parcel and not part of equals or hashCode, so a copy made from a parcel
     * always starts with false here.
     */
    var allSelected = false

    override val viewType = 1

    override val childCount: Int
        get() {
            // isSelectedAll is the negation of supportExpand, the reverse of what its name says.
            val isSelectedAll = !isGroupChecked()
            // Result is 0 when there is no data or nothing is selected, 2 when there are no
            // children or the counts add up to totalCount, otherwise 1. With supportExpand false,
            // itemCount 3 and totalCount 3 give 2; with supportExpand true, itemCount 2,
            // prepareProgress 1 and totalCount 3 also give 2.
            val childrenList = when {
                isNoData() || itemCount == 0 -> 0
                childItems.isEmpty() ||
                        isSelectedAll && itemCount == totalCount ||
                        !isSelectedAll && itemCount + prepareProgress == totalCount -> 2
                else -> 1
            }
            return childrenList
        }

    override fun isExpandable(): Boolean {
        return childExpandState
    }

    override fun setExpanded(expanded: Boolean) {
        childExpandState = expanded
    }

    override fun isGroupChecked(): Boolean {
        return supportExpand
    }

    override fun setChecked(checked: Boolean) {
        item.setChecked(checked)
    }

    override fun isChecked(): Boolean = item.isChecked()

    override fun isSupportChecked(): Boolean = item.isSupportChecked()

    override fun setSupportChecked(supportChecked: Boolean) {
        item.setSupportChecked(supportChecked)
    }

    override fun isNoData(): Boolean = item.isNoData()

    override fun setNoData(noData: Boolean) {
        item.setNoData(noData)
    }

    override fun getDisplayTitle(context: Context): String {
        // id is parsed with toInt(), so a non-numeric id throws NumberFormatException.
        return context.getString(ModuleTypeHelper.getModuleTitleRes(id.toInt(), isSupportCustomAppData()))
    }

    override fun getDescription(context: Context): String = item.getDescription(context)

    override fun getGroupTitle(context: Context): String {
        var groupTitle = formatSelectionCount(this, context.getString(R.string.unit_system))
        // A partial selection shows the selected size, otherwise the item's own size
        val sizeTitle = if (itemCount > 0 && itemCount != totalCount) {
            SizeFormatter.formatSizeDefault(context, totalSize)
        } else {
            SizeFormatter.formatSizeDefault(context, size)
        }
        groupTitle += context.getString(R.string.append_spaces_3) + sizeTitle
        return groupTitle
    }

    override fun getStateColor(context: Context): Int = item.getStateColor(context)

    override fun setCompletedCount(completedCount: Int) = item.setCompletedCount(completedCount)

    override fun getParentState(): Int? = item.getParentState()

    override fun setParentState(parentState: Int?) = item.setParentState(parentState)

    override fun getCompletedCount(): Int = item.getCompletedCount()

    override fun getNotRecommendedHint(context: Context, isNotRecommendedItem: Boolean): String =
        item.getNotRecommendedHint(context, isNotRecommendedItem)

    override fun setIconResourceId(iconResourceId: Int) = item.setIconResourceId(iconResourceId)

    override fun getIconResourceId(): Int = item.getIconResourceId()

    override fun getId(): String = item.getId()

    override fun setId(id: String)  = item.setId(id)

    override fun getTitle(): String = item.getTitle()

    override fun setTitle(title: String) = item.setTitle(title)

    override fun getSubTitle(): String = item.getSubTitle()

    override fun getPackageName(): String = item.getPackageName()

    override fun setPackageName(packageName: String) = item.setPackageName(packageName)

    override fun getApplicationName(): String = item.getApplicationName()

    override fun setApplicationName(applicationName: String) = item.setApplicationName(applicationName)

    override fun getPath(): String = item.getPath()

    override fun setPath(path: String) = item.setPath(path)

    override fun getSize(): Long = item.getSize()

    override fun setSize(size: Long) = item.setSize(size)

    override fun getCacheSize(): Long = item.getCacheSize()

    override fun setCacheSize(cacheSize: Long) = item.setCacheSize(cacheSize)

    override fun getState(): Int = item.getState()

    override fun setState(state: Int) = item.setState(state)

    override fun getTotalCount(): Int = item.getTotalCount()

    override fun setTotalCount(totalCount: Int) = item.setTotalCount(totalCount)

    override fun setApkSize(apkSize: Long) = item.setApkSize(apkSize)

    override fun getApkSize(): Long = item.getApkSize()

    fun isSupportCustomAppData(): Boolean = supportCustomAppData

    override fun getAppDataSize(): Long = item.getAppDataSize()

    override fun setAppDataSize(appDataSize: Long) = item.setAppDataSize(appDataSize)

    override fun setPrepareComplete(prepareComplete: Boolean) {
        loadComplete = prepareComplete
    }

    override fun isPrepareComplete(): Boolean {
        return loadComplete
    }

    override fun getPrepareProgress(): Int {
        return noDataCount
    }

    override fun setPrepareProgress(prepareProgress: Int) {
        this.noDataCount = prepareProgress
    }

    override fun getTotalSize(): Long {
        return selectSize
    }

    override fun setTotalSize(totalSize: Long) {
        this.selectSize = totalSize
    }

    override fun isPrepareFailed(): Boolean {
        // Reports failure only after preparing has completed, and only for ids that
        // isSpecialItemId accepts.
        return isSpecialItemId(this) && isPrepareComplete()
    }

    override fun isGroupSelected(): Boolean {
        // State 12 counts as selected even before preparing completes.
        return state == 12 || isPrepareComplete()
    }

    override fun getItemCount(): Int {
        return selectCount
    }

    override fun setCheckedCount(checkedCount: Int) {
        this.selectCount = checkedCount
    }

    override fun isGroupCheckable(): Boolean {
        return allSelected
    }

    override fun getSourceBundle() = item.getSourceBundle()
    override fun setSourceBundle(sourceBundle: Bundle?) = item.setSourceBundle(sourceBundle)

    /**
     * Fields are read in the order writeToParcel writes them: item, children, expand flag,
     * supportExpand, selectCount, selectSize, supportCustomAppData, noDataCount, loadComplete.
     * Changing either side alone shifts every later field. item must not be null or the !! throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<IItem>(IItem::class.java.classLoader)!!,
        arrayListOf<IItem>().apply {
            parcel.readList(this, IItem::class.java.classLoader)
        },
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
        parcel.writeList(childItems)
        parcel.writeByte(if (isExpandable()) 1 else 0)
        parcel.writeByte(if (isGroupChecked()) 1 else 0)
        parcel.writeInt(itemCount)
        parcel.writeLong(totalSize)
        parcel.writeByte(if (isSupportCustomAppData()) 1 else 0)
        parcel.writeInt(prepareProgress)
        parcel.writeByte(if (isPrepareComplete()) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the same fields that are written to the parcel; allSelected is left out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareGroupItem) return false

        if (item != other.item) return false
        if (childItems != other.childItems) return false
        if (isExpandable() != other.isExpandable()) return false
        if (isGroupChecked() != other.isGroupChecked()) return false
        if (itemCount != other.itemCount) return false
        if (totalSize != other.totalSize) return false
        if (isSupportCustomAppData() != other.isSupportCustomAppData()) return false
        if (prepareProgress != other.prepareProgress) return false
        return if (isPrepareComplete() != other.isPrepareComplete()) false else true
    }

    /**
     * Mixes the same fields as equals, so equal objects give equal hashes.
     */
    override fun hashCode(): Int {
        var result = item.hashCode()
        result = 31 * result + childItems.hashCode()
        result = 31 * result + (if (isExpandable()) 1 else 0)
        result = 31 * result + (if (isGroupChecked()) 1 else 0)
        result = 31 * result + itemCount
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + (if (isSupportCustomAppData()) 1 else 0)
        result = 31 * result + prepareProgress
        result = 31 * result + (if (isPrepareComplete()) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PrepareGroupItem(item=$item, childItems=$childItems, childExpandState=${isExpandable()}, " +
                "supportExpand=${isGroupChecked()}, selectCount=$itemCount, selectSize=$totalSize, supportCustomAppData=${isSupportCustomAppData()}, " +
                "noDataCount=$prepareProgress, loadComplete=${isPrepareComplete()})"
    }

    companion object CREATOR : Parcelable.Creator<PrepareGroupItem> {
        override fun createFromParcel(parcel: Parcel): PrepareGroupItem {
            return PrepareGroupItem(parcel)
        }

        override fun newArray(size: Int): Array<PrepareGroupItem?> {
            return arrayOfNulls(size)
        }
    }
}

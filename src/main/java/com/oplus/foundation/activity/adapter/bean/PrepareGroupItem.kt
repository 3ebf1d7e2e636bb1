/*
 * Wraps one IItem as a group row in a selection list. Most IItem properties read and write
 * straight through to the wrapped item, while the selection and loading counters live in this
 * object's own fields. Several interface properties are other names for those fields: itemCount is
 * selectCount, totalSize is selectSize, prepareProgress is noDataCount, isPrepareComplete is
 * loadComplete and isGroupChecked is supportExpand. childCount and getGroupTitle combine these
 * counters with the wrapped item's totalCount and size to pick a display state and build the
 * header text. writeToParcel, the Parcel constructor, equals, hashCode and toString all handle the
 * same nine constructor values in the same order.
 */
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
 * childItems defaults to a list from Collections.synchronizedList, so single calls such as add or
 * get lock the list, but iterating over it still needs a lock taken on the list itself.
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
     * Backs isGroupCheckable. It is not parcelled and is not part of equals or hashCode, so an
     * unparcelled copy starts at false, and two groups that differ only here compare equal.
     */
    var allSelected = false

    override val viewType = 1

    override val childCount: Int
        get() {
            // isSelectedAll is true only when supportExpand is false, and it decides which
            // completeness test applies below.
            val isSelectedAll = !isGroupChecked
            // The result is a state code of 0, 1 or 2, not the size of childItems. Example with
            // supportExpand true and totalCount 5: itemCount 3 with prepareProgress 2 gives 3 + 2
            // == 5, so the result is 2. itemCount 3 with prepareProgress 0 and a non-empty
            // childItems gives 1. itemCount 0 gives 0 before any other test runs.
            val childrenList = when {
                isNoData || itemCount == 0 -> 0
                // An empty childItems yields 2 even when the counts do not add up to totalCount.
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

    override val isGroupChecked: Boolean
        get() {
            return supportExpand
        }

    override var isChecked: Boolean
        get() = item.isChecked
        set(checked) {
            item.isChecked = checked
        }

    override var isSupportChecked: Boolean
        get() = item.isSupportChecked
        set(supportChecked) {
            item.isSupportChecked = supportChecked
        }

    override var isNoData: Boolean
        get() = item.isNoData
        set(noData) {
            item.isNoData = noData
        }

    override fun getDisplayTitle(context: Context): String {
        // id must parse as a decimal Int, or String.toInt throws NumberFormatException. The chosen
        // title resource also depends on supportCustomAppData.
        return context.getString(ModuleTypeHelper.getModuleTitleRes(id.toInt(), isSupportCustomAppData()))
    }

    override fun getDescription(context: Context): String = item.getDescription(context)

    override fun getGroupTitle(context: Context): String {
        // Starts with the selection-count text, then appends a separator string resource and a
        // formatted size.
        var groupTitle = formatSelectionCount(this, context.getString(R.string.unit_system))
        // A partial selection shows the selected size, otherwise the item's own size
        val sizeTitle = if (itemCount > 0 && itemCount != totalCount) {
            // Example: itemCount 2 of totalCount 5 shows totalSize, which is selectSize. itemCount
            // 0 or 5 falls through to the wrapped item's size.
            SizeFormatter.formatSizeDefault(context, totalSize)
        } else {
            SizeFormatter.formatSizeDefault(context, size)
        }
        groupTitle += context.getString(R.string.append_spaces_3) + sizeTitle
        return groupTitle
    }

    override fun getStateColor(context: Context): Int = item.getStateColor(context)

    override var completedCount: Int
        get() = item.completedCount
        set(completedCount) {
            item.completedCount = completedCount
        }

    override var parentState: Int?
        get() = item.parentState
        set(parentState) {
            item.parentState = parentState
        }

    override fun getNotRecommendedHint(context: Context, isNotRecommendedItem: Boolean): String =
        item.getNotRecommendedHint(context, isNotRecommendedItem)

    override var iconResourceId: Int
        get() = item.iconResourceId
        set(iconResourceId) {
            item.iconResourceId = iconResourceId
        }

    override val id: String
        get() = item.id

    override var title: String
        get() = item.title
        set(title) {
            item.title = title
        }

    override var subTitle: String
        get() = item.subTitle
        set(value) {
            item.subTitle = value
        }

    override var packageName: String
        get() = item.packageName
        set(packageName) {
            item.packageName = packageName
        }

    override var applicationName: String
        get() = item.applicationName
        set(applicationName) {
            item.applicationName = applicationName
        }

    override var path: String
        get() = item.path
        set(path) {
            item.path = path
        }

    override var size: Long
        get() = item.size
        set(size) {
            item.size = size
        }

    override var cacheSize: Long
        get() = item.cacheSize
        set(cacheSize) {
            item.cacheSize = cacheSize
        }

    override var state: Int
        get() = item.state
        set(state) {
            item.state = state
        }

    override var totalCount: Int
        get() = item.totalCount
        set(totalCount) {
            item.totalCount = totalCount
        }

    override var apkSize: Long
        get() = item.apkSize
        set(apkSize) {
            item.apkSize = apkSize
        }

    fun isSupportCustomAppData(): Boolean = supportCustomAppData

    override var appDataSize: Long
        get() = item.appDataSize
        set(appDataSize) {
            item.appDataSize = appDataSize
        }

    override var isPrepareComplete: Boolean
        get() {
            return loadComplete
        }
        set(prepareComplete) {
            loadComplete = prepareComplete
        }

    /**
     * Other name for noDataCount. When supportExpand is true, childCount adds it to itemCount to
     * test whether the group is complete.
     */
    override var prepareProgress: Int
        get() {
            return noDataCount
        }
        set(prepareProgress) {
            this.noDataCount = prepareProgress
        }

    override var totalSize: Long
        get() {
            return selectSize
        }
        set(totalSize) {
            this.selectSize = totalSize
        }

    override val isPrepareFailed: Boolean
        get() {
            // True only when isSpecialItemId accepts this item and loading has finished. For any
            // other id, a finished load never counts as failed.
            return isSpecialItemId(this) && isPrepareComplete
        }

    override val isGroupSelected: Boolean
        get() {
            // True once loading has completed, or earlier if the wrapped item's state equals 12.
            return state == 12 || isPrepareComplete
        }

    override var itemCount: Int
        get() {
            return selectCount
        }
        set(checkedCount) {
            this.selectCount = checkedCount
        }

    override val isGroupCheckable: Boolean
        get() {
            return allSelected
        }

    override var sourceBundle: Bundle?
        get() = item.sourceBundle
        set(sourceBundle) {
            item.sourceBundle = sourceBundle
        }

    /**
     * Reads the values in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every later value. The !! throws if the parcel holds a null item.
     * childItems comes back as a plain ArrayList, not the synchronized default.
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

    /**
     * Each Boolean is stored as one byte, 1 or 0, and is read back as true for any non-zero byte.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
        parcel.writeList(childItems)
        parcel.writeByte(if (isExpandable()) 1 else 0)
        parcel.writeByte(if (isGroupChecked) 1 else 0)
        parcel.writeInt(itemCount)
        parcel.writeLong(totalSize)
        parcel.writeByte(if (isSupportCustomAppData()) 1 else 0)
        parcel.writeInt(prepareProgress)
        parcel.writeByte(if (isPrepareComplete) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the nine parcelled values. childItems is compared element by element through List
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareGroupItem) return false

        if (item != other.item) return false
        if (childItems != other.childItems) return false
        if (isExpandable() != other.isExpandable()) return false
        if (isGroupChecked != other.isGroupChecked) return false
        if (itemCount != other.itemCount) return false
        if (totalSize != other.totalSize) return false
        if (isSupportCustomAppData() != other.isSupportCustomAppData()) return false
        if (prepareProgress != other.prepareProgress) return false
        return if (isPrepareComplete != other.isPrepareComplete) false else true
    }

    override fun hashCode(): Int {
        // Mixes the same values that equals compares, with multiplier 31, so equal groups hash
        // alike.
        var result = item.hashCode()
        result = 31 * result + childItems.hashCode()
        result = 31 * result + (if (isExpandable()) 1 else 0)
        result = 31 * result + (if (isGroupChecked) 1 else 0)
        result = 31 * result + itemCount
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + (if (isSupportCustomAppData()) 1 else 0)
        result = 31 * result + prepareProgress
        result = 31 * result + (if (isPrepareComplete) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PrepareGroupItem(item=$item, childItems=$childItems, childExpandState=${isExpandable()}, " +
                "supportExpand=${isGroupChecked}, selectCount=$itemCount, selectSize=$totalSize, supportCustomAppData=${isSupportCustomAppData()}, " +
                "noDataCount=$prepareProgress, loadComplete=${isPrepareComplete})"
    }

    /**
     * Android looks up the static CREATOR field, and a companion object named CREATOR provides it
     * to Java.
     */
    companion object CREATOR : Parcelable.Creator<PrepareGroupItem> {
        override fun createFromParcel(parcel: Parcel): PrepareGroupItem {
            return PrepareGroupItem(parcel)
        }

        override fun newArray(size: Int): Array<PrepareGroupItem?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Wraps one IItem as a group row in a progress list. Nearly every IItem property reads and writes
 * straight through to the wrapped item, while expansion, supportExpand, viewType and checkState
 * are held here. childCount is not derived from childItems: it is the checkState value given at
 * construction, and isGroupSelected is always true. getDisplayTitle and getGroupTitle build header
 * text from the module name, the progress text and the formatted size. isGroupCheckable turns true
 * once the wrapped item is complete or canceled. writeToParcel, the Parcel constructor, equals,
 * hashCode and toString all cover the same six constructor values in the same order.
 */
package com.oplus.foundation.activity.adapter.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.backup.util2.ModuleNameResolver
import app.itemmodel.formatGroupProgress
import app.itemmodel.isCanceled
import app.itemmodel.isCompleteState
import app.log.SizeFormatter
import com.realme.backuprestore.R

/**
 * viewType and checkState are read-only after construction, so a different child state needs a new
 * instance.
 */
class ProgressGroupItem(
    val item: IItem,
    override val childItems: MutableList<IItem> = ArrayList(),
    var childExpandState: Boolean = false,
    private val supportExpand: Boolean,
    override val viewType: Int = 1,
    val checkState: Int = 0
) : Parcelable, IItem, IProgressGroupItem {

    override val childCount: Int
        get() = checkState

    override val isGroupChecked: Boolean
        get() {
            return supportExpand
        }

    override fun isExpandable(): Boolean {
        return childExpandState
    }

    override fun setExpanded(expanded: Boolean) {
        childExpandState = expanded
    }

    override val isGroupSelected: Boolean
        get() {
            // Every progress group counts as selected, whatever its state.
            return true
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
        // Falls back to the wrapped item's title when ModuleNameResolver returns null for this id
        // and package.
        return ModuleNameResolver.getModuleName(id, packageName, context) ?: title
    }

    override fun getDescription(context: Context): String = item.getDescription(context)

    override fun getGroupTitle(context: Context): String {
        // The progress text comes first, followed by a separator string resource and the formatted
        // size of the wrapped item.
        val progressTitle = formatGroupProgress(this, false, context.getString(R.string.unit_system))
        // If the formatted size is null, an empty string is used in its place.
        val sizeTitle = SizeFormatter.formatSizeDefault(context, size) ?: ""
        return (progressTitle + context.getString(R.string.append_spaces_3) + sizeTitle)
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

    override var appDataSize: Long
        get() = item.appDataSize
        set(appDataSize) {
            item.appDataSize = appDataSize
        }

    override val isGroupCheckable: Boolean
        get() {
            // True once isCompleteState or isCanceled accepts this item, and false while neither
            // does.
            return isCompleteState(this) || isCanceled(this)
        }

    override var sourceBundle: Bundle?
        get() = item.sourceBundle
        set(sourceBundle) {
            item.sourceBundle = sourceBundle
        }

    /**
     * Reads the values back in writeToParcel's order: item, childItems, the two flags, viewType,
     * then checkState. The !! throws if the item was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<IItem>(IItem::class.java.classLoader)!!,
        arrayListOf<IItem>().apply {
            parcel.readList(this, IItem::class.java.classLoader)
        },
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * viewType is written even though it defaults to 1, so a non-default value survives the round
     * trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
        parcel.writeList(childItems)
        parcel.writeByte(if (isExpandable()) 1 else 0)
        parcel.writeByte(if (isGroupChecked) 1 else 0)
        parcel.writeInt(viewType)
        parcel.writeInt(checkState)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * All six parcelled values take part. childItems equality depends on each element's equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressGroupItem) return false

        if (item != other.item) return false
        if (childItems != other.childItems) return false
        if (isExpandable() != other.isExpandable()) return false
        if (isGroupChecked != other.isGroupChecked) return false
        if (viewType != other.viewType) return false
        return if (checkState != other.checkState) false else true
    }

    override fun hashCode(): Int {
        // Mixes the same six values that equals compares, with multiplier 31, so equal groups get
        // equal hashes.
        var result = item.hashCode()
        result = 31 * result + childItems.hashCode()
        result = 31 * result + (if (isExpandable()) 1 else 0)
        result = 31 * result + (if (isGroupChecked) 1 else 0)
        result = 31 * result + viewType
        result = 31 * result + checkState
        return result
    }

    override fun toString(): String {
        return "ProgressGroupItem(item=$item, childItems=$childItems, childExpandState=${isExpandable()}, " +
                "supportExpand=${isGroupChecked}, viewType=$viewType, checkState=$checkState)"
    }

    /**
     * Named CREATOR so that Android's Parcel code finds it as the static creator field.
     */
    companion object CREATOR : Parcelable.Creator<ProgressGroupItem> {
        override fun createFromParcel(parcel: Parcel): ProgressGroupItem {
            return ProgressGroupItem(parcel)
        }

        override fun newArray(size: Int): Array<ProgressGroupItem?> {
            return arrayOfNulls(size)
        }
    }
}

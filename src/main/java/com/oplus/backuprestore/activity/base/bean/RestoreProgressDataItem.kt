/*
 * Wraps a DataItem so it can appear as a restore-progress list entry and be passed through a
 * Parcel. All IItem properties read from and write through to the wrapped item, so state set on
 * the wrapper is shared with every other holder of that DataItem. getDescription is the one method
 * with its own logic: it maps the item's state to restore-specific status strings that differ from
 * the backup wrapper's. Equality, hashing and parceling depend only on the wrapped item.
 */
package com.oplus.backuprestore.activity.base.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.itemmodel.isCanceled
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.realme.backuprestore.R

/**
 * item is public; assigning a property through the wrapper is the same as assigning it on item.
 */
class RestoreProgressDataItem(val item: DataItem) : Parcelable, IItem {
    companion object {
        @JvmField
        val CREATOR = RestoreProgressDataItemCreator()
    }

    /**
     * Chooses a restore status string from the forwarded state instead of asking the wrapped item.
     * Example: state 4 gives restore_complete, and state 2 gives item_state_text_restoring, or
     * restore_break when canceled. State 3, which the backup wrapper shows as complete, matches no
     * branch here and yields an empty string.
     */
    override fun getDescription(context: Context): String {
        // A canceled item shows the failure or break text instead of its waiting or running text
        val resId = when (state) {
            0 -> if (isCanceled(this)) R.string.restore_fail else R.string.state_wait
            2 ->
                if (isCanceled(this)) R.string.restore_break else R.string.item_state_text_restoring
            4 -> R.string.restore_complete
            8, 10 -> R.string.restore_fail
            else -> 0
        }
        // Zero means no text is defined for the state, so the resource lookup is skipped and an
        // empty string comes back.
        return if (resId != 0) context.getString(resId) else ""
    }

    override fun getDisplayTitle(context: Context): String {
        return item.getDisplayTitle(context)
    }

    override fun getNotRecommendedHint(context: Context, isNotRecommendedItem: Boolean): String {
        return item.getNotRecommendedHint(context, isNotRecommendedItem)
    }

    override fun getStateColor(context: Context): Int {
        return item.getStateColor(context)
    }

    /**
     * Every overridden property below forwards its getter and setter to the same-named property of
     * item, with no checks in this class.
     */
    override var isNoData: Boolean
        get() = item.isNoData
        set(value) {
            item.isNoData = value
        }

    override var isSupportChecked: Boolean
        get() = item.isSupportChecked
        set(value) {
            item.isSupportChecked = value
        }

    override var isChecked: Boolean
        get() = item.isChecked
        set(value) {
            item.isChecked = value
        }

    override var parentState: Int?
        get() = item.parentState
        set(value) {
            item.parentState = value
        }

    override var applicationName: String
        get() = item.applicationName
        set(value) {
            item.applicationName = value
        }

    override var packageName: String
        get() = item.packageName
        set(value) {
            item.packageName = value
        }

    override var cacheSize: Long
        get() = item.cacheSize
        set(value) {
            item.cacheSize = value
        }

    override var apkSize: Long
        get() = item.apkSize
        set(value) {
            item.apkSize = value
        }

    override var appDataSize: Long
        get() = item.appDataSize
        set(value) {
            item.appDataSize = value
        }

    override var sourceBundle: Bundle?
        get() = item.sourceBundle
        set(value) {
            item.sourceBundle = value
        }

    override var completedCount: Int
        get() = item.completedCount
        set(value) {
            item.completedCount = value
        }

    override var totalCount: Int
        get() = item.totalCount
        set(value) {
            item.totalCount = value
        }

    override var size: Long
        get() = item.size
        set(value) {
            item.size = value
        }

    override var path: String
        get() = item.path
        set(value) {
            item.path = value
        }

    /**
     * This is the value getDescription branches on; setting it changes which restore text the next
     * call returns.
     */
    override var state: Int
        get() = item.state
        set(value) {
            item.state = value
        }

    override var iconResourceId: Int
        get() = item.iconResourceId
        set(value) {
            item.iconResourceId = value
        }

    override var subTitle: String
        get() = item.subTitle
        set(value) {
            item.subTitle = value
        }

    /**
     * id and viewType are read-only here and only mirror the wrapped item.
     */
    override val id: String
        get() = item.id

    override val viewType: Int
        get() = item.viewType

    override var title: String
        get() = item.title
        set(value) {
            item.title = value
        }

    /**
     * Reads the single DataItem written by writeToParcel with DataItem's class loader. The !!
     * throws a NullPointerException if the parcel holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(DataItem::class.java.classLoader)!!
    )

    /**
     * Because the type check comes first, a BackupProgressDataItem wrapping the same DataItem is
     * never equal to this wrapper, even though both delegate to that item.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RestoreProgressDataItem) return false

        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun toString(): String {
        return "RestoreProgressDataItem(item=$item)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the wrapped item; the parcel constructor expects exactly this one value, so both
     * sides must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }

    /**
     * Factory reached through CREATOR. newArray hands back a null-filled array of the requested
     * size.
     */
    class RestoreProgressDataItemCreator : Parcelable.Creator<RestoreProgressDataItem> {
        override fun createFromParcel(parcel: Parcel): RestoreProgressDataItem {
            return RestoreProgressDataItem(parcel)
        }

        override fun newArray(size: Int): Array<RestoreProgressDataItem?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Wraps a DataItem so it can appear as a backup-progress list entry and be passed through a
 * Parcel. Every IItem property reads from and writes through to the wrapped item, so the wrapper
 * keeps no state of its own. Changes made through it are seen by any other holder of the same
 * DataItem. Only getDescription adds behavior: it picks a backup-specific status string from the
 * item's state. Equality, hashing and parceling all rest on the wrapped item alone.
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
 * The item is public, so callers can reach the wrapped DataItem directly; setting any property on
 * this wrapper has the same effect as setting it on item.
 */
class BackupProgressDataItem(val item: DataItem) : Parcelable, IItem {
    companion object {
        @JvmField
        val CREATOR = BackupProgressDataItemCreator()
    }

    /**
     * Maps the forwarded state to a string resource and resolves it with the given context; the
     * wrapped item's own getDescription is never called. Example: state 3 gives the
     * backup_complete text and state 8 or 10 the backup_fail text. A state not listed, such as 2,
     * maps to 0 and returns an empty string.
     */
    override fun getDescription(context: Context): String {
        // A canceled item shows the failure text instead of its waiting or running text
        val resId = when (state) {
            0 -> if (isCanceled(this)) R.string.backup_fail else R.string.state_wait
            1 -> if (isCanceled(this)) R.string.backup_fail else R.string.state_backuping
            3 -> R.string.backup_complete
            8, 10 -> R.string.backup_fail
            else -> 0
        }
        // A resource id of zero means the state has no text, so the lookup is skipped rather than
        // asking the context for resource 0.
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
     * Each overridden property from here on forwards to the same-named property of item; setters
     * assign straight into it with no checks in this class.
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
     * The state read here decides which string getDescription picks, so setting it changes the
     * text that the next getDescription call returns.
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
     * id and viewType have no setters here; they only mirror the wrapped item.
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
     * Rebuilds the wrapper from a parcel written by writeToParcel by reading the single DataItem
     * with DataItem's class loader. The !! makes a parcel holding null throw a
     * NullPointerException rather than produce a wrapper around nothing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(DataItem::class.java.classLoader)!!
    )

    /**
     * Two wrappers are equal exactly when their wrapped items are equal, which agrees with
     * hashCode below, so wrappers of equal items behave as the same key in hash-based collections.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BackupProgressDataItem) return false

        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun toString(): String {
        return "BackupProgressDataItem(item=$item)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the wrapped item, the one value the parcel constructor reads back; the two must
     * change together if more fields are ever written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }

    /**
     * Factory reached through CREATOR. newArray returns an array of nulls of the requested size
     * for the framework to fill.
     */
    class BackupProgressDataItemCreator : Parcelable.Creator<BackupProgressDataItem> {
        override fun createFromParcel(parcel: Parcel): BackupProgressDataItem {
            return BackupProgressDataItem(parcel)
        }

        override fun newArray(size: Int): Array<BackupProgressDataItem?> {
            return arrayOfNulls(size)
        }
    }
}

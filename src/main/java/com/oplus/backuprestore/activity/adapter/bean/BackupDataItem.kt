/*
 * Holds no state of its own: every property getter and setter forwards to the wrapped item, so
 * writes through the wrapper change the wrapped object. Parceling stores only the wrapped item as
 * a nested parcelable and rebuilds a fresh wrapper around it on read. The description and color
 * overrides read state through the forwarding property, so they always reflect the wrapped item's
 * current state.
 */
package com.oplus.backuprestore.activity.adapter.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import app.itemmodel.isCanceled
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.realme.backuprestore.R

/**
 * Wraps an [IItem] and supplies backup-specific state texts and colors,
 * delegating everything else to the wrapped item.
 */
class BackupDataItem(private val wrappedItem: IItem) : IItem {
    /**
     * The parcel must contain the nested item written by writeToParcel. If it reads back as null,
     * the non-null assertion throws a NullPointerException. DataItem's class loader is used to
     * locate the nested class.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(DataItem::class.java.classLoader)!!)

    /**
     * Returning 0 declares that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the wrapped item is written; the wrapper adds no fields, so nothing else needs
        // saving.
        parcel.writeParcelable(wrappedItem, flags)
    }

    override val id: String
        get() = wrappedItem.id

    override var packageName: String
        get() = wrappedItem.packageName
        set(value) {
            wrappedItem.packageName = value
        }

    override fun getDisplayTitle(context: Context): String {
        return wrappedItem.getDisplayTitle(context)
    }

    override var apkSize: Long
        get() = wrappedItem.apkSize
        set(value) {
            wrappedItem.apkSize = value
        }

    override var size: Long
        get() = wrappedItem.size
        set(value) {
            wrappedItem.size = value
        }

    override var cacheSize: Long
        get() = wrappedItem.cacheSize
        set(value) {
            wrappedItem.cacheSize = value
        }

    override var appDataSize: Long
        get() = wrappedItem.appDataSize
        set(value) {
            wrappedItem.appDataSize = value
        }

    override var completedCount: Int
        get() = wrappedItem.completedCount
        set(value) {
            wrappedItem.completedCount = value
        }

    override var totalCount: Int
        get() = wrappedItem.totalCount
        set(value) {
            wrappedItem.totalCount = value
        }

    override var subTitle: String
        get() = wrappedItem.subTitle
        set(value) {
            wrappedItem.subTitle = value
        }

    override var parentState: Int?
        get() = wrappedItem.parentState
        set(value) {
            wrappedItem.parentState = value
        }

    /**
     * States 0 and 1 also check whether the item is canceled. For example, state 1 while canceled
     * gives state_backup_fail, and state 0 while canceled gives backup_fail. Any unlisted state,
     * such as 2, maps to 0 and returns an empty string, which avoids getString(0) throwing
     * Resources.NotFoundException.
     */
    override fun getDescription(context: Context): String {
        val resId: Int = when (state) {
            0 -> if (isCanceled(this)) R.string.backup_fail else R.string.state_wait
            1 -> if (isCanceled(this)) R.string.state_backup_fail else R.string.state_backuping
            3 -> R.string.backup_complete
            8 -> R.string.backup_fail
            10 -> R.string.state_backup_fail
            else -> 0
        }
        return if (resId == 0) "" else context.getString(resId)
    }

    override var state: Int
        get() = wrappedItem.state
        set(value) {
            wrappedItem.state = value
        }

    override fun getStateColor(context: Context): Int {
        val warnColor = ContextCompat.getColor(context, R.color.state_color_warn)
        // Only state 10, which getDescription also maps to state_backup_fail, gets the warning
        // color. Every other state, including 8, falls back to the wrapped item's color.
        if (state == 10) {
            return warnColor
        }
        return wrappedItem.getStateColor(context)
    }

    override fun getNotRecommendedHint(context: Context, isNotRecommendedItem: Boolean): String {
        return wrappedItem.getNotRecommendedHint(context, isNotRecommendedItem)
    }

    override var isSupportChecked: Boolean
        get() = wrappedItem.isSupportChecked
        set(value) {
            wrappedItem.isSupportChecked = value
        }

    override var isChecked: Boolean
        get() = wrappedItem.isChecked
        set(value) {
            wrappedItem.isChecked = value
        }

    override var path: String
        get() = wrappedItem.path
        set(value) {
            wrappedItem.path = value
        }

    override var isNoData: Boolean
        get() = wrappedItem.isNoData
        set(value) {
            wrappedItem.isNoData = value
        }

    override var title: String
        get() = wrappedItem.title
        set(value) {
            wrappedItem.title = value
        }

    override val viewType: Int
        get() = wrappedItem.viewType

    override var applicationName: String
        get() = wrappedItem.applicationName
        set(value) {
            wrappedItem.applicationName = value
        }

    override var iconResourceId: Int
        get() = wrappedItem.iconResourceId
        set(value) {
            wrappedItem.iconResourceId = value
        }
    override var sourceBundle: Bundle?
        get() = wrappedItem.sourceBundle
        set(value) {
            wrappedItem.sourceBundle = value
        }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable machinery looks up. createFromParcel delegates to the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<BackupDataItem> {
        override fun createFromParcel(parcel: Parcel): BackupDataItem {
            return BackupDataItem(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, for the caller to fill.
         */
        override fun newArray(size: Int): Array<BackupDataItem?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Wraps a DataItem so it can act as an IItem and be passed through a Parcel. Every property and
 * the display helpers forward to the wrapped item, so reads and writes through this object change
 * that shared DataItem in place. The exception is getDescription, which builds its own status text
 * from the item's state and a cancellation check instead of delegating. Equality, hashing and
 * parcelling all depend on the wrapped item alone.
 */
package com.oplus.melsaren.activity.base.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.realme.backuprestore.R
import app.itemmodel.isCanceled
class MelsaRenSendDataItem(val item: DataItem) : IItem, Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MelsaRenSendDataItem> {
            override fun createFromParcel(parcel: Parcel): MelsaRenSendDataItem =
                MelsaRenSendDataItem(parcel)

            override fun newArray(size: Int): Array<MelsaRenSendDataItem?> =
                arrayOfNulls(size)
        }
    }

    override val id: String
        get() = item.id

    /**
     * Setters write through to the wrapped item rather than keeping a copy, so any other holder of
     * the same DataItem sees the change.
     */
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

    override var size: Long
        get() = item.size
        set(size) {
            item.size = size
        }

    override val viewType: Int
        get() = item.viewType

    override var packageName: String
        get() = item.packageName
        set(packageName) {
            item.packageName = packageName
        }

    override var path: String
        get() = item.path
        set(path) {
            item.path = path
        }

    override var state: Int
        get() = item.state
        set(state) {
            item.state = state
        }

    override var parentState: Int?
        get() = item.parentState
        set(parentState) {
            item.parentState = parentState
        }

    override var totalCount: Int
        get() = item.totalCount
        set(totalCount) {
            item.totalCount = totalCount
        }

    override var completedCount: Int
        get() = item.completedCount
        set(completedCount) {
            item.completedCount = completedCount
        }

    override var iconResourceId: Int
        get() = item.iconResourceId
        set(iconResourceId) {
            item.iconResourceId = iconResourceId
        }

    override var applicationName: String
        get() = item.applicationName
        set(applicationName) {
            item.applicationName = applicationName
        }

    override fun getDisplayTitle(context: Context): String = item.getDisplayTitle(context)

    override fun getNotRecommendedHint(context: Context, isNotRecommendedItem: Boolean): String {
        return item.getNotRecommendedHint(context, isNotRecommendedItem)
    }

    override var appDataSize: Long
        get() = item.appDataSize
        set(appDataSize) {
            item.appDataSize = appDataSize
        }

    override var apkSize: Long
        get() = item.apkSize
        set(apkSize) {
            item.apkSize = apkSize
        }

    override var cacheSize: Long
        get() = item.cacheSize
        set(cacheSize) {
            item.cacheSize = cacheSize
        }

    override var sourceBundle: Bundle?
        get() = item.sourceBundle
        set(bundle) {
            item.sourceBundle = bundle
        }

    override var isSupportChecked: Boolean
        get() = item.isSupportChecked
        set(supportChecked) {
            item.isSupportChecked = supportChecked
        }

    override var isChecked: Boolean
        get() = item.isChecked
        set(checked) {
            item.isChecked = checked
        }

    override var isNoData: Boolean
        get() = item.isNoData
        set(noData) {
            item.isNoData = noData
        }

    /**
     * Maps the numeric state to a string resource. States 0 and 5 read as waiting and sending,
     * unless isCanceled() returns true, in which case both read as the break text. States 6 and 7
     * both read as complete, and 10 reads as failure.
     */
    override fun getDescription(context: Context): String {
        val result: Int
        when (state) {
            0 -> {
                result = if (isCanceled()) {
                    R.string.send_break
                } else {
                    R.string.item_state_text_waiting_send
                }
            }
            5 -> {
                result = if (isCanceled()) {
                    R.string.send_break
                } else {
                    R.string.item_state_text_sending
                }
            }
            6, 7 -> {
                result = R.string.transfer_complete
            }
            10 -> {
                result = R.string.transfer_failure
            }
            else -> {
                // Any other state, for example 3, leaves result at 0, which the next step turns
                // into an empty string instead of calling getString.
                result = 0
            }
        }
        val stateText = if (result != 0) {
            context.getString(result)
        } else {
            ""
        }
        return stateText
    }

    override fun getStateColor(context: Context): Int = item.getStateColor(context)

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MelsaRenSendDataItem) return false

        // Equality is decided only by the wrapped item's equals, matching hashCode below, so two
        // wrappers around equal items compare equal and hash alike.
        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int = item.hashCode()

    override fun toString(): String {
        return "MelsaRenSendDataItem(item=$item)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the wrapped item is written, and the Parcel constructor reads it back with a single
        // readParcelable call, so the two must stay in step.
        parcel.writeParcelable(item, flags)
    }

    /**
     * readParcelable loads with DataItem's class loader. The !! makes a null item in the parcel
     * fail with a NullPointerException instead of producing a wrapper around null.
     */
    constructor(parcel: Parcel) : this(item = parcel.readParcelable(DataItem::class.java.classLoader)!!)
}

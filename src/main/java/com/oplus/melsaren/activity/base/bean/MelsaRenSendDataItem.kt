package com.oplus.melsaren.activity.base.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.realme.backuprestore.R
import app.itemmodel.isCanceled
/**
 * Wraps a DataItem and forwards every IItem getter and setter to it, so writes through this
 * wrapper change the shared DataItem. Equality, hash code and parcelling all depend on the wrapped
 * item alone.
 */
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

    override fun getId(): String = item.id

    override fun getTitle(): String = item.title

    override fun getSubTitle(): String = item.subTitle

    override fun getSize(): Long = item.size

    override fun getViewType(): Int = item.viewType

    override fun getPackageName(): String = item.packageName

    override fun getPath(): String = item.path

    override fun getState(): Int = item.state

    override fun getParentState(): Int? = item.parentState

    override fun getTotalCount(): Int = item.totalCount

    override fun getCompletedCount(): Int = item.completedCount

    override fun getIconResourceId(): Int = item.iconResourceId

    override fun getApplicationName(): String = item.applicationName

    override fun getDisplayTitle(context: Context): String = item.getDisplayTitle(context)

    override fun getNotRecommendedHint(context: Context, isNotRecommendedItem: Boolean): String {
        return item.getNotRecommendedHint(context, isNotRecommendedItem)
    }

    override fun getAppDataSize(): Long = item.appDataSize

    override fun getApkSize(): Long = item.apkSize

    override fun getCacheSize(): Long = item.cacheSize

    override fun getSourceBundle(): Bundle? = item.sourceBundle

    override fun isSupportChecked(): Boolean = item.isSupportChecked

    override fun isChecked(): Boolean = item.isChecked

    override fun isNoData(): Boolean = item.isNoData

    /**
     * Status text is computed here from the raw state code instead of being delegated to the item
     * like getStateColor. A canceled item in state 0 or 5 shows the break text; unmapped states
     * give an empty string.
     */
    override fun getStateText(context: Context): String {
        val result: Int
        when (getState()) {
            0 -> {
                result = if (isCanceled) {
                    R.string.send_break
                } else {
                    R.string.item_state_text_waiting_send
                }
            }
            5 -> {
                result = if (isCanceled) {
                    R.string.send_break
                } else {
                    R.string.item_state_text_sending
                }
            }
            // Both 6 and 7 count as finished, so they share one label.
            6, 7 -> {
                result = R.string.transfer_complete
            }
            10 -> {
                result = R.string.transfer_failure
            }
            else -> {
                // A zero result means "no text" and must stay distinct from any real resource id,
                // because the check below relies on it.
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

    override fun setId(id: String) {
        item.id = id
    }

    override fun setTitle(title: String) {
        item.title = title
    }

    override fun setSize(size: Long) {
        item.size = size
    }

    override fun setPackageName(packageName: String) {
        item.packageName = packageName
    }

    override fun setPath(path: String) {
        item.path = path
    }

    override fun setState(state: Int) {
        item.state = state
    }

    override fun setParentState(parentState: Int?) {
        item.parentState = parentState
    }

    override fun setTotalCount(totalCount: Int) {
        item.totalCount = totalCount
    }

    override fun setCompletedCount(completedCount: Int) {
        item.completedCount = completedCount
    }

    override fun setIconResourceId(iconResourceId: Int) {
        item.iconResourceId = iconResourceId
    }

    override fun setApplicationName(applicationName: String) {
        item.applicationName = applicationName
    }

    override fun setSourceBundle(bundle: Bundle?) {
        item.sourceBundle = bundle
    }

    override fun setAppDataSize(appDataSize: Long) {
        item.appDataSize = appDataSize
    }

    override fun setApkSize(apkSize: Long) {
        item.apkSize = apkSize
    }

    override fun setCacheSize(cacheSize: Long) {
        item.cacheSize = cacheSize
    }

    override fun setChecked(checked: Boolean) {
        item.isChecked = checked
    }

    override fun setNoData(noData: Boolean) {
        item.isNoData = noData
    }

    override fun setSupportChecked(supportChecked: Boolean) {
        item.isSupportChecked = supportChecked
    }

    override fun describeContents(): Int = 0

    /**
     * Two wrappers are equal when their items are equal, which keeps equals consistent with
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MelsaRenSendDataItem) return false

        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int = item.hashCode()

    override fun toString(): String {
        return "MelsaRenSendDataItem(item=$item)"
    }

    /**
     * Only the wrapped item is written; the parcel constructor reads back exactly that one value,
     * so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }

    /**
     * Reading fails with an exception if the parcel holds null, because writeToParcel never writes
     * null for the non-null item.
     */
    constructor(parcel: Parcel) : this(item = parcel.readParcelable(DataItem::class.java.classLoader)!!)
}

/*
 * Adapts an IItem for restore progress: state 10 gets the warning color and each state maps to a
 * restore-specific description. Every other IItem member is forwarded to the wrapped item. The
 * item crosses a Parcel as one nested parcelable, read back with the DataItem class loader.
 */
package com.oplus.backuprestore.activity.adapter.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import app.itemmodel.isCanceled
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.realme.backuprestore.R

class RestoreDataItem(
    internal val item: IItem
) : IItem by item, Parcelable {

    companion object CREATOR : Parcelable.Creator<RestoreDataItem> {
        override fun createFromParcel(parcel: Parcel): RestoreDataItem {
            return RestoreDataItem(parcel)
        }

        override fun newArray(size: Int): Array<RestoreDataItem?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(parcel.readParcelable(DataItem::class.java.classLoader)!!)

    /**
     * Only state 10 is recolored; for example, state 4 returns whatever color the wrapped item
     * reports.
     */
    override fun getStateColor(context: Context): Int {
        val warnColor = ContextCompat.getColor(context, R.color.state_color_warn)
        return when (state) {
            10 -> warnColor
            else -> item.getStateColor(context)
        }
    }

    override fun getDescription(context: Context): String {
        // States 0 and 2 turn into the failure text once isCanceled() is true, so a canceled run
        // never shows as waiting or in progress.
        val resId = when (state) {
            0 -> if (isCanceled()) R.string.restore_fail else R.string.state_wait
            2 -> if (isCanceled()) R.string.restore_fail else R.string.item_state_text_restoring
            4 -> R.string.restore_complete
            8, 10 -> R.string.restore_fail
            else -> 0
        }
        // Unlisted states, such as 6, fall to 0 and return an empty string instead of calling
        // getString.
        return if (resId != 0) context.getString(resId) else ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }
}

/*
 * Wraps a PrepareGroupItem for the restore side, replacing the group title and display title and
 * forwarding every other IPrepareGroupItem member to the wrapped item. The group title comes from
 * formatSelectionCount, which is given this wrapper rather than the inner item, together with the
 * unit_system string. The parcel form is only the wrapped item, so writeToParcel and the Parcel
 * constructor must stay in step.
 */
package com.oplus.backuprestore.activity.adapter.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.itemmodel.formatSelectionCount
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.PrepareGroupItem
import com.realme.backuprestore.R

class RestorePrepareItem(
    val item: PrepareGroupItem
) : IPrepareGroupItem by item, Parcelable {

    companion object CREATOR : Parcelable.Creator<RestorePrepareItem> {
        override fun createFromParcel(parcel: Parcel): RestorePrepareItem {
            return RestorePrepareItem(parcel)
        }

        override fun newArray(size: Int): Array<RestorePrepareItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Throws if the parcel yields null in place of the wrapped item.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(PrepareGroupItem::class.java.classLoader)!!)

    override fun getGroupTitle(context: Context): String {
        val unitSystem = context.getString(R.string.unit_system)
        return formatSelectionCount(this, unitSystem)
    }

    /**
     * Matches only another RestorePrepareItem with an equal wrapped item, keeping equals
     * consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RestorePrepareItem) return false
        if (item != other.item) return false
        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun getDisplayTitle(context: Context): String {
        // Id 9 shows backup_app_only, and other ids defer to the wrapped item's title.
        return if (id.toInt() == 9) {
            context.getString(R.string.backup_app_only)
        } else {
            item.getDisplayTitle(context)
        }
    }

    override fun toString(): String {
        return "RestorePrepareItem(item=$item)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }
}

/*
 * Wraps a PrepareGroupItem for the backup side, forwarding every IPrepareGroupItem member to it
 * except the display title. It crosses a Parcel as that single nested parcelable, written by
 * writeToParcel and read back by the Parcel constructor.
 */
package com.oplus.backuprestore.activity.adapter.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.PrepareGroupItem
import com.realme.backuprestore.R

class BackupPrepareItem(
    val item: PrepareGroupItem
) : IPrepareGroupItem by item, Parcelable {

    companion object CREATOR : Parcelable.Creator<BackupPrepareItem> {
        override fun createFromParcel(parcel: Parcel): BackupPrepareItem {
            return BackupPrepareItem(parcel)
        }

        override fun newArray(size: Int): Array<BackupPrepareItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Throws if the parcel holds null where the wrapped item should be, so it only reads parcels
     * in the layout writeToParcel produces.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(PrepareGroupItem::class.java.classLoader)!!)

    /**
     * Equality and hash follow the wrapped item only.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BackupPrepareItem) return false
        if (item != other.item) return false
        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun getDisplayTitle(context: Context): String {
        // Id 9 swaps in the backup_app_only string, and other ids keep the wrapped item's title.
        return if (id.toInt() == 9) {
            context.getString(R.string.backup_app_only)
        } else {
            item.getDisplayTitle(context)
        }
    }

    override fun toString(): String {
        return "BackupPrepareItem(item=$item)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }
}

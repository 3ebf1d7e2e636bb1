/*
 * Wraps a DataItem for the receiving side and delegates every IItem member to it except
 * getDescription. That method turns the item's state code and the isCanceled() flag into a
 * localized status text. Only the wrapped DataItem is parcelled, and the parcel constructor reads
 * it back.
 */
package com.oplus.melsaren.activity.base.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.itemmodel.isCanceled
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.realme.backuprestore.R

data class MelsaRenReceiveDataItem(
    private val item: DataItem
) : IItem by item, Parcelable {

    companion object CREATOR : Parcelable.Creator<MelsaRenReceiveDataItem> {
        override fun createFromParcel(parcel: Parcel): MelsaRenReceiveDataItem =
            MelsaRenReceiveDataItem(parcel)

        override fun newArray(size: Int): Array<MelsaRenReceiveDataItem?> = arrayOfNulls(size)
    }

    override fun getDescription(context: Context): String {
        // States 0, 2, 5 and 9 give a break text when isCanceled() is true and a progress or sent
        // text otherwise. States 4, 6 and 7 share the complete text, and 10 gives the failure
        // text.
        return context.getString(
            when (item.state) {
                4, 6, 7 -> {
                    R.string.transfer_complete
                }
                0 -> {
                    if (isCanceled()) {
                        R.string.receive_break
                    } else {
                        R.string.item_state_text_waiting_receiving
                    }
                }
                2 -> {
                    if (isCanceled()) {
                        R.string.restore_break
                    } else {
                        R.string.item_state_text_restoring
                    }
                }
                5 -> {
                    if (isCanceled()) {
                        R.string.receive_break
                    } else {
                        R.string.item_state_text_receiving
                    }
                }
                9 -> {
                    if (isCanceled()) {
                        R.string.restore_break
                    } else {
                        R.string.state_send_complete
                    }
                }
                10 -> {
                    R.string.transfer_failure
                }
                else -> {
                    // This return exits getDescription itself with an empty string, so getString
                    // is never called for unlisted states such as 1 or 3.
                    return ""
                }
            }
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null DataItem in the parcel throws on the !! assertion.
     */
    constructor(parcel: Parcel) : this(
        item = parcel.readParcelable<DataItem>(DataItem::class.java.classLoader)!!,
    )
}

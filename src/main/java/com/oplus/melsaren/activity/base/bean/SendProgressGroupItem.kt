/*
 * Wraps a ProgressGroupItem for the send side: Kotlin class delegation forwards every
 * IProgressGroupItem member to the wrapped item except getGroupTitle, which is built here from the
 * item's state, size and counts. Only the wrapped item is parcelled. equals, hashCode and toString
 * depend on it alone, so wrappers around equal items are equal.
 */
package com.oplus.melsaren.activity.base.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.itemmodel.formatCountText
import app.itemmodel.formatGroupProgress
import app.itemmodel.isCanceled
import app.log.SizeFormatter
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.ProgressGroupItem
import com.realme.backuprestore.R

class SendProgressGroupItem(@JvmField val item: ProgressGroupItem) :
    Parcelable, IProgressGroupItem by item {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SendProgressGroupItem> {
            override fun createFromParcel(parcel: Parcel) =
                SendProgressGroupItem(parcel)

            override fun newArray(size: Int) =
                arrayOfNulls<SendProgressGroupItem>(size)
        }
    }

    /**
     * Reads back the one value writeToParcel stores, and the !! turns a null read into a
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(ProgressGroupItem::class.java.classLoader)!!)

    operator fun component1(): ProgressGroupItem = item

    /**
     * Covers fewer states than the receive variant: only 10, 6, 5 and 0 get text, and any other
     * state gets an empty string. totalCount picks the plural form of each quantity string.
     */
    override fun getGroupTitle(context: Context): String {
        val strBuilder = StringBuilder()
        val percentPattern = context.getString(R.string.unit_system)
        val itemSize = SizeFormatter.formatSizeDefault(context, this.size)
        return when (this.state) {
            10, 6 -> {
                // Joins the formatted progress, the R.string.append_spaces_3 separator and the
                // formatted size into one line, in that order.
                strBuilder.append(formatGroupProgress(this, false, percentPattern))
                    .append(context.resources.getString(R.string.append_spaces_3))
                    .append(itemSize).toString()
            }
            5 -> {
                context.resources.getQuantityString(
                    if (isCanceled(this)) {
                        R.plurals.send_break_count
                    } else {
                        R.plurals.sending_progress
                    },
                    this.totalCount,
                    this.formatCountText(true)
                )
            }
            // Unlike state 5, formatCountText gets the cancel flag, so its argument is false for a
            // group that is not canceled.
            0 -> {
                context.resources.getQuantityString(
                    if (isCanceled(this)) {
                        R.plurals.send_break_count
                    } else {
                        R.plurals.waiting_to_send_progress
                    },
                    this.totalCount,
                    this.formatCountText(isCanceled(this))
                )
            }
            else -> ""
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes only the wrapped item, and the Parcel constructor reads exactly this one value
        // back.
        dest.writeParcelable(item, flags)
    }

    override fun hashCode(): Int {
        return this.item.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SendProgressGroupItem) {
            return false
        }
        if (this.item != other.item) {
            return false
        }
        return true
    }

    override fun toString(): String {
        return "SendProgressGroupItem(item=$item)"
    }
}

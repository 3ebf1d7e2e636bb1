/*
 * Wraps a ProgressGroupItem for the receive side: through Kotlin class delegation, every
 * IProgressGroupItem member goes to the wrapped item except getGroupTitle and isGroupCheckable,
 * which are computed here. Only the wrapped item is parcelled. equals, hashCode and toString also
 * depend on it alone, so two wrappers around equal items are equal and hash alike.
 */
package com.oplus.melsaren.activity.base.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.itemmodel.formatCountText
import app.itemmodel.formatGroupProgress
import app.itemmodel.isCanceled
import app.itemmodel.isRestoreComplete
import app.log.SizeFormatter
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.ProgressGroupItem
import com.realme.backuprestore.R

class ReceiveProgressGroupItem(@JvmField val item: ProgressGroupItem) : Parcelable,
    IProgressGroupItem by item {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReceiveProgressGroupItem> {
            override fun createFromParcel(parcel: Parcel) =
                ReceiveProgressGroupItem(parcel)

            override fun newArray(size: Int) =
                arrayOfNulls<ReceiveProgressGroupItem>(size)
        }
    }

    /**
     * Reads back the single parcelable that writeToParcel stores, using the ProgressGroupItem
     * class loader; the !! throws NullPointerException if the parcel held null.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(ProgressGroupItem::class.java.classLoader)!!)

    operator fun component1(): ProgressGroupItem = item

    /**
     * Chooses a title by state, and any state not listed gives an empty string. percentPattern and
     * itemSize are built on every call, but only states 4 and 10 use them. For quantity strings,
     * totalCount selects the plural form, so a count of 1 and a count of 3 can get different
     * wording.
     */
    override fun getGroupTitle(context: Context): String {
        val strBuilder = StringBuilder()
        val percentPattern = context.getString(R.string.unit_system)
        val itemSize = SizeFormatter.formatSizeDefault(context, this.size)
        return when (this.state) {
            5 -> {
                context.resources.getQuantityString(
                    if (isCanceled(this)) {
                        R.plurals.receive_break_count
                    } else {
                        R.plurals.receiving_progress
                    },
                    this.totalCount,
                    this.formatCountText(true)
                )
            }
            // States 2 and 9 share the restore wording, and as in state 5 formatCountText always
            // receives true.
            2, 9 -> {
                context.resources.getQuantityString(
                    if (isCanceled(this)) {
                        R.plurals.restore_break_count
                    } else {
                        R.plurals.restoring_progress
                    },
                    this.totalCount,
                    this.formatCountText(true)
                )
            }
            4, 10 -> {
                strBuilder.append(formatGroupProgress(this, false, percentPattern))
                    .append(context.resources.getString(R.string.append_spaces_3))
                    .append(itemSize).toString()
            }
            // Here formatCountText receives the cancel flag itself, so a waiting group that is not
            // canceled passes false.
            0 -> {
                context.resources.getQuantityString(
                    if (isCanceled(this)) {
                        R.plurals.receive_break_count
                    } else {
                        R.plurals.waiting_receive_progress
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

    /**
     * Must stay in step with the Parcel constructor, which reads exactly this one value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(item, flags)
    }

    override fun hashCode(): Int {
        return this.item.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ReceiveProgressGroupItem) {
            return false
        }
        if (this.item != other.item) {
            return false
        }
        return true
    }

    override fun toString(): String {
        return "ReceiveProgressGroupItem(item=$item)"
    }

    /**
     * True once either check on this wrapper reports the group canceled or restore-complete.
     */
    override val isGroupCheckable: Boolean
        get() = isCanceled(this) || isRestoreComplete(this)
}

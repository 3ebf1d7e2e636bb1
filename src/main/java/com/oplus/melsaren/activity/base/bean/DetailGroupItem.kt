/*
 * Wraps one IItem as an expandable group header over a list of child items. Most IItem members are
 * delegated to the wrapped item, while counts, size and check state are computed from the
 * children. The title, check state and state color all read each child's isChecked and isNoData
 * flags, so changing a child shows up in all three on the next call. Expansion lives only in
 * childExpandState, written by setExpanded and read by isExpandable.
 */
package com.oplus.melsaren.activity.base.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import app.log.SizeFormatter
import com.coui.appcompat.contextutil.COUIContextUtil
import com.oplus.foundation.activity.adapter.bean.IDetailGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.realme.backuprestore.R
import java.util.Locale

data class DetailGroupItem(
    val item: IItem,
    override val childItems: MutableList<IItem> = mutableListOf(),
    private var childExpandState: Boolean = false,
    override val viewType: Int = 3
) : IItem by item, Parcelable, IDetailGroupItem {

    companion object CREATOR : Parcelable.Creator<DetailGroupItem> {
        override fun createFromParcel(parcel: Parcel): DetailGroupItem = DetailGroupItem(parcel)

        override fun newArray(size: Int): Array<DetailGroupItem?> = arrayOfNulls(size)
    }

    /**
     * Joins the count summary, a three-space separator and the formatted size. For example, with 2
     * of 5 children checked at 300 and 700 bytes, it gives the unit_system text applied to "2/5",
     * then the spaces, then SizeFormatter's text for 1000.
     */
    override fun getGroupTitle(context: Context): String = buildString {
        append(getCheckedCountSummary(context.getString(R.string.unit_system)))
        append(context.getString(R.string.append_spaces_3))
        append(SizeFormatter.formatSizeDefault(context, getCheckedTotalDataSize()))
    }

    // Builds "checked/total", wrapping each number in RLE/PDF marks for right-to-left locales.
    private fun getCheckedCountSummary(unit: String?): CharSequence {
        return buildString {
            val layoutDirection = Locale.getDefault().let {
                TextUtils.getLayoutDirectionFromLocale(it)
            }
            val isRtl = (layoutDirection == View.LAYOUT_DIRECTION_RTL)
            val locale = Locale.getDefault()

            if (isRtl) {
                append("\u202b")
            }
            // Formatting with the default locale makes the digits follow that locale's numbering.
            append(String.format(locale, "%d", itemCount))
            if (isRtl) {
                append("\u202c")
            }
            append("/")
            if (isRtl) {
                append("\u202b")
            }
            // totalCount is not overridden here, so it comes from the wrapped item through
            // delegation rather than from childItems.
            append(String.format(locale, "%d", totalCount))
            if (isRtl) {
                append("\u202c")
            }
        }.let { textWithRightToUnit ->
            unit?.format(locale = Locale.getDefault(), textWithRightToUnit)
                ?: textWithRightToUnit.toString()
        }
    }

    /**
     * Only checked children add their size, so an empty list or an unchecked one sums to 0.
     */
    override fun getCheckedTotalDataSize(): Long {
        return childItems.sumOf {
            if (it.isChecked) {
                it.size
            } else {
                0L
            }
        }
    }

    override val itemCount: Int
        get() {
            // Overrides the delegated count with the number of checked children, which the title
            // and getChildCheckState both rely on.
            return childItems.count {
                it.isChecked
            }
        }

    // View visibility: visible only for the not-recommended group.
    override val checkedCount: Int
        get() {
            return if (viewType == 4) {
                0
            } else {
                8
            }
        }

    // 0: nothing checked, 1: partly checked, 2: every child with data checked.
    override fun getChildCheckState(): Int {
        // No-data children are added to the checked count so they don't block state 2. For
        // example, totalCount 5 with 1 no-data child and 4 checked gives 1 + 4 = 5, so the result
        // is 2.
        val noDataChildNumber = childItems.count {
            it.isNoData
        }
        return when {
            // This case is tested first, so the group's own no-data flag or zero checked children
            // yields 0 before the full-selection test runs.
            itemCount == 0 || isNoData -> {
                0
            }

            noDataChildNumber + itemCount == totalCount -> {
                2
            }

            else -> {
                1
            }
        }
    }

    override fun getStateColor(context: Context): Int {
        // Only a child that has data and is checked selects the resource color; otherwise the
        // theme's secondary neutral attribute is used.
        return if (childItems.any { !it.isNoData && it.isChecked }) {
            ContextCompat.getColor(context, R.color.verify_code_check_fail_color)
        } else {
            COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorSecondNeutral)
        }
    }

    /**
     * Writes to this flag, isNoData and parentState go straight to the wrapped item, so every
     * other holder of that item sees them.
     */
    override var isChecked: Boolean
        get() {
            return item.isChecked
        }
        set(value) {
            item.isChecked = value
        }

    override var isNoData: Boolean
        get() {
            return item.isNoData
        }
        set(value) {
            item.isNoData = value
        }

    /**
     * Uses the same four parts as hashCode, with expansion read through isExpandable, so calling
     * setExpanded changes both equality and hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DetailGroupItem) return false
        if (item != other.item) return false
        if (childItems != other.childItems) return false
        if (isExpandable() != other.isExpandable()) return false
        return viewType == other.viewType
    }

    override fun hashCode(): Int {
        var result = item.hashCode()
        result = 31 * result + childItems.hashCode()
        result = 31 * result + if (isExpandable()) 1 else 0
        result = 31 * result + viewType
        return result
    }

    override fun getDisplayTitle(context: Context): String {
        return context.getString(
            if (viewType == 3) {
                R.string.support_migration
            } else {
                R.string.not_recommend_migration_items
            }
        )
    }

    override val isGroupSelected: Boolean
        get() = true

    override val isGroupCheckable: Boolean
        get() = false

    override fun isExpandable(): Boolean {
        return childExpandState
    }

    override var parentState: Int?
        get() {
            return item.parentState
        }
        set(value) {
            item.parentState = value
        }

    override val isGroupChecked: Boolean
        get() = true

    override fun setExpanded(g: Boolean) {
        childExpandState = g
    }

    override fun getDescription(context: Context): String {
        return item.getDescription(context)
    }

    /**
     * The write order must match the parcel constructor's read order, and expansion is stored as a
     * single byte, 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
        parcel.writeList(childItems)
        parcel.writeByte(if (isExpandable()) 1 else 0)
        parcel.writeInt(viewType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null item read from the parcel throws on the !! assertion.
     */
    constructor(parcel: Parcel) : this(
        item = parcel.readParcelable<IItem>(IItem::class.java.classLoader)!!,
        childItems = mutableListOf<IItem>().apply {
            parcel.readList(this, IItem::class.java.classLoader)
        },
        childExpandState = parcel.readByte() != 0.toByte(),
        viewType = parcel.readInt(),
    )
}

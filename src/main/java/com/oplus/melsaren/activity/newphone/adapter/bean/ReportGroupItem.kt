/*
 * Models a group row in a transfer report. It wraps one IItem for every basic property and adds
 * child items, an expansion flag, two display flags, a finish time and an optional summary title.
 * getGroupTitle, getDisplayTitle and getReportText choose text by viewType and state: fixed
 * strings for some values, a formatted date for viewType 4, and otherwise module names or progress
 * plus size. writeToParcel and the Parcel constructor read and write the fields by position, so
 * they must keep the same order.
 */
package com.oplus.melsaren.activity.newphone.adapter.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import app.backup.util2.ModuleNameResolver
import app.extensions.getInvalidInt
import app.itemmodel.formatGroupProgress
import app.log.SizeFormatter
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IReportGroupItem
import com.oplus.foundation.activity.viewmodel.SubTitle
import com.realme.backuprestore.R

/**
 * As a data class, its equals, hashCode and copy cover every constructor parameter, including the
 * mutable childExpandState and childItems, so expanding the group or editing its children changes
 * its equality.
 */
data class ReportGroupItem(
    private val item: IItem,
    override val childItems: MutableList<IItem> = mutableListOf(),
    private var childExpandState: Boolean = false,
    private val supportExpand: Boolean,
    private val isAppShowAsGroup: Boolean = false,
    val finishTime: Long = 0,
    val summaryTitle: SubTitle? = null
) : IItem, IReportGroupItem {
    /**
     * Reads the fields in the order writeToParcel writes them: the wrapped item, the children,
     * three bytes for childExpandState, supportExpand and isAppShowAsGroup (any non-zero byte
     * counts as true), then finishTime and summaryTitle. The !! throws if the wrapped item was
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(IItem::class.java.getClassLoader())!!,
        mutableListOf<IItem>().apply {
            parcel.readList(this, IItem::class.java.getClassLoader())
        },
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readParcelable(SubTitle::class.java.getClassLoader())
    )

    /**
     * Returns the stored flag that setExpanded changes and writeToParcel saves.
     */
    override fun isExpandable(): Boolean = childExpandState

    override fun setExpanded(expanded: Boolean) {
        childExpandState = expanded
    }

    /**
     * Only state 13 and state 10 produce text, and every other state yields an empty string.
     */
    override fun getReportText(context: Context): String {
        return when (state) {
            13 -> context.getString(R.string.compatibility_warning_new)
            10 -> context.getString(R.string.data_abnormal)
            else -> ""
        }
    }

    /**
     * viewType 6 and 7 use fixed strings, and 4 uses the summary title. Any other type joins the
     * group progress text (built without size and with unit_system) to the formatted size, with
     * append_spaces_3 between them; the size part is empty when formatting returns null.
     */
    override fun getGroupTitle(context: Context): String {
        return if (viewType == 6) {
            context.getString(R.string.compatibility_scan_description)
        } else if (viewType == 4) {
            summaryTitle?.getTitle(context).toString()
        } else if (viewType == 7) {
            context.getString(R.string.compatibility_not_recommended_transfered_warning)
        } else {
            "${formatGroupProgress(this, showSize = false, context.getString(R.string.unit_system))}" + context.getString(
                R.string.append_spaces_3
            ) + (SizeFormatter.formatSizeDefault(
                context,
                size
            ) ?: "")
        }
    }

    override fun getDisplayTitle(context: Context): String {
        val string = when (viewType) {
            // viewType 5 picks a string by state (14, 10 or 13) and returns an empty string for
            // any other state.
            6 -> context.getString(R.string.compatibility_scan_title)
            5 -> {
                when (state) {
                    14 -> context.getString(R.string.phone_clone_state_success)
                    10 -> context.getString(R.string.transfer_failure)
                    13 -> context.getString(R.string.pending_update)
                    else -> ""
                }
            }
            4 -> {
                // Only a positive finishTime is shown, as an abbreviated date and time. For
                // example, a group built with the default finishTime of 0 shows an empty string.
                val time = finishTime.takeIf {
                    it > 0
                }
                time?.let {
                    DateUtils.formatDateTime(
                        context,
                        it,
                        DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL
                    )
                }.orEmpty()
            }
            else -> {
                // When isAppShowAsGroup is set, the module name is looked up with getInvalidInt()
                // as the id rather than this item's id, and title is used if no name resolves.
                if (isReportVisible) {
                    ModuleNameResolver.getModuleName(
                        getInvalidInt().toString(),
                        packageName,
                        context
                    ) ?: title
                } else if (state == 13 && childItems.isNotEmpty()) {
                    // Reached only when the group is not shown as an app group, state is 13 and
                    // there is at least one child.
                    context.getString(R.string.update_app_suggest)
                } else {
                    ModuleNameResolver.getModuleName(
                        id,
                        packageName,
                        context
                    ) ?: title
                }
            }
        }
        return string
    }

    /**
     * Returns the supportExpand constructor value, and writeToParcel stores it through this
     * getter.
     */
    override val isGroupChecked: Boolean
        get() = supportExpand


    override val isReportVisible: Boolean
        get() = isAppShowAsGroup

    /**
     * Returns the wrapped item itself, so edits made to it show up in this group's delegated
     * properties.
     */
    fun getItem(): IItem = item

    override val id: String
        get() = item.id

    override var iconResourceId: Int
        get() = item.iconResourceId
        set(iconResourceId) {
            item.iconResourceId = iconResourceId
        }

    override var subTitle: String
        get() = item.subTitle
        set(value) {
            item.subTitle = value
        }

    override var apkSize: Long
        get() = item.apkSize
        set(value) {
            item.apkSize = value
        }

    override val viewType: Int
        get() = item.viewType

    override var parentState: Int?
        get() = item.parentState
        set(state) {
            item.parentState = state
        }

    override var size: Long
        get() = item.size
        set(value) {
            item.size = value
        }

    override var packageName: String
        get() = item.packageName
        set(value) {
            item.packageName = value
        }

    override var isChecked: Boolean
        get() = item.isChecked
        set(checked) {
            item.isChecked = checked
        }

    override var state: Int
        get() = item.state
        set(state) {
            item.state = state
        }

    override var isSupportChecked: Boolean
        get() = item.isSupportChecked
        set(supportChecked) {
            item.isSupportChecked = supportChecked
        }

    override var path: String
        get() = item.path
        set(value) {
            item.path = value
        }

    override var title: String
        get() = item.title
        set(title) {
            item.title = title
        }

    override var completedCount: Int
        get() = item.completedCount
        set(count) {
            item.completedCount = count
        }

    override var totalCount: Int
        get() = item.totalCount
        set(count) {
            item.totalCount = count
        }

    override var appDataSize: Long
        get() = item.appDataSize
        set(size) {
            item.appDataSize = size
        }

    override var applicationName: String
        get() = item.applicationName
        set(value) {
            item.applicationName = value
        }

    override fun getNotRecommendedHint(context: Context, showDetails: Boolean): String {
        return item.getNotRecommendedHint(context, showDetails)
    }

    override fun getDescription(context: Context): String = item.getDescription(context)

    override fun getStateColor(context: Context): Int = item.getStateColor(context)

    override var cacheSize: Long
        get() = item.cacheSize
        set(value) {
            item.cacheSize = value
        }

    override var isNoData: Boolean
        get() = item.isNoData
        set(noData) {
            item.isNoData = noData
        }

    override var sourceBundle: Bundle?
        get() = item.sourceBundle
        set(bundle) {
            item.sourceBundle = bundle
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The three bytes come from isExpandable(), isGroupChecked and isReportVisible, which return
     * childExpandState, supportExpand and isAppShowAsGroup. Reordering or adding a write needs the
     * same change in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
        parcel.writeList(childItems)
        parcel.writeByte(if (isExpandable()) 1 else 0)
        parcel.writeByte(if (isGroupChecked) 1 else 0)
        parcel.writeByte(if (isReportVisible) 1 else 0)
        parcel.writeLong(finishTime)
        parcel.writeParcelable(summaryTitle, flags)
    }

    companion object CREATOR : Parcelable.Creator<ReportGroupItem> {
        override fun createFromParcel(parcel: Parcel): ReportGroupItem {
            return ReportGroupItem(parcel)
        }

        override fun newArray(size: Int): Array<ReportGroupItem?> {
            return arrayOfNulls(size)
        }
    }
}

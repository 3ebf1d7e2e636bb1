package com.oplus.backuprestore.activity.base.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.itemmodel.formatGroupProgress
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.ProgressGroupItem
import com.realme.backuprestore.R

/**
 * Wraps a ProgressGroupItem for the backup progress list; all state is read and written through to
 * the wrapped item, and only the group title is worked out here.
 */
class BackupProgressGroupItem(private val item: ProgressGroupItem) : IProgressGroupItem, Parcelable {

    companion object {
        @JvmField
        val CREATOR = BackupProgressGroupItemCreator()
    }

    override fun getDescription(context: Context): String {
        return item.getDescription(context)
    }

    override fun getDisplayTitle(context: Context): String {
        return item.getDisplayTitle(context)
    }

    override fun getNotRecommendedHint(context: Context, isNotRecommendedItem: Boolean): String {
        return item.getNotRecommendedHint(context, isNotRecommendedItem)
    }

    override fun getStateColor(context: Context) = item.getStateColor(context)

    override fun setExpanded(expanded: Boolean) {
        item.setExpanded(expanded)
    }

    override var isNoData: Boolean
        get() = item.isNoData
        set(value) {
            item.isNoData = value
        }

    override var isSupportChecked: Boolean
        get() = item.isSupportChecked
        set(value) {
            item.isSupportChecked = value
        }

    override var isChecked: Boolean
        get() = item.isChecked
        set(value) {
            item.isChecked = value
        }

    /**
     * These group flags are read-only here and come straight from the wrapped item, so they change
     * only when that item changes.
     */
    override val isGroupCheckable: Boolean
        get() = item.isGroupCheckable

    override val isGroupSelected: Boolean
        get() = item.isGroupSelected

    override val isGroupChecked: Boolean
        get() = item.isGroupChecked

    override var parentState: Int?
        get() = item.parentState
        set(value) {
            item.parentState = value
        }

    override var applicationName: String
        get() = item.applicationName
        set(value) {
            item.applicationName = value
        }

    override var packageName: String
        get() = item.packageName
        set(value) {
            item.packageName = value
        }

    override var cacheSize: Long
        get() = item.cacheSize
        set(value) {
            item.cacheSize = value
        }

    override var apkSize: Long
        get() = item.apkSize
        set(value) {
            item.apkSize = value
        }

    override var appDataSize: Long
        get() = item.appDataSize
        set(value) {
            item.appDataSize = value
        }

    override var sourceBundle: Bundle?
        get() = item.sourceBundle
        set(value) {
            item.sourceBundle = value
        }

    override var completedCount: Int
        get() = item.completedCount
        set(value) {
            item.completedCount = value
        }

    override var totalCount: Int
        get() = item.totalCount
        set(value) {
            item.totalCount = value
        }

    override var size: Long
        get() = item.size
        set(value) {
            item.size = value
        }

    override var path: String
        get() = item.path
        set(value) {
            item.path = value
        }

    override var state: Int
        get() = item.state
        set(value) {
            item.state = value
        }

    fun getItem(): ProgressGroupItem = item

    override fun isExpandable(): Boolean = item.isExpandable

    override var iconResourceId: Int
        get() = item.iconResourceId
        set(value) {
            item.iconResourceId = value
        }

    override var subTitle: String
        get() = item.subTitle
        set(value) {
            item.subTitle = value
        }

    override val id: String
        get() = item.id

    override val viewType: Int
        get() = item.viewType

    override var title: String
        get() = item.title
        set(value) {
            item.title = value
        }

    /**
     * The children are the wrapped item's own list, not copies, so they keep whatever type that
     * item holds.
     */
    override val childItems: List<IItem>
        get() = item.childItems
    override val childCount: Int
        get() = item.childCount

    /**
     * Must read exactly what writeToParcel writes: one ProgressGroupItem. The !! throws if the
     * parcel holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(ProgressGroupItem::class.java.classLoader)!!
    )

    /**
     * Equality and hashCode use only the wrapped item, so two wrappers around equal groups are
     * equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BackupProgressGroupItem) return false

        if (getItem() != other.getItem()) return false

        return true
    }

    override fun hashCode(): Int {
        return getItem().hashCode()
    }

    override fun toString(): String {
        return "BackupProgressGroupItem(item=${getItem()})"
    }

    /**
     * The title is the group's progress text with the system unit string from resources; the true
     * argument is passed on to formatGroupProgress.
     */
    override fun getGroupTitle(context: Context): String {
        val unitText = context.getString(R.string.unit_system)
        return getItem().formatGroupProgress(true, unitText)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the wrapped item goes into the parcel, so the Parcel constructor above must stay in
     * step with this.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(getItem(), flags)
    }

    class BackupProgressGroupItemCreator : Parcelable.Creator<BackupProgressGroupItem> {
        override fun createFromParcel(parcel: Parcel): BackupProgressGroupItem {
            return BackupProgressGroupItem(parcel)
        }

        /**
         * Parcelable.Creator needs a nullable array; the slots are filled in later.
         */
        override fun newArray(size: Int): Array<BackupProgressGroupItem?> {
            return arrayOfNulls(size)
        }
    }
}

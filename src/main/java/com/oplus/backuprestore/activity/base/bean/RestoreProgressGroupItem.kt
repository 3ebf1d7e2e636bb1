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
 * 恢复进度扩展组Item
 */
class RestoreProgressGroupItem(
    private val progressItem: ProgressGroupItem
) : Parcelable, IProgressGroupItem {
    /**
     * Parcelable creator for this wrapper; the state written and read is only the wrapped
     * ProgressGroupItem, so whatever it does not parcel is lost across a parcel round trip.
     */
    companion object CREATOR : Parcelable.Creator<RestoreProgressGroupItem> {
        override fun createFromParcel(parcel: Parcel): RestoreProgressGroupItem {
            return RestoreProgressGroupItem(parcel)
        }

        override fun newArray(size: Int): Array<RestoreProgressGroupItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the wrapped item with its own class loader, mirroring writeToParcel; the non-null
     * assertion throws if the parcel holds null where the item should be, instead of building a
     * wrapper around nothing.
     */
    constructor(parcel: Parcel) : this(
        progressItem = parcel.readParcelable<ProgressGroupItem>(ProgressGroupItem::class.java.classLoader)!!
    )

    /**
     * 获取分组标题
     * @param context: 上下文对象
     * @return String
     */
    override fun getGroupTitle(context: Context): String {
        // The group title is built by formatGroupProgress on the wrapped item, passing true and
        // the localized unit system string read from resources, so the shown units follow the
        // current locale.
        val unitSystem = context.getString(R.string.unit_system)
        return this.progressItem.formatGroupProgress(true, unitSystem)
    }

    override fun getDescription(context: Context): String {
        return this.progressItem.getDescription(context)
    }

    override var isSupportChecked: Boolean
        get() {
            return this.progressItem.isSupportChecked
        }
        set(isSupportChecked) {
            this.progressItem.isSupportChecked = isSupportChecked
        }

    override fun isExpandable(): Boolean {
        return this.progressItem.isExpandable
    }

    override fun getDisplayTitle(context: Context): String {
        return this.progressItem.getDisplayTitle(context)
    }

    override var appDataSize: Long
        get() {
            return this.progressItem.appDataSize
        }
        set(appDataSize) {
            this.progressItem.appDataSize = appDataSize
        }

    override var totalCount: Int
        get() {
            return this.progressItem.totalCount
        }
        set(totalCount) {
            this.progressItem.totalCount = totalCount
        }

    override var iconResourceId: Int
        get() {
            return this.progressItem.iconResourceId
        }
        set(iconResourceId) {
            this.progressItem.iconResourceId = iconResourceId
        }

    /**
     * Every setter writes straight through to the shared wrapped item, so changes are seen by
     * anyone else holding the same ProgressGroupItem.
     */
    fun setSummary(summary: String) {
        this.progressItem.summary = summary
    }

    override val childItems: List<IItem>
        get() {
            return this.progressItem.childItems
        }

    override val isGroupSelected: Boolean
        get() {
            return this.progressItem.isGroupSelected
        }

    override var isNoData: Boolean
        get() {
            return this.progressItem.isNoData
        }
        set(isNoData) {
            this.progressItem.isNoData = isNoData
        }

    override val isGroupCheckable: Boolean
        get() {
            return this.progressItem.isGroupCheckable
        }

    override val childCount: Int
        get() {
            return this.progressItem.childCount
        }

    override fun setExpanded(isExpanded: Boolean) {
        this.progressItem.setExpanded(isExpanded)
    }

    /**
     * Exposes the wrapped item itself, not a copy; equals, hashCode, toString and writeToParcel
     * all go through it.
     */
    fun getProgressItem(): ProgressGroupItem = progressItem

    override fun getNotRecommendedHint(context: Context, isCheckedEnd: Boolean): String {
        return this.progressItem.getNotRecommendedHint(context, isCheckedEnd)
    }

    override var parentState: Int?
        get() {
            return this.progressItem.parentState
        }
        set(parentState) {
            this.progressItem.parentState = parentState
        }

    override fun describeContents(): Int {
        return 0
    }

    override var completedCount: Int
        get() {
            return this.progressItem.completedCount
        }
        set(completedCount) {
            this.progressItem.completedCount = completedCount
        }

    /**
     * Two wrappers are equal only when their wrapped items are equal, so equality depends entirely
     * on ProgressGroupItem.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is RestoreProgressGroupItem) {
            return false
        }

        if (this.getProgressItem() != other.getProgressItem()) {
            return false
        }

        return true
    }

    override var subTitle: String
        get() {
            return this.progressItem.subTitle
        }
        set(subTitle) {
            this.progressItem.subTitle = subTitle
        }

    override var apkSize: Long
        get() {
            return this.progressItem.apkSize
        }
        set(size) {
            this.progressItem.apkSize = size
        }

    override var sourceBundle: Bundle?
        get() {
            return this.progressItem.sourceBundle
        }
        set(sourceBundle) {
            this.progressItem.sourceBundle = sourceBundle
        }

    override var cacheSize: Long
        get() {
            return this.progressItem.cacheSize
        }
        set(size) {
            this.progressItem.cacheSize = size
        }

    override val id: String
        get() {
            return this.progressItem.id
        }

    override var packageName: String
        get() {
            return this.progressItem.packageName
        }
        set(packageName) {
            this.progressItem.packageName = packageName
        }

    override var path: String
        get() {
            return this.progressItem.path
        }
        set(path) {
            this.progressItem.path = path
        }

    override var size: Long
        get() {
            return this.progressItem.size
        }
        set(size) {
            this.progressItem.size = size
        }

    override var state: Int
        get() {
            return this.progressItem.state
        }
        set(state) {
            this.progressItem.state = state
        }

    override var title: String
        get() {
            return this.progressItem.title
        }
        set(title) {
            this.progressItem.title = title
        }

    /**
     * Hashes the wrapped item to stay consistent with equals; since the setters change that item,
     * the hash may shift while the wrapper sits in a hash-based collection.
     */
    override fun hashCode(): Int {
        return this.getProgressItem().hashCode()
    }

    override val isGroupChecked: Boolean
        get() {
            return this.progressItem.isGroupChecked
        }

    override var isChecked: Boolean
        get() {
            return this.progressItem.isChecked
        }
        set(isChecked) {
            this.progressItem.isChecked = isChecked
        }

    override fun getStateColor(context: Context): Int {
        return this.progressItem.getStateColor(context)
    }

    override var applicationName: String
        get() {
            return this.progressItem.applicationName
        }
        set(name) {
            this.progressItem.applicationName = name
        }

    override fun toString(): String {

        return "RestoreProgressGroupItem(item=${this.getProgressItem()})"
    }

    /**
     * Must stay in step with the Parcel constructor: one parcelable written here, one read there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(this.getProgressItem(), flags)
    }

    /**
     * View type comes from the wrapped item, so this wrapper renders with the same layout as the
     * item it holds.
     */
    override val viewType: Int
        get() {
            return this.progressItem.viewType
        }

}

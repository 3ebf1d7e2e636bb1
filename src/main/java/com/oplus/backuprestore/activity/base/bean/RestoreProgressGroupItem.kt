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

    override fun isSupportChecked(): Boolean {
        return this.progressItem.isSupportChecked
    }

    override fun isExpandable(): Boolean {
        return this.progressItem.isExpandable
    }

    override fun getDisplayTitle(context: Context): String {
        return this.progressItem.getDisplayTitle(context)
    }

    override fun getAppDataSize(): Long {
        return this.progressItem.appDataSize
    }

    override fun getTotalCount(): Int {
        return this.progressItem.totalCount
    }

    override fun getIconResourceId(): Int {
        return this.progressItem.iconResourceId
    }

    /**
     * Every setter writes straight through to the shared wrapped item, so changes are seen by
     * anyone else holding the same ProgressGroupItem.
     */
    override fun setSummary(summary: String) {
        this.progressItem.summary = summary
    }

    override fun setIconResourceId(iconResourceId: Int) {
        this.progressItem.iconResourceId = iconResourceId
    }

    override fun getChildItems(): List<IItem> {
        return this.progressItem.childItems
    }

    override fun isGroupSelected(): Boolean {
        return this.progressItem.isGroupSelected
    }

    override fun isNoData(): Boolean {
        return this.progressItem.isNoData
    }

    override fun isGroupCheckable(): Boolean {
        return this.progressItem.isGroupCheckable
    }

    override fun getChildCount(): Int {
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

    override fun setAppDataSize(appDataSize: Long) {
        this.progressItem.appDataSize = appDataSize
    }


    override fun getNotRecommendedHint(context: Context, isCheckedEnd: Boolean): String {
        return this.progressItem.getNotRecommendedHint(context, isCheckedEnd)
    }

    override fun setParentState(parentState: Int?) {
        this.progressItem.parentState = parentState
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun setCompletedCount(completedCount: Int) {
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

    override fun getSubTitle(): String {
        return this.progressItem.subTitle
    }

    override fun getApkSize(): Long {
        return this.progressItem.apkSize
    }

    override fun getSourceBundle(): Bundle? {
        return this.progressItem.sourceBundle
    }

    override fun setCacheSize(size: Long) {
        this.progressItem.cacheSize = size
    }

    override fun getId(): String {
        return this.progressItem.id
    }

    override fun getPackageName(): String {
        return this.progressItem.packageName
    }

    override fun getPath(): String {
        return this.progressItem.path
    }

    override fun getSize(): Long {
        return this.progressItem.size
    }

    override fun getState(): Int {
        return this.progressItem.state
    }

    override fun getTitle(): String {
        return this.progressItem.title
    }

    override fun setId(id: String) {
        this.progressItem.id = id
    }

    override fun getParentState(): Int? {
        return this.progressItem.parentState
    }

    /**
     * Hashes the wrapped item to stay consistent with equals; since the setters change that item,
     * the hash may shift while the wrapper sits in a hash-based collection.
     */
    override fun hashCode(): Int {
        return this.getProgressItem().hashCode()
    }

    override fun setSupportChecked(isSupportChecked: Boolean) {
        this.progressItem.isSupportChecked = isSupportChecked
    }

    override fun isGroupChecked(): Boolean {
        return this.progressItem.isGroupChecked
    }

    override fun isChecked(): Boolean {
        return this.progressItem.isChecked
    }

    override fun getCompletedCount(): Int {
        return this.progressItem.completedCount
    }

    override fun getStateColor(context: Context): Int {
        return this.progressItem.getStateColor(context)
    }

    override fun setSourceBundle(sourceBundle: Bundle?) {
        this.progressItem.sourceBundle = sourceBundle
    }

    override fun setPath(path: String) {
        this.progressItem.path = path
    }

    override fun setApplicationName(name: String) {
        this.progressItem.applicationName = name
    }

    override fun getCacheSize(): Long {
        return this.progressItem.cacheSize
    }

    override fun setTotalCount(totalCount: Int) {
        this.progressItem.totalCount = totalCount
    }

    override fun getApplicationName(): String {
        return this.progressItem.applicationName
    }


    override fun setState(state: Int) {
        this.progressItem.state = state
    }

    override fun setNoData(isNoData: Boolean) {
        this.progressItem.isNoData = isNoData
    }

    override fun setApkSize(size: Long) {
        this.progressItem.apkSize = size
    }

    override fun setChecked(isChecked: Boolean) {
        this.progressItem.isChecked = isChecked
    }

    override fun setSize(size: Long) {
        this.progressItem.size = size
    }

    override fun toString(): String {

        return "RestoreProgressGroupItem(item=${this.getProgressItem()})"
    }

    override fun setTitle(title: String) {
        this.progressItem.title = title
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
    override fun getViewType(): Int {
        return this.progressItem.getViewType()
    }


}

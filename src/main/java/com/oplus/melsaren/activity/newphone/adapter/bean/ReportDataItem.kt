package com.oplus.melsaren.activity.newphone.adapter.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.log.SizeFormatter
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem

/**
 * Wraps another IItem for the report list. Every property read or write goes straight through to
 * the wrapped item, so changes made through this wrapper are seen by any other holder of that same
 * instance.
 */
class ReportDataItem(val item: IItem) : IItem {

    /**
     * Reads the wrapped item written by writeToParcel. A null read (nothing written or an unknown
     * class) fails here with a NullPointerException instead of producing a wrapper around null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(DataItem::class.java.getClassLoader())!!
    )

    /**
     * Parcelable factory used by the platform to recreate this wrapper from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ReportDataItem> {
        override fun createFromParcel(parcel: Parcel): ReportDataItem {
            return ReportDataItem(parcel)
        }

        override fun newArray(size: Int): Array<ReportDataItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun getViewType(): Int {
        return item.viewType
    }

    override fun getId(): String {
        return item.id
    }

    override fun setId(value: String) {
        item.id = value
    }

    override fun getIconResourceId(): Int {
        return item.iconResourceId
    }

    override fun setIconResourceId(iconResourceId: Int) {
        item.iconResourceId = iconResourceId
    }

    override fun getSubTitle(): String {
        return item.subTitle
    }

    override fun getApkSize(): Long {
        return item.apkSize
    }

    override fun setApkSize(value: Long) {
        item.apkSize = value
    }

    override fun setParentState(state: Int?) {
        item.parentState = state
    }

    override fun getParentState(): Int? {
        return item.parentState
    }

    override fun getSize(): Long {
        return item.size
    }

    override fun setSize(value: Long) {
        item.size = value
    }

    override fun getPackageName(): String {
        return item.packageName
    }

    override fun setPackageName(value: String) {
        item.packageName = value
    }

    override fun isChecked(): Boolean {
        return item.isChecked
    }

    override fun setChecked(checked: Boolean) {
        item.isChecked = checked
    }

    override fun getState(): Int {
        return item.state
    }

    override fun setState(state: Int) {
        item.state = state
    }

    override fun isSupportChecked(): Boolean {
        return item.isSupportChecked
    }

    override fun setSupportChecked(supportChecked: Boolean) {
        item.isSupportChecked = supportChecked
    }

    override fun getPath(): String {
        return item.path
    }

    override fun setPath(value: String) {
        item.path = value
    }

    override fun getTitle(): String {
        return item.title
    }

    override fun setTitle(title: String) {
        item.title = title
    }

    override fun getCompletedCount(): Int {
        return item.completedCount
    }

    override fun setCompletedCount(count: Int) {
        item.completedCount = count
    }

    override fun getTotalCount(): Int {
        return item.totalCount
    }

    override fun setTotalCount(count: Int) {
        item.totalCount = count
    }

    override fun setAppDataSize(size: Long) {
        item.appDataSize = size
    }

    override fun getAppDataSize(): Long {
        return item.appDataSize
    }

    override fun setApplicationName(value: String) {
        item.applicationName = value
    }

    override fun getApplicationName(): String {
        return item.applicationName
    }

    override fun getNotRecommendedHint(context: Context, showDetails: Boolean): String {
        return item.getNotRecommendedHint(context, showDetails)
    }

    override fun getDisplayTitle(context: Context): String {
        return item.getDisplayTitle(context)
    }

    override fun getDescription(context: Context): String {
        // Unlike the other members, the description is built here from the wrapped item's size
        // rather than delegated to it. A null from the formatter becomes an empty string, so
        // callers never receive null.
        return SizeFormatter.formatSizeDefault(context, size) ?: ""
    }

    override fun getStateColor(context: Context): Int {
        return item.getStateColor(context)
    }

    override fun setCacheSize(value: Long) {
        item.cacheSize = value
    }

    override fun getCacheSize(): Long {
        return item.cacheSize
    }

    override fun isNoData(): Boolean {
        return item.isNoData
    }

    override fun setNoData(noData: Boolean) {
        item.isNoData = noData
    }

    override fun getSourceBundle(): Bundle? {
        return item.sourceBundle
    }

    override fun setSourceBundle(bundle: Bundle?) {
        item.sourceBundle = bundle
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The wrapped item is the only state written, so the parcel layout must stay a single
        // parcelable, matching the secondary constructor.
        parcel.writeParcelable(item, flags)
    }
}

/*
 * Wraps an existing IItem as a report row and passes every property read and write through to it.
 * Because setters write straight into the wrapped object, a change made through the wrapper shows
 * for every other holder of that item, and the reverse is also true. The one behaviour it adds is
 * getDescription, which formats the size itself instead of asking the wrapped item. Parcelling
 * stores only the wrapped item, and the Parcel constructor rebuilds the wrapper around it.
 */
package com.oplus.melsaren.activity.newphone.adapter.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.log.SizeFormatter
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem

/**
 * Holds no state besides item, so two wrappers around the same item always report the same values.
 */
class ReportDataItem(val item: IItem) : IItem {

    /**
     * Reads back the single value that writeToParcel writes, using DataItem's class loader. The !!
     * throws a NullPointerException if the parcel held null, so a null wrapped item is never
     * restored.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(DataItem::class.java.getClassLoader())!!
    )

    /**
     * Android finds the creator by the CREATOR name, and createFromParcel defers to the Parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<ReportDataItem> {
        override fun createFromParcel(parcel: Parcel): ReportDataItem {
            return ReportDataItem(parcel)
        }

        override fun newArray(size: Int): Array<ReportDataItem?> {
            return arrayOfNulls(size)
        }
    }

    override val viewType: Int
        get() {
            return item.viewType
        }

    override val id: String
        get() {
            return item.id
        }

    /**
     * Each mutable property below writes through, so setting it changes the wrapped item itself.
     */
    override var iconResourceId: Int
        get() {
            return item.iconResourceId
        }
        set(iconResourceId) {
            item.iconResourceId = iconResourceId
        }

    override var subTitle: String
        get() {
            return item.subTitle
        }
        set(value) {
            item.subTitle = value
        }

    override var apkSize: Long
        get() {
            return item.apkSize
        }
        set(value) {
            item.apkSize = value
        }

    override var parentState: Int?
        get() {
            return item.parentState
        }
        set(state) {
            item.parentState = state
        }

    override var size: Long
        get() {
            return item.size
        }
        set(value) {
            item.size = value
        }

    override var packageName: String
        get() {
            return item.packageName
        }
        set(value) {
            item.packageName = value
        }

    override var isChecked: Boolean
        get() {
            return item.isChecked
        }
        set(checked) {
            item.isChecked = checked
        }

    override var state: Int
        get() {
            return item.state
        }
        set(state) {
            item.state = state
        }

    override var isSupportChecked: Boolean
        get() {
            return item.isSupportChecked
        }
        set(supportChecked) {
            item.isSupportChecked = supportChecked
        }

    override var path: String
        get() {
            return item.path
        }
        set(value) {
            item.path = value
        }

    override var title: String
        get() {
            return item.title
        }
        set(title) {
            item.title = title
        }

    override var completedCount: Int
        get() {
            return item.completedCount
        }
        set(count) {
            item.completedCount = count
        }

    override var totalCount: Int
        get() {
            return item.totalCount
        }
        set(count) {
            item.totalCount = count
        }

    override var appDataSize: Long
        get() {
            return item.appDataSize
        }
        set(size) {
            item.appDataSize = size
        }

    override var applicationName: String
        get() {
            return item.applicationName
        }
        set(value) {
            item.applicationName = value
        }

    override fun getNotRecommendedHint(context: Context, showDetails: Boolean): String {
        return item.getNotRecommendedHint(context, showDetails)
    }

    override fun getDisplayTitle(context: Context): String {
        return item.getDisplayTitle(context)
    }

    /**
     * Unlike the other methods, this one does not delegate: it formats size, which is the wrapped
     * item's size, with SizeFormatter, and returns an empty string when the formatter returns
     * null.
     */
    override fun getDescription(context: Context): String {
        return SizeFormatter.formatSizeDefault(context, size) ?: ""
    }

    override fun getStateColor(context: Context): Int {
        return item.getStateColor(context)
    }

    override var cacheSize: Long
        get() {
            return item.cacheSize
        }
        set(value) {
            item.cacheSize = value
        }

    override var isNoData: Boolean
        get() {
            return item.isNoData
        }
        set(noData) {
            item.isNoData = noData
        }

    override var sourceBundle: Bundle?
        get() {
            return item.sourceBundle
        }
        set(bundle) {
            item.sourceBundle = bundle
        }

    /**
     * Returns 0 because no special contents, such as file descriptors, are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the wrapped item, and the constructor reads exactly this one value back, so any
     * field added here needs a matching read there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }
}

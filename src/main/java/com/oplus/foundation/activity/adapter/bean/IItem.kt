/*
 * Parcelable contract shared by group and child rows: mutable progress counts, sizes, state and
 * check flags, plus title, colour and hint text resolved against a Context.
 */
package com.oplus.foundation.activity.adapter.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcelable

interface IItem: Parcelable{
    val id: String
    val viewType: Int
    var title: String
    var parentState: Int?
    var subTitle: String
    var packageName: String
    var totalCount: Int
    var completedCount: Int
    var iconResourceId: Int
    var size: Long
    var cacheSize: Long
    var apkSize: Long
    var appDataSize: Long
    var path: String
    var applicationName: String
    var sourceBundle: Bundle?
    var state: Int
    var isNoData: Boolean
    var isChecked: Boolean
    var isSupportChecked: Boolean
    fun getDisplayTitle(context: Context): String
    fun getStateColor(context: Context): Int
    fun getDescription(context: Context): String
    // hint not recommended item
    fun getNotRecommendedHint(context: Context, isNotRecommendedItem: Boolean): String

    /**
     * Row kinds; DataItem uses the child value by default.
     */
    companion object {
        /** viewType of group rows */
        const val VIEW_TYPE_GROUP = 1

        /** viewType of the rows inside a group */
        const val VIEW_TYPE_CHILD = 2
    }
}

/*
 * Group row that may show report text built with a Context.
 */
package com.oplus.foundation.activity.adapter.bean

import android.content.Context

interface IReportGroupItem: IGroupItem {
    val isReportVisible: Boolean
    fun getReportText(context: Context): String
}

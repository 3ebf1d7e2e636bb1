/*
 * Bundles the selected groups, transfer package list, permission-tip and resume flags and total
 * size into one Parcelable value.
 */
package com.oplus.melsaren.activity.base.bean

import android.os.Parcelable
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class PrepareSendData(
    val selectList: List<IPrepareGroupItem>,
    val transferDataPackages: ArrayList<String>,
    val permissionCloneTips: Boolean,
    val breakResume: Boolean,
    val totalSize: Long
) : Parcelable

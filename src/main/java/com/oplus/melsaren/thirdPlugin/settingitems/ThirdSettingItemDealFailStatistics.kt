/*
 * Gson-mapped record of one third-party setting item that failed, holding its uniqueId, a failure
 * reason type and a message.
 */
package com.oplus.melsaren.thirdPlugin.settingitems

import com.google.gson.annotations.SerializedName

data class ThirdSettingItemDealFailStatistics(
    @SerializedName("uniqueId")
    var mUniqueId: Int = -1,

    @SerializedName("failReasonType")
    var mFailReasonType: Int = 0,

    @SerializedName("failReasonMsg")
    var mFailReasonMsg: String?,
)

package com.oplus.melsaren.thirdPlugin.settingitems

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys fix the JSON field names, so renaming properties keeps the stored format
 * unchanged.
 */
data class ThirdSettingItemResultEntity(
    @SerializedName("uniqueId")
    var mUniqueId: Int = -1,

    @SerializedName("desc")
    var mDesc: String? = null,

    @SerializedName("resultEntity")
    var mResultEntity: ResultValueEntity?,
) {
    data class ResultValueEntity(
        @SerializedName("valueType")
        val mValueType: String,
        @SerializedName("valueMapTableName")
        val mValueMapTableName: String?,
        @SerializedName("value")
        val mValue: String?,
    ) {
        /**
         * mValueType is left out of this text.
         */
        override fun toString(): String {
            return "ResultValueEntity{tableName:$mValueMapTableName, value:$mValue}"
        }
    }

    override fun toString(): String {
        return "ResultEntity{id:$mUniqueId, desc:$mDesc, result:$mResultEntity}"
    }
}

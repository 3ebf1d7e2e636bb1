/*
 * Gson-mapped result for one third-party setting item: its uniqueId, a description and a nested
 * ResultItem holding the value type, table name and value. A list of these is what the backup
 * plugin serializes to JSON.
 */
package com.oplus.melsaren.thirdPlugin.settingitems

import com.google.gson.annotations.SerializedName

data class ThirdSettingItemResultEntity(
    @SerializedName("uniqueId")
    var mUniqueId: Int = -1,

    @SerializedName("desc")
    var mDesc: String? = null,

    @SerializedName("resultEntity")
    var mResultEntity: ResultItem?,
) {
    /**
     * The name property is read from and written to the JSON key "valueMapTableName", not "name".
     */
    data class ResultItem(
        @SerializedName("valueType")
        val valueType: String,
        @SerializedName("valueMapTableName")
        val name: String?,
        @SerializedName("value")
        val value: String?,
    ) {
        /** The value type (int, string, map ...), as the setting item utils name it. */
        val type: String
            get() = valueType

        /**
         * valueType is left out of this string; only the table name and the value appear.
         */
        override fun toString(): String {
            return "ResultValueEntity{tableName:$name, value:$value}"
        }
    }

    override fun toString(): String {
        return "ResultEntity{id:$mUniqueId, desc:$mDesc, result:$mResultEntity}"
    }
}

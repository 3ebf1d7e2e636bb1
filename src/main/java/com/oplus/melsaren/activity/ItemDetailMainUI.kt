/*
 * Carries the item-detail screen's selection state: whether everything is selected and the total
 * selected size, as a Parcelable. getSelectedSizeText formats selectSize with SizeFormatter into
 * the selected_size string.
 */
package com.oplus.melsaren.activity

import android.content.Context
import android.os.Parcelable
import com.realme.backuprestore.R
import kotlinx.parcelize.Parcelize
import app.log.SizeFormatter

@Parcelize
data class ItemDetailMainUI(
    var selectAll: Boolean = false,               // 是否全选
    var selectSize: Long = 0L        // 已选择的总大小
) : Parcelable {

    fun getSelectedSizeText(context: Context): String =
        context.getString(
            R.string.selected_size,
            SizeFormatter.formatSizeDefault(context, selectSize)
        )

}

/*
 * Parcelable row model for one item under a group. viewType defaults to 2, the child type in
 * IItem. Most fields are var, so callers can update the same object in place. The display title
 * and the state colour are derived from the id, the package name and the state.
 */
package com.oplus.foundation.activity.adapter.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.ContextCompat
import app.backup.util2.ModuleNameResolver
import app.backup.util2.ModuleTypeHelper
import app.itemmodel.isCanceled
import com.realme.backuprestore.R
import kotlinx.parcelize.Parcelize

@Parcelize
data class DataItem(
    override val id: String,
    override val viewType: Int = 2,
    override var title: String = "",
    override var parentState: Int? = null,
    override var subTitle: String = "",
    override var packageName: String = "",
    override var totalCount: Int = 0,
    override var completedCount: Int = 0,
    override var iconResourceId: Int = 0,
    override var size: Long = 0,
    override var cacheSize: Long = 0,
    override var apkSize: Long = 0,
    override var appDataSize: Long = 0,
    override var path: String = "",
    override var applicationName: String = "",
    override var sourceBundle: Bundle? = null,
    override var state: Int = 0,
    override var isNoData: Boolean = false,
    override var isChecked: Boolean = false,
    override var isSupportChecked: Boolean = false
) : IItem, Parcelable {

    /**
     * An autofill id gets its own title. A special module id is passed to the resolver as an empty
     * id, so the lookup uses the package name. Any other id is passed as it is. If the resolver
     * returns null, the stored title is used.
     */
    override fun getDisplayTitle(context: Context): String {
        if (ModuleTypeHelper.isAutoFillId(id)) {
            return ModuleTypeHelper.getAutoFillTitle(context)
        }

        // special module ids resolve their name by package only
        val childId = if (ModuleTypeHelper.isSpecialModuleId(id)) "" else id
        val moduleName = ModuleNameResolver.getModuleName(childId, packageName, context)
        return moduleName ?: title
    }

    override fun getStateColor(context: Context): Int {
        val colorWaiting = ContextCompat.getColor(context, R.color.state_color_warn)
        // Canceled with state 0, 1, 2, 5 or 9, or any item with state 10, gets the warning colour.
        // For example, a canceled item in state 5 is warned, but the same state uncanceled gets
        // the normal colour.
        if (isCanceled() && state in intArrayOf(0, 1, 2, 5, 9)) return colorWaiting
        if (state == 10) return  colorWaiting
        return ContextCompat.getColor(context, R.color.list_item_state_text_color)
    }

    /**
     * Items of this type never have a description.
     */
    override fun getDescription(context: Context): String {
        return ""
    }

    override fun getNotRecommendedHint(context: Context, isNotRecommendedItem: Boolean): String =
        if (isNotRecommendedItem) context.resources.getString(R.string.not_recommend_migration_items) else ""

}

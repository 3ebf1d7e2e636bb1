/*
 * Gives DiffUtil item identity, content equality and partial-update payloads for a list of groups
 * and children at the prepare stage. Groups match by id and children by raw title. Group contents
 * are compared after casting both items to IPrepareGroupItem, which adds the check, expansion,
 * size and count fields. A group payload carries its child count and title once its preparation is
 * complete, and a child payload carries the new checked flag, so a holder can update only those
 * views.
 */
package com.oplus.foundation.activity.adapter.viewholder

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem

/**
 * 功能描述: DiffUtil.ItemCallback 选择性局部刷新
 *
 */
class GroupItemDiffCallback(
    private val mContext: Context
) : DiffUtil.ItemCallback<IItem>() {

    override fun areItemsTheSame(
        oldItem: IItem,
        newItem: IItem
    ): Boolean {
        return if (oldItem.viewType != newItem.viewType) {
            false
        } else {
            when (oldItem.viewType) {
                IItem.VIEW_TYPE_GROUP -> { //Group的id相同
                    oldItem.id == newItem.id
                }

                IItem.VIEW_TYPE_CHILD -> { //Child的title相同
                    oldItem.title == newItem.title
                }

                else -> false
            }
        }
    }

    override fun areContentsTheSame(
        oldItem: IItem,
        newItem: IItem
    ): Boolean {
        return if (oldItem.viewType != newItem.viewType) {
            false
        } else {
            when (oldItem.viewType) {
                IItem.VIEW_TYPE_GROUP -> { //其他字段相同
                    // Group rows must be IPrepareGroupItem: both casts throw otherwise, and after
                    // them smart casts expose the prepare-only fields compared below.
                    oldItem as IPrepareGroupItem
                    newItem as IPrepareGroupItem
                    oldItem.id == newItem.id &&
                            oldItem.totalCount == newItem.totalCount &&
                            oldItem.getDisplayTitle(mContext) == newItem.getDisplayTitle(mContext) &&
                            oldItem.isSupportChecked == newItem.isSupportChecked &&
                            oldItem.isChecked == newItem.isChecked &&
                            oldItem.state == newItem.state &&
                            oldItem.isExpandable() == newItem.isExpandable() &&
                            oldItem.totalSize == newItem.totalSize &&
                            oldItem.itemCount == newItem.itemCount
                }

                // Children compare the raw title, not the context-resolved display title that
                // groups use.
                IItem.VIEW_TYPE_CHILD -> {//其他字段相同
                    oldItem.id == newItem.id &&
                            oldItem.completedCount == newItem.completedCount &&
                            oldItem.totalCount == newItem.totalCount &&
                            oldItem.state == newItem.state &&
                            oldItem.title == newItem.title &&
                            oldItem.isSupportChecked == newItem.isSupportChecked &&
                            oldItem.isChecked == newItem.isChecked
                }

                else -> false
            }
        }

    }

    /**
     * getChangePayload
     * 返回一个有效载荷作为背景信息
     * 当viewType不相同的时候, 返回空
     * 否则, 根据type返回有效载荷
     */
    override fun getChangePayload(
        oldItem: IItem,
        newItem: IItem
    ): Any? {
        return if (oldItem.viewType != newItem.viewType) {
            null
        } else {
            when (newItem.viewType) {
                IItem.VIEW_TYPE_GROUP -> {
                    newItem as IPrepareGroupItem
                    // Until the group finishes preparing, no payload is returned, so the changed
                    // row gets a full rebind rather than a partial one.
                    if (newItem.isPrepareComplete) {
                        com.oplus.foundation.activity.adapter.viewholder.GroupItemDiffCallback.PayloadData(
                            newItem.childCount, newItem.getGroupTitle(mContext), false
                        )
                    } else {
                        null
                    }
                }

                // A child payload holds only the new checked flag; the count stays 0 and the
                // subtitle stays empty.
                IItem.VIEW_TYPE_CHILD -> com.oplus.foundation.activity.adapter.viewholder.GroupItemDiffCallback.PayloadData(
                    0, "", newItem.isChecked
                )

                else -> null
            }
        }
    }

    /**
     * Payload for partial binds: checkState holds the group's child count (0 for children),
     * subTitle holds the group title, and isChecked holds a child's new checked flag (always false
     * for groups).
     */
    data class PayloadData(
        val checkState: Int = 0,
        var subTitle: String = "",
        var isChecked: Boolean = false
    )
}

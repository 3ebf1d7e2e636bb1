/*
 * Tells DiffUtil which progress-list rows are the same item, whether their shown content changed,
 * and what partial-update payload to hand the adapter. Groups are matched by id and children by
 * the title shown for the stored Context, and content is compared field by field. When contents
 * differ, getChangePayload packs the new state and, for groups, the group title, so a holder can
 * refresh just those parts instead of rebinding the row.
 */
package com.oplus.foundation.activity.adapter.viewholder

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem

/**
 * 功能描述: DiffUtil.ItemCallback 选择性局部刷新
 *
 */
class DataItemDiffCallback(
    private val mContext: Context
) : DiffUtil.ItemCallback<IItem>() {

    override fun areItemsTheSame(
        oldItem: IItem, newItem: IItem
    ): Boolean {
        // A row never matches one of another view type, so DiffUtil treats such a change as a
        // removal plus an insertion.
        if (oldItem.viewType != newItem.viewType) {
            return false
        }

        return when (oldItem.viewType) {
            IItem.VIEW_TYPE_GROUP -> {
                //Group的id相同
                oldItem.id == newItem.id
            }

            // Children are keyed by their display title rather than by id.
            IItem.VIEW_TYPE_CHILD -> {
                //Child的title相同
                oldItem.getDisplayTitle(mContext) == newItem.getDisplayTitle(mContext)
            }

            else -> false
        }
    }

    override fun areContentsTheSame(
        oldItem: IItem,
        newItem: IItem
    ): Boolean {
        if (oldItem.viewType != newItem.viewType) {
            return false
        }

        return when (oldItem.viewType) {
            IItem.VIEW_TYPE_GROUP -> {
                // Groups whose new id is one of these two values are never reported as unchanged,
                // so DiffUtil sends them a change on every list update.
                if (newItem.id == "832" ||
                    newItem.id == "16") {
                    false
                } else {
                    //其他字段相同
                    oldItem.id == newItem.id &&
                            oldItem.completedCount == newItem.completedCount &&
                            oldItem.totalCount == newItem.totalCount &&
                            oldItem.getDisplayTitle(mContext) == newItem.getDisplayTitle(mContext) &&
                            oldItem.parentState == newItem.parentState &&
                            oldItem.state == newItem.state
                }
            }

            IItem.VIEW_TYPE_CHILD -> {
                //其他字段相同
                oldItem.id == newItem.id &&
                        oldItem.completedCount == newItem.completedCount &&
                        oldItem.totalCount == newItem.totalCount &&
                        oldItem.parentState == newItem.parentState &&
                        oldItem.state == newItem.state &&
                        oldItem.getDisplayTitle(mContext) == newItem.getDisplayTitle(mContext)
            }

            else -> false
        }
    }

    /**
     * getChangePayload
     * 返回一个有效载荷作为背景信息
     * 当viewType不相同的时候, 返回null
     * 否则, 根据type返回有效载荷
     */
    override fun getChangePayload(oldItem: IItem, newItem: IItem): Any? {
        return if (oldItem.viewType != newItem.viewType) {
            null
        } else when (newItem.viewType) {
            IItem.VIEW_TYPE_GROUP -> {
                val groupItem: IGroupItem = newItem as IProgressGroupItem
                PayloadData(
                    newItem.state,
                    groupItem.getGroupTitle(mContext)
                )
            }

            // A child payload carries only the new state; its subtitle stays empty.
            IItem.VIEW_TYPE_CHILD -> PayloadData(newItem.state, "")

            else -> null
        }
    }

    /**
     * Payload for partial binds: state mirrors the new item's state, and subTitle is the group
     * title for groups and empty for children.
     */
    data class PayloadData(
        val state: Int = 0,
        var subTitle: String = ""
    )
}

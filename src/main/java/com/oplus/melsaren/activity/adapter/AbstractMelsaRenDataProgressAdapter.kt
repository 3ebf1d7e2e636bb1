/*
 * Binds the rows of a data-progress list on top of DataProgressAdapter, where each row is either a
 * group header or a child item. A bind with no payloads goes through the full bind, which hands
 * the item to the row's data binding. A bind with payloads refreshes only the parts that change
 * while progress runs: the group summary, loading animation and rotate indicator, or the child's
 * status text and colour. Group rows get a click listener when they are created, and it reads the
 * group item that the last full bind stored in the binding, so a tap on a row that was never fully
 * bound does nothing.
 */
package com.oplus.melsaren.activity.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.oplus.foundation.activity.adapter.DataProgressAdapter
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.viewholder.ChildViewHolder
import com.oplus.foundation.activity.adapter.viewholder.DataItemDiffCallback
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder
import com.oplus.foundation.activity.adapter.viewholder.GroupViewHolder
import com.oplus.melsaren.utils.DataBindingExt
import app.log.Logger

abstract class AbstractMelsaRenDataProgressAdapter(context: Context) :
    DataProgressAdapter(context) {
    /**
     * Partial bind. Only the last payload is read, and it must be a
     * DataItemDiffCallback.PayloadData, because the cast throws for any other type. Earlier
     * payloads queued for the same row are ignored.
     */
    override fun onBindViewHolder(holder: DataViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        holder.itemPosition = position
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val payload = payloads.last() as DataItemDiffCallback.PayloadData
            if (holder is GroupViewHolder) {
                val binding = holder.binding
                // The subtitle comes from the payload, but the animation and rotate state are read
                // from the item now at this position. The row is consistent only if both reflect
                // the same update.
                binding.summaryText.text = payload.subTitle
                val item = getItem(position)
                if (item is IProgressGroupItem) {
                    // labels is passed on to the state binding here, as in the full bind, where
                    // the same list becomes the selected names.
                    DataBindingExt.bindItemState(binding.loadingAnimation, item, labels)
                    DataBindingExt.bindRotateState(binding.rotateView, item)
                    Logger.debug(
                        TAG,
                        "onBindViewHolder payLoad:" + payloads + ", pos:" + position + " groupItem Title:" + item.title + " title:" + binding.titleText.text
                    )
                }
            } else if (holder is ChildViewHolder) {
                val binding = holder.binding
                val item = getItem(position)
                if (item != null) {
                    // On every partial bind the title is made visible, and its text and colour are
                    // taken from the item using the view's own context.
                    binding.titleText.visibility = View.VISIBLE
                    binding.titleText.text = item.getDescription(binding.titleText.context)
                    binding.titleText.setTextColor(item.getStateColor(binding.titleText.context))
                    Logger.debug(
                        TAG,
                        "onBindViewHolder payLoad:" + payloads + ", pos:" + position + " item Title:" + item.title + " title:" + binding.subtitleText.text
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        Logger.info(TAG, "onCreateViewHolder, viewType:$viewType  viewHolder:$holder")
        if (holder is GroupViewHolder) {
            // The click reads binding.groupItem at tap time rather than capturing an item, so a
            // recycled holder always acts on the group it currently shows.
            holder.itemView.setOnClickListener { v: View? ->
                val binding = holder.binding
                val groupItem = binding.groupItem
                if (groupItem != null) {
                    // The listener fires only for a checked group. Taps on unchecked groups are
                    // only logged.
                    if (groupItem.isGroupChecked && groupClickListener != null) {
                        groupClickListener!!(groupItem)
                    }
                    Logger.info(
                        TAG,
                        "onCreateViewHolder, click expand:" + groupItem.isGroupChecked + " childExpandState:" + groupItem.isExpandable()
                    )
                }
            }
        }
        return holder
    }

    /**
     * Full bind. executePendingBindings applies the binding at once instead of on the next frame,
     * so the row shows the new item when it is laid out. An item whose type does not match its
     * holder leaves the row with whatever it showed before.
     */
    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        holder.itemPosition = position
        if (holder is GroupViewHolder) {
            val binding = holder.binding
            val item = getItem(position)
            var groupItem: IProgressGroupItem? = null
            if (item is IProgressGroupItem) {
                groupItem = item
            }
            if (groupItem != null) {
                Logger.info(TAG, "onBindViewHolder, position:$position ,group item:" + groupItem.id)
                binding.setGroupItem(groupItem)
                binding.setSelectedNames(labels)
                binding.executePendingBindings()
            }
        } else if (holder is ChildViewHolder) {
            val binding = holder.binding
            val item = getItem(position)
            var childItem: IItem? = null
            if (item is IItem) {
                childItem = item
            }
            if (childItem != null) {
                Logger.info(TAG, "onBindViewHolder, position:$position ,item:" + childItem.id)
                binding.setItem(childItem)
                binding.executePendingBindings()
            }
        }
    }

    companion object {
        private const val TAG = "AbstractMelsaRenDataProgressAdapter"
    }
}

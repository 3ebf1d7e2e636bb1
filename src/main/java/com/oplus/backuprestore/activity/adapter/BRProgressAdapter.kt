/*
 * Serves as the shared base for the backup and restore progress lists, on top of
 * DataProgressAdapter, which supplies the view holders, items, labels and the group click
 * callback. Creating a group row attaches a click handler that reports the group item bound to
 * that row. A full bind pushes the whole item into the row's data binding. A bind with payloads
 * updates only the changing parts: the summary, loading animation and rotation for groups, and the
 * status title for children.
 */
package com.oplus.backuprestore.activity.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.log.Logger
import com.oplus.foundation.activity.adapter.DataProgressAdapter
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.viewholder.ChildViewHolder
import com.oplus.foundation.activity.adapter.viewholder.DataItemDiffCallback
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder
import com.oplus.foundation.activity.adapter.viewholder.GroupViewHolder
import com.oplus.melsaren.utils.DataBindingExt

abstract class BRProgressAdapter(context: Context) : DataProgressAdapter(context) {
    val spanCount = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)

        Logger.d(TAG, "onCreateViewHolder")
        if (viewHolder is GroupViewHolder) {
            // The item is read when the click happens, not when the listener is set, so a recycled
            // row reports whichever item it was last bound to. Clicks before any bind, or with no
            // listener set, do nothing.
            viewHolder.itemView.setOnClickListener { view ->
                val item = viewHolder.binding.groupItem
                if (item != null) {
                    groupClickListener?.invoke(item)
                }
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        // The holder's position is recorded before binding so it is current even if the cast below
        // fails.
        holder.itemPosition = position
        Logger.d(TAG, "onCreateViewHolder $holder $position")
        if (holder is GroupViewHolder) {
            val binding = holder.binding
            // If the item at this position is not a progress group item, the binding is left
            // unchanged and the row keeps whatever it showed before.
            val groupItem = getItem(position) as? IProgressGroupItem

            groupItem?.let {
                binding.setGroupItem(groupItem)
                binding.setSelectedNames(labels)
                // executePendingBindings applies the new values immediately rather than on the
                // next frame, so a reused row does not briefly show the previous item.
                binding.executePendingBindings()
            }
        } else if (holder is ChildViewHolder) {
            val item = getItem(position) as? IItem
            val binding = holder.binding
            item?.let {
                binding.setItem(item)
                binding.executePendingBindings()
            }
        }
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        holder.itemPosition = position
        // An empty payload list means a full rebind, so this delegates to the two-argument
        // overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the newest payload is used. Every payload must be a PayloadData, since this
            // cast throws on any other type.
            val payload = payloads.last() as DataItemDiffCallback.PayloadData
            if (holder is GroupViewHolder) {
                val binding = holder.binding
                // The summary text comes from the payload, while the animation and rotation state
                // below come from the current item.
                binding.summaryText.text = payload.subTitle
                val groupItem = getItem(position)?.let { item -> item as? IProgressGroupItem }
                groupItem?.apply {
                    // labels is passed here too, just as the full bind passes it as the selected
                    // names.
                    DataBindingExt.bindItemState(binding.loadingAnimation, groupItem, labels)
                    DataBindingExt.bindRotateState(binding.rotateView, groupItem)
                }
            } else if (holder is ChildViewHolder) {
                val binding = holder.binding
                val item = getItem(position)?.let { it as? IItem }
                item?.apply {
                    // The title is forced visible and refilled from the item's own description and
                    // state color. For a BackupDataItem in state 3, this shows the backup-complete
                    // text.
                    binding.titleText.let {
                        it.visibility = View.VISIBLE
                        it.text = getDescription(it.context)
                        it.setTextColor(getStateColor(it.context))
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "BRProgressAdapter"
    }
}

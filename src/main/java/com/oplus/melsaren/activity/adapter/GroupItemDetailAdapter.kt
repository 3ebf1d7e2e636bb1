/*
 * Shows a list of group headers and child items as cards. The list is kept in an AsyncListDiffer
 * that diffs each submitted list with GroupDetailDiffCallback off the main thread. Header and
 * child rows report taps through two listeners set by the owner, and header taps are also logged
 * as interaction events keyed by the header's view type. Binds that carry a payload refresh only
 * the check state, background and dimming of child rows. Every bind recomputes the card's position
 * in the group for its background.
 */
package com.oplus.melsaren.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.COUICardListHelper
import com.oplus.backuprestore.databinding.DetailItemLayoutBinding
import com.oplus.backuprestore.databinding.ItemDetailGroupLayoutBinding
import com.oplus.foundation.activity.adapter.bean.IDetailGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.view.CardSelectedItemView
import com.oplus.melsaren.utils.DataBindingExt
import com.realme.backuprestore.R
import app.log.Logger
import app.backup.util.StatisticsHelper

class GroupItemDetailAdapter(private val mContext: Context, private val mShowSubtitle: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The differ is built on first use and receives this adapter, to which it dispatches the
     * insert, remove, move and change notifications it computes.
     */
    private val differLazy =
        lazy { AsyncListDiffer(this@GroupItemDetailAdapter, GroupDetailDiffCallback()) }
    private val mDiffer: AsyncListDiffer<IItem>
        get() = differLazy.value

    /**
     * Reads the differ's current list, which is replaced only after a submitted diff has finished.
     * Positions therefore match what the RecyclerView was last notified of.
     */
    fun getItem(position: Int): IItem {
        return mDiffer.currentList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return mDiffer.currentList.size
    }

    /**
     * Positions out of range yield -1 instead of throwing.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < itemCount) {
            val type = mDiffer.currentList[position]
            return type.viewType
        }
        return -1
    }

    /**
     * The previous list stays on screen until the diff completes. AsyncListDiffer ignores a second
     * submission of the same list instance, so a changed list must be a new object to be diffed.
     */
    fun setData(data: List<IItem>) {
        Logger.info(TAG, "setData:$data")
        mDiffer.submitList(data)
    }

    private var itemCheckListener: ((IItem, Boolean) -> Unit)? = null
    fun setItemCheckListener(listener: (item: IItem, checked: Boolean) -> Unit) {
        itemCheckListener = listener
    }

    private var groupClickListener: ((IDetailGroupItem) -> Unit)? = null
    fun setGroupClickListener(listener: (item: IDetailGroupItem) -> Unit) {
        groupClickListener = listener
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // With no view cache, rows scrolled off screen go straight to the pool and always come
        // back through onBindViewHolder, so the card position and check state are recomputed. The
        // pool then keeps up to 10 views of type 1 and 20 of type 2.
        recyclerView.setItemViewCacheSize(0)
        recyclerView.recycledViewPool.setMaxRecycledViews(1, 10)
        recyclerView.recycledViewPool.setMaxRecycledViews(2, 20)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // view types 3 and 4 are group headers, everything else is a child item
        if (viewType == 3 || viewType == 4) {
            val binding = DataBindingUtil.inflate<ItemDetailGroupLayoutBinding>(
                LayoutInflater.from(this.mContext),
                R.layout.item_detail_group_layout,
                parent,
                false
            )
            holder = GroupHolder(binding)
            binding.checkBox.setOnClickListener { v: View? ->
                val item = binding.item
                if (item != null && !item.isNoData) {
                    if (itemCheckListener != null) {
                        // The checked value is childCount != 2: a header with childCount 2 sends
                        // false, and any other value sends true. trackSelectAll runs after the
                        // listener and reads childCount as the listener left it. Headers with no
                        // data ignore the tap.
                        itemCheckListener!!(item, item.childCount != 2)
                    }
                    trackSelectAll(item)
                }
            }
            binding.contentLayout.setOnClickListener { v: View? ->
                val item = binding.item
                if (item != null) {
                    if (groupClickListener != null) {
                        groupClickListener!!(item)
                    }
                    // isExpandable is read after the listener has run, so the logged event
                    // reflects the header's state as the listener left it, not its state before
                    // the tap.
                    if (item.isExpandable()) {
                        trackCollapse(item)
                    } else {
                        trackExpand(item)
                    }
                }
            }
        } else {
            val childBinding = DataBindingUtil.inflate<DetailItemLayoutBinding>(
                LayoutInflater.from(this.mContext),
                R.layout.detail_item_layout,
                parent,
                false
            )
            holder = ChildHolder(childBinding)
            // A tap anywhere on a child row sends the opposite of its current isChecked. Rows with
            // no data ignore the tap.
            childBinding.rootLayout.setOnClickListener { v: View? ->
                val item = childBinding.item
                if (item != null && !item.isNoData) {
                    if (itemCheckListener != null) {
                        itemCheckListener!!(item, !item.isChecked)
                    }
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GroupHolder) {
            val binding = holder.binding
            val item = getItem(position)
            var groupItem: IDetailGroupItem? = null
            if (item is IDetailGroupItem) {
                groupItem = item
            }
            if (groupItem != null) {
                binding.item = groupItem
                binding.executePendingBindings()
            }
        } else if (holder is ChildHolder) {
            val binding = holder.binding
            // Visibility is set on every full bind, so recycled holders always follow
            // mShowSubtitle.
            binding.sizeText.visibility = (if (mShowSubtitle) View.VISIBLE else View.GONE)
            val item = getItem(position)
            if (item != null) {
                binding.item = item
                binding.executePendingBindings()
                // Rows with no data are dimmed to 0.3 and all others are reset to 1.0, because a
                // recycled holder keeps the alpha of whatever row it showed last.
                holder.setContentAlpha(if (item.isNoData) 0.3f else 1.0f)
            }
        }
    }

    /**
     * A childCount of 2 logs "select_all" and any other value logs "unselect_all". Type 3 and type
     * 4 headers go to different event names, and headers of any other type are not logged.
     */
    fun trackSelectAll(item: IDetailGroupItem) {
        val event: MutableMap<String, String> = HashMap()
        if (item.childCount != 2) {
            event["interact"] = "unselect_all"
        } else {
            event["interact"] = "select_all"
        }
        if (item.viewType == 3) {
            StatisticsHelper.track(
                mContext,
                "app_data_detail_page_interact",
                event
            )
        } else if (item.viewType == 4) {
            StatisticsHelper.track(
                mContext,
                "app_data_detail_page_interact_optional",
                event
            )
        }
    }

    /**
     * Same routing by view type as trackSelectAll, with a fixed "collapse" event.
     */
    fun trackCollapse(item: IDetailGroupItem) {
        val event: MutableMap<String, String> = HashMap()
        event["interact"] = "collapse"
        if (item.viewType == 3) {
            StatisticsHelper.track(
                mContext,
                "app_data_detail_page_interact",
                event
            )
        } else if (item.viewType == 4) {
            StatisticsHelper.track(
                mContext,
                "app_data_detail_page_interact_optional",
                event
            )
        }
    }

    /**
     * Same routing by view type as trackSelectAll, with a fixed "expand" event.
     */
    fun trackExpand(item: IDetailGroupItem) {
        val event: MutableMap<String, String> = HashMap()
        event["interact"] = "expand"
        if (item.viewType == 3) {
            StatisticsHelper.track(
                mContext,
                "app_data_detail_page_interact",
                event
            )
        } else if (item.viewType == 4) {
            StatisticsHelper.track(
                mContext,
                "app_data_detail_page_interact_optional",
                event
            )
        }
    }

    /**
     * Every bind passes through here first. The card position is set even for payload binds,
     * because inserts and removals elsewhere change the list size and the row's place within the
     * group.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        Logger.info(TAG, "onBindViewHolder:$payloads position:$position")
        val backView = holder.itemView.findViewById<View>(R.id.item_background_view)
        if (backView is CardSelectedItemView) {
            backView.setPositionInGroup(
                COUICardListHelper.getPositionInGroup(
                    mDiffer.currentList.size,
                    position
                )
            )
        }
        // Without payloads the full bind runs. Headers that do carry a payload are rebound exactly
        // as in the full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (holder is GroupHolder) {
            val binding = holder.binding
            val item = getItem(position)
            var groupItem: IDetailGroupItem? = null
            if (item is IDetailGroupItem) {
                groupItem = item
            }
            if (groupItem != null) {
                binding.item = groupItem
                binding.executePendingBindings()
            }
        } else if (holder is ChildHolder) {
            val binding = holder.binding
            val item = getItem(position)
            if (item != null) {
                // Only the check state, background and alpha are refreshed, and the name, icon and
                // size keep what the last full bind set. The check flag is copied onto the item
                // the binding already holds, which can be an object from the previous list.
                binding.item?.isChecked = item.isChecked
                DataBindingExt.bindCheckState(binding.checkBox, item)
                DataBindingExt.bindBackgroundState(binding.cardView, item)
                holder.setContentAlpha(if (item.isNoData) 0.3f else 1.0f)
            }
        }
    }

    /**
     * setContentAlpha dims the icon, name, size and check box but leaves the card itself at full
     * opacity.
     */
    inner class ChildHolder(val binding: DetailItemLayoutBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        fun setContentAlpha(alpha: Float) {
            binding.icon.setAlpha(alpha)
            binding.nameText.setAlpha(alpha)
            binding.sizeText.setAlpha(alpha)
            binding.checkBox.setAlpha(alpha)
        }
    }

    inner class GroupHolder(val binding: ItemDetailGroupLayoutBinding) :
        RecyclerView.ViewHolder(binding.getRoot())

    companion object {
        private const val TAG = "GroupItemDetailAdapter"
    }
}

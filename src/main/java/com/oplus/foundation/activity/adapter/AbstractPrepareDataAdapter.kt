/*
 * Shows a two-level list of groups and their child items for selection, keeping the rows in an
 * AsyncListDiffer that compares them with GroupItemDiffCallback. Callers push a new list through
 * setData; the differ works out the changes and notifies this adapter, whose item count, view
 * types and items are all read from the differ's current list. Row holders come from
 * DataBaseAdapter.onCreateViewHolder, and click and checkbox listeners are then wired here so that
 * taps reach the shared itemCheckListener or groupClickListener. Binds that carry a payload
 * refresh only the summary, check, background and state views instead of rebinding the whole row.
 */
package com.oplus.foundation.activity.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.itemmodel.isSpecialItemId
import app.log.Logger
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.checkbox.COUICheckBox
import com.oplus.backuprestore.databinding.ItemProgressListChildLayoutBinding
import com.oplus.backuprestore.databinding.ItemProgressListGroupLayoutBinding
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.viewholder.ChildViewHolder
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder
import com.oplus.foundation.activity.adapter.viewholder.GroupItemDiffCallback
import com.oplus.foundation.activity.adapter.viewholder.GroupViewHolder
import com.oplus.melsaren.utils.DataBindingExt

abstract class AbstractPrepareDataAdapter(
    context: Context
) : DataBaseAdapter(context) {

    companion object {
        private const val TAG = "AbstractPrepareDataAdapter"
    }

    /**
     * Passed to group bindings as selectedNames and to DataBindingExt.bindItemState; being
     * protected, subclasses can fill it, and it is read on every bind, so changes appear the next
     * time a row is bound.
     */
    protected val labels = ArrayList<String>()

    /**
     * Lazy, so the differ is built on first use with this adapter as its update target; its
     * current list backs every position lookup below.
     */
    private val mDiffer by lazy {
        AsyncListDiffer(this, GroupItemDiffCallback(context))
    }

    override fun onBindViewHolder(
        holder: DataViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base call places the card background by the row's position for every bind, including
        // partial ones.
        super.onBindViewHolder(holder, position, payloads)
        holder.itemPosition = position
        // DataBaseAdapter's payload overload does not fall through to the two-argument bind, so a
        // full bind without payloads has to be called explicitly here.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is read, and it must be a GroupItemDiffCallback.PayloadData
            // or the cast throws; any further payloads merged into the same bind are ignored.
            val payload = payloads.first() as GroupItemDiffCallback.PayloadData
            when (holder) {
                is GroupViewHolder -> {
                    val tempHolder = holder
                    val binding = tempHolder.binding
                    binding.summaryText.text = payload.subTitle
                    val iGroupItem = getItem(position) as? IPrepareGroupItem
                    iGroupItem?.let { iGroupItem ->
                        binding.groupItem = iGroupItem
                        // The summary line shows only while the group is selected; e.g. a group
                        // with isGroupSelected false hides it even though its text was just set.
                        binding.summaryText.visibility = if (iGroupItem.isGroupSelected) View.VISIBLE else View.GONE
                        DataBindingExt.bindItemState(binding.loadingAnimation, iGroupItem, labels)
                        DataBindingExt.bindCheckState(binding.checkBox, iGroupItem)
                        DataBindingExt.bindBackgroundState(binding.selectedItemView, iGroupItem)
                        DataBindingExt.bindRotateState(binding.rotateView, iGroupItem)
                        // Groups without data are dimmed to 30% opacity, the same as in the full
                        // bind.
                        tempHolder.setContentAlpha(if (iGroupItem.isNoData) 0.3f else 1f)
                    }
                }

                is ChildViewHolder -> {
                    val binding = holder.binding
                    getItem(position)?.let { item ->
                        binding.item?.apply {
                            // Copies the new checked state onto the model the binding already
                            // holds instead of replacing it, then refreshes only the checkbox and
                            // background views.
                            this.isChecked = item.isChecked
                        }
                        DataBindingExt.bindCheckState(binding.checkBox, item)
                        DataBindingExt.bindBackgroundState(binding.selectedItemView, item)
                    }
                }

            }
        }
    }

    override fun getItemViewType(
        position: Int
    ): Int {
        // Positions past the end map to -1, which DataBaseAdapter turns into a DummyHolder.
        return if (position < itemCount) {
            mDiffer.currentList[position].viewType
        } else {
            -1
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DataViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        Logger.log(TAG, "onCreateViewHolder, viewType:$viewType  viewHolder:$baseViewHolder")
        when (baseViewHolder) {
            is GroupViewHolder -> {
                val binding = baseViewHolder.binding
                val adapter = this
                // A row tap does nothing until the group has finished preparing and has data;
                // items that isSpecialItemId accepts go to groupClickListener, and the rest toggle
                // the checkbox so selection always goes through the checkbox listener.
                baseViewHolder.itemView.setOnClickListener {
                    val item: IPrepareGroupItem? = binding.groupItem as? IPrepareGroupItem
                    item?.run {
                        if (isPrepareComplete && !isNoData) item else null
                    }?.let {
                        if (isSpecialItemId(it)) {
                            groupClickListener?.invoke(it)
                        } else {
                            binding.checkBox.performClick()
                        }
                    }
                }

                // The change is dropped when childCount equals the new checkbox state; otherwise
                // itemCheckListener gets the item and true only for SELECT_ALL, so any other state
                // reports false.
                binding.checkBox.setOnStateChangeListener { _, localChecked ->
                    val item: IPrepareGroupItem? = binding.groupItem as? IPrepareGroupItem
                    item?.run {
                        if (childCount == localChecked) null else item
                    }?.let {
                        itemCheckListener?.invoke(it, localChecked == COUICheckBox.SELECT_ALL)
                    }
                }

                // The arrow area forwards to the checkbox only while that checkbox is visible.
                binding.rotateImgLayout.setOnClickListener {
                    binding.checkBox.run {
                        if (visibility == View.VISIBLE) this else null
                    }?.performClick()
                }
            }

            is ChildViewHolder -> {
                val binding = baseViewHolder.binding
                // Child rows never show a subtitle; this is set once per holder, and binds do not
                // restore it.
                binding.subtitleText.visibility = View.GONE
                // Taps on a no-data child are ignored; otherwise they go through the checkbox, so
                // its listener does the reporting.
                baseViewHolder.itemView.setOnClickListener {
                    binding.item?.run {
                        if (isNoData) null else binding.checkBox
                    }?.let { checkBox ->
                        checkBox.performClick()
                    }
                }

                binding.checkBox.setOnStateChangeListener { _, i ->
                    val localChecked = i == COUICheckBox.SELECT_ALL
                    Logger.log(TAG, "ChildViewHolder localChecked：$localChecked")
                    val model = binding.item
                    model?.run {
                        // Reports only when the new state differs from the model's isChecked, so a
                        // checkbox state that already matches the model raises no callback.
                        if (isChecked == localChecked) null else model
                    }?.let {
                        itemCheckListener?.invoke(it, localChecked)
                    }
                }
            }
        }
        return baseViewHolder
    }

    override fun onBindViewHolder(
        holder: DataViewHolder,
        position: Int
    ) {
        holder.itemPosition = position
        when (holder) {
            is GroupViewHolder -> {
                val binding = holder.binding
                val iGroupItem = getItem(position) as? IPrepareGroupItem

                iGroupItem?.let {
                    // Hands the model and labels to the layout and flushes the bindings at once,
                    // so the row shows its data in this pass rather than a frame later.
                    binding.groupItem = it
                    binding.selectedNames = labels
                    binding.executePendingBindings()
                    holder.setContentAlpha(if (!it.isNoData) 1f else 0.3f)
                }
            }

            is ChildViewHolder -> {
                val binding = holder.binding
                getItem(position)?.let {
                    binding.item = it
                    binding.executePendingBindings()
                    holder.setContentAlpha(if (!it.isNoData) 1f else 0.3f)
                }
            }

        }
    }

    override fun onAttachedToRecyclerView(
        recyclerView: RecyclerView
    ) {
        super.onAttachedToRecyclerView(recyclerView)
        // With no view cache, off-screen rows always go through the pool and are rebound when they
        // return; the pool keeps up to 10 group holders (type 1) and 20 child holders (type 2).
        recyclerView.setItemViewCacheSize(0)
        recyclerView.recycledViewPool.setMaxRecycledViews(1, 10)
        recyclerView.recycledViewPool.setMaxRecycledViews(2, 20)
    }

    override fun onViewDetachedFromWindow(
        holder: DataViewHolder
    ) {
        super.onViewDetachedFromWindow(holder)
        when (holder) {
            is ChildViewHolder -> {
                // A detached child row stops its state animation if it was visible, so the
                // recycled view does not carry it into its next bind.
                holder.binding.stateAnimation.run {
                    if (visibility == View.VISIBLE) this else null
                }?.clearAnimation()
            }
            else -> { /** do nothing **/ }
        }
    }

    override fun getItemCount() = mDiffer.currentList.size

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so an item's id changes whenever rows are inserted or removed
        // above it.
        return position.toLong()
    }

    fun getItem(position: Int) = mDiffer.currentList[position]

    fun setData(data: List<IItem>, callback: (() -> Unit)? = null) {
        // The callback runs once the differ has committed this list; if a newer list is submitted
        // first, AsyncListDiffer drops this commit and the callback never runs.
        mDiffer.submitList(data) {
            callback?.invoke()
        }
    }
}

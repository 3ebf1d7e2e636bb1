/*
 * Base adapter that inflates the group and child row layouts by view type and holds the two
 * listeners that subclasses fire when a row is checked or a group is clicked. Subclasses supply
 * items and view types, and their binds must call the payload overload here, which styles the card
 * background from the row's position in the list. The listeners can only be installed through the
 * two setters, because their property setters are private.
 */
package com.oplus.foundation.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger
import com.coui.appcompat.cardlist.COUICardListHelper
import com.coui.appcompat.contextutil.COUIContextUtil
import com.oplus.backuprestore.databinding.ItemProgressListChildLayoutBinding
import com.oplus.backuprestore.databinding.ItemProgressListGroupLayoutBinding
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.viewholder.ChildViewHolder
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder
import com.oplus.foundation.activity.adapter.viewholder.DummyHolder
import com.oplus.foundation.activity.adapter.viewholder.GroupViewHolder
import com.oplus.foundation.activity.view.CardSelectedItemView
import com.realme.backuprestore.R

abstract class DataBaseAdapter(
    protected val mContext: Context
) : RecyclerView.Adapter<DataViewHolder>() {

    companion object {
        private const val TAG = "DataBaseAdapter"
    }

    /**
     * Receives the item and its new checked state; while null, check changes are not reported.
     */
    var itemCheckListener: (((IItem, Boolean) -> Unit))? = null
        private set

    var groupClickListener: (((IGroupItem) -> Unit))? = null
        private set


    /**
     * Runs for every bind, full or partial; it does not call RecyclerView's default, which would
     * forward to the two-argument bind, so subclasses must do that themselves.
     */
    @CallSuper
    override fun onBindViewHolder(
        holder: DataViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A layout may lack the background view, hence the null-safe calls below.
        val cardBgView = holder.itemView.findViewById<CardSelectedItemView>(R.id.item_background_view)
        // Only DataProgressAdapter subclasses repaint the card, using the theme's
        // couiColorCardPressed colour read from the row's own context.
        if (this is DataProgressAdapter) {
            val nightColor = COUIContextUtil.getAttrColor(holder.itemView.context, com.oplus.sauaar.R.attr.couiColorCardPressed)
            cardBgView?.refreshCardBg(nightColor)
        }
        // The place in the group is worked out against all itemCount rows, so the card's styling
        // follows where the row sits in the whole list.
        COUICardListHelper.getPositionInGroup(itemCount,position).also {
            cardBgView?.setPositionInGroup(it)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DataViewHolder {
        // Type 1 is a group row and 2 a child row; any other value, such as the -1 that subclasses
        // return past the end, still inflates the child layout but wraps it in a DummyHolder.
        return when (viewType) {
            1 -> {
                val binding = DataBindingUtil.inflate<ItemProgressListGroupLayoutBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.item_progress_list_group_layout,
                    parent,
                    false
                )
                GroupViewHolder(binding)
            }

            2 -> {
                val binding = DataBindingUtil.inflate<ItemProgressListChildLayoutBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.item_progress_list_child_layout,
                    parent,
                    false
                )
                ChildViewHolder(binding)
            }

            else -> {
                val binding = DataBindingUtil.inflate<ItemProgressListChildLayoutBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.item_progress_list_child_layout,
                    parent,
                    false
                )
                DummyHolder(binding)
            }
        }.also {
            Logger.log(TAG, "onCreateViewHolder, viewType:$viewType")
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        Logger.log(TAG, "onAttachedToRecyclerView")
        super.onAttachedToRecyclerView(recyclerView)
    }

    fun setOnItemCheckListener(listener: (IItem, Boolean) -> Unit) {
        itemCheckListener = listener
    }

    fun setOnGroupClickListener(listener: (IGroupItem) -> Unit) {
        groupClickListener = listener
    }
}

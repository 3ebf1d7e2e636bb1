/*
 * Shows exactly one header row in a RecyclerView, with its layout chosen once by the view type
 * passed to the constructor. onCreateViewHolder inflates the prepare tips binding for
 * PREPARE_HEADER and the hot tips binding for any other type, and onBindViewHolder hooks that
 * row's button to a private handler. Each handler reads its callback field only when the button is
 * clicked, so the setters may be called before or after binding.
 */
package com.oplus.melsaren.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger
import com.oplus.backuprestore.databinding.ItemHotTipsBinding
import com.oplus.backuprestore.databinding.ItemProgressListToptipsLayoutBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder
import com.realme.backuprestore.R

/**
 * The default of -1 is not PREPARE_HEADER, so an adapter built without an argument shows the hot
 * tips layout.
 */
class HeaderAdapter(private val viewType: Int = -1) : RecyclerView.Adapter<DataViewHolder>() {
    companion object {
        const val TAG = "HeaderAdapter"
        const val PREPARE_HEADER = 1
    }

    private var tip: String? = null

    fun getTip(): String? {
        return tip
    }

    fun setTip(tip: String?) {
        this.tip = tip
    }

    /**
     * Both callbacks stay null until set, and a click with no callback set does nothing.
     */
    private var prepareClickListener: (() -> Unit)? = null
    private var progressClickListener: (() -> Unit)? = null

    fun setOnPrepareTipClickListener(listener: () -> Unit) {
        prepareClickListener = listener
    }

    fun setOnProgressTipClickListener(listener: () -> Unit) {
        progressClickListener = listener
    }

    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Every position reports the constructor's viewType, so the row's layout stays the same for
     * the adapter's whole lifetime.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        // The holder's class, not its position, decides which button gets wired and which callback
        // a click on it reaches.
        when (holder) {
            is PrepareTopTipsHolder -> {
                holder.binding.checkButton.setOnClickListener { view -> onPrepareTipClicked(view) }
            }

            is ProgressTopTipsHolder -> {
                holder.binding.tipsIgnoreButton.setOnClickListener { view -> onProgressTipClicked(view) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        // Any view type other than the prepare header falls back to the hot tips layout
        val dataHolder = if (viewType == PREPARE_HEADER) {
            val topTpisBinding =
                DataBindingUtil.inflate<ItemProgressListToptipsLayoutBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.item_progress_list_toptips_layout,
                    parent,
                    false
                )
            PrepareTopTipsHolder(topTpisBinding)
        } else {
            val tipsBinding =
                DataBindingUtil.inflate<ItemHotTipsBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.item_hot_tips,
                    parent,
                    false
                )
            ProgressTopTipsHolder(tipsBinding)
        }
        Logger.log(TAG, "onCreateViewHolder, viewType:$viewType")
        return dataHolder
    }

    private fun onPrepareTipClicked(view: View) {
        prepareClickListener?.invoke()
    }

    private fun onProgressTipClicked(view: View) {
        progressClickListener?.invoke()
    }
}

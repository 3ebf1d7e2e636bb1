/*
 * Backs the progress list with an AsyncListDiffer that uses DataItemDiffCallback, and reads item
 * count, view types and items from the differ's current list. setData suspends and returns only
 * after the differ has committed the submitted list, so callers can act on the new rows in order.
 * Each submission is tracked by a CommitCallbackRunnable, and submitting again releases the
 * previous one so its caller is not left suspended. Row binding is left to subclasses, while
 * DataBaseAdapter supplies holders and card background styling.
 */
package com.oplus.foundation.activity.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.viewholder.ChildViewHolder
import com.oplus.foundation.activity.adapter.viewholder.DataItemDiffCallback
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class DataProgressAdapter(
    context: Context
) : DataBaseAdapter(context) {

    /**
     * Public list of labels for subclasses and callers; this class itself never reads it.
     */
    val labels = ArrayList<String>()

    private val mDiffer by lazy {
        AsyncListDiffer(this, DataItemDiffCallback(context))
    }

    /**
     * The runnable for the latest submission still waiting on its commit; it is replaced on each
     * setData and never cleared, and calling release again on it does nothing once it has resumed.
     */
    private var mPendingCommit: CommitCallbackRunnable? = null
    /**
     * Final so subclasses cannot decouple view types from the differ's list; past the end it
     * yields -1, which becomes a DummyHolder.
     */
    final override fun getItemViewType(position: Int): Int {
        return if (position < itemCount) {
            mDiffer.currentList[position].viewType
        } else {
            -1
        }
    }

    override fun onViewDetachedFromWindow(holder: DataViewHolder) {
        super.onViewDetachedFromWindow(holder)
        when (holder) {
            is ChildViewHolder -> {
                holder.binding.stateAnimation.run {
                    if (visibility == View.VISIBLE) this else null
                }?.clearAnimation()
            }
            else -> { /** do nothing **/ }
        }
    }

    final override fun getItemCount() = mDiffer.currentList.size

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun getItem(position: Int) = mDiffer.currentList[position]

    /**
     * Installs the listener as the group click listener.
     */
    fun setOnItemClickListener(listener: (IGroupItem) -> Unit) = setOnGroupClickListener(listener)

    suspend fun setData(data: List<IItem>, commitCallback: (() -> Unit)? = null) {
        suspendCancellableCoroutine<Unit> {
            // A newer submission makes AsyncListDiffer skip the older commit callback, so the
            // older caller is resumed here without its own callback running.
            mPendingCommit?.release()
            val runnable = CommitCallbackRunnable(commitCallback, it)
            mPendingCommit = runnable
            // The runnable resumes this coroutine after the commit; if the same list instance is
            // submitted again, the differ runs it right away.
            mDiffer.submitList(data, runnable)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Pool limits are 10 for group holders (type 1) and 20 for child holders (type 2); the
        // view cache keeps its default size.
        recyclerView.recycledViewPool.setMaxRecycledViews(1, 10)
        recyclerView.recycledViewPool.setMaxRecycledViews(2, 20)
    }

    /**
     * Runs the caller's callback, then resumes the waiting coroutine exactly once, on the commit
     * of this submission or when a later submission supersedes it.
     */
    private class CommitCallbackRunnable(private val callback: (() -> Unit)?,
                                         private val continuation: CancellableContinuation<Unit>) : Runnable {
        /**
         * Run and release can both reach the resume, and a CancellableContinuation throws if
         * resumed twice, so this flag lets only the first one through.
         */
        private var resumed = false

        override fun run() {
            callback?.invoke()
            release()
        }

        fun release() {
            if (!resumed) {
                resumed = true
                // With a null onCancellation, nothing extra runs if the coroutine was already
                // cancelled.
                continuation.resume(Unit, null)
            }
        }
    }
}

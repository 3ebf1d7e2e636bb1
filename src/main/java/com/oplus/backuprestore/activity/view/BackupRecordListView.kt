package com.oplus.backuprestore.activity.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

/**
 * The list of local backup records. After a long press starts the selection, dragging the finger
 * over further rows reports each newly touched row, so a range can be selected in one move.
 */
class BackupRecordListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr) {

    /**
     * Told the row under the finger as its position + 1 (0: no row), with the row's view.
     */
    fun interface ScrollMultiChoiceListener {
        fun onItemTouched(position: Int, view: View?)
    }

    private var scrollMultiChoiceListener: ScrollMultiChoiceListener? = null
    private var multiChoiceDragging = false
    private var lastTouchedPosition = AdapterView.INVALID_POSITION

    fun setScrollMultiChoiceListener(listener: ScrollMultiChoiceListener?) {
        scrollMultiChoiceListener = listener
    }

    /**
     * A long press that the listener handles (it starts the selection) starts the drag selection.
     */
    override fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        super.setOnItemLongClickListener(listener?.let {
            OnItemLongClickListener { parent, view, position, id ->
                it.onItemLongClick(parent, view, position, id).also { handled ->
                    if (handled) {
                        multiChoiceDragging = true
                        lastTouchedPosition = position
                    }
                }
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (multiChoiceDragging) {
                val position = pointToPosition(ev.x.toInt(), ev.y.toInt())
                if (position != AdapterView.INVALID_POSITION && position != lastTouchedPosition) {
                    lastTouchedPosition = position
                    scrollMultiChoiceListener?.onItemTouched(
                        position + 1, getChildAt(position - firstVisiblePosition)
                    )
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                multiChoiceDragging = false
                lastTouchedPosition = AdapterView.INVALID_POSITION
            }
        }
        return super.onTouchEvent(ev)
    }
}

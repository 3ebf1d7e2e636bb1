package app.listener

import android.widget.AbsListView
import java.lang.ref.WeakReference

/**
 * Takes a list back to its top when the status bar is tapped: a list scrolled far down first
 * jumps near the top, so the smooth scroll that follows stays short. The list is held weakly.
 */
class ScanPrepper(listView: AbsListView) {
    private val listRef = WeakReference(listView)

    fun scrollToTop() {
        val list = listRef.get() ?: return
        if (list.firstVisiblePosition > JUMP_THRESHOLD) {
            list.setSelection(JUMP_THRESHOLD)
        }
        list.smoothScrollToPosition(0)
    }

    private companion object {
        /** Rows from which the list jumps instead of scrolling all the way. */
        const val JUMP_THRESHOLD = 10
    }
}

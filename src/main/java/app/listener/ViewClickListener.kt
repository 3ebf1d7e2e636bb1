package app.listener

import android.view.View

/**
 * view click listener
 */
interface ViewClickListener {
    /**
     * on View Click
     * @param view click view
     * @param position item position
     */
    fun onClick(view: View? = null, position: Int)
}

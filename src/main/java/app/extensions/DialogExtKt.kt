/*
 * Keeps a dialog's progress animation running only while its window is attached.
 */
package app.extensions

import androidx.appcompat.app.AlertDialog
import com.oplus.anim.EffectiveAnimationView
import com.oplus.backuprestore.common.R
import android.view.ViewTreeObserver

fun AlertDialog.bindProgressAnimation() {
    // With no window there is no decor view to observe, so nothing is bound.
    val decorView = window?.decorView ?: return

    decorView.viewTreeObserver?.addOnWindowAttachListener(object : ViewTreeObserver.OnWindowAttachListener {

        override fun onWindowAttached() {
            // The view is looked up on each callback, and the call is skipped when no progress
            // view exists.
            decorView.findViewById<EffectiveAnimationView>(R.id.progress)?.resumeAnimation()
        }

        override fun onWindowDetached() {
            decorView.findViewById<EffectiveAnimationView>(R.id.progress)?.pauseAnimation()
        }
    })
}

package app.json

import android.animation.ValueAnimator
import android.content.Context
import app.log.Logger
import com.oplus.anim.EffectiveAnimationView
import com.realme.backuprestore.R

/**
 * Plays the looping loading animation shown while a page waits (e.g. the QR code being drawn).
 */
object LoadingAnimHelper {
    private const val TAG = "LoadingAnimHelper"

    @JvmStatic
    fun start(view: EffectiveAnimationView, context: Context) {
        // Already looping: leave it running instead of restarting it on every state change.
        if (view.isAnimating) {
            return
        }
        Logger.d(TAG, "start")
        view.setAnimation(R.raw.phone_clone_connecting)
        view.repeatCount = ValueAnimator.INFINITE
        view.playAnimation()
    }
}

/*
 * Shows a status icon on a LottieAnimationView in one of three forms: an endless spin of a static
 * wait drawable, a one-shot raw Lottie success animation, or an inflated zoom-and-fade animator
 * for failure. The global context and one rotate Animation are loaded lazily on first use and
 * shared by every view. The success and failure calls first clear any running view animation and
 * the current image, so they can follow playWaitAnim on the same view.
 */
package com.oplus.foundation.activity.adapter

import android.animation.Animator
import android.animation.AnimatorInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import app.log.Logger
import com.airbnb.lottie.LottieAnimationView
import com.oplus.foundation.BackupRestoreApplication
import com.realme.backuprestore.R

object LottieAnimationHelper {

    private val contextLazy = lazy { BackupRestoreApplication.getGlobalContext() }
    /**
     * Built once, then the same Animation object is started on every view given to playWaitAnim:
     * 2000 ms per turn, restarting forever at constant speed.
     */
    private val rotateAnimationLazy = lazy {
        AnimationUtils.loadAnimation(context, R.anim.rotate_anim).apply {
            duration = ROTATION_DURATION
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
            interpolator = LinearInterpolator()
        }
    }

    private val context get() = contextLazy.value
    private val rotateAnimation get() = rotateAnimationLazy.value

    fun playWaitAnim(view: LottieAnimationView?) {
        view?.apply {
            // A previous animation is reused only if it has ended; if there is none, or it is
            // still running, the wait image is set and the shared rotation is started again.
            val animation = animation?.takeIf { it.hasEnded() }
            animation?.let {
                startAnimation(it)
            } ?: run {
                val rotateAnim = LottieAnimationHelper.rotateAnimation
                setImageResource(R.drawable.wait)
                visibility = View.VISIBLE
                startAnimation(rotateAnim)
            }
        }
    }

    fun playSuccessAnim(view: LottieAnimationView?) {
        view?.apply {
            // Stops the wait rotation and drops the wait drawable so that only the Lottie
            // composition shows.
            clearAnimation()
            setImageDrawable(null)
            setAnimation(R.raw.anim_success)
            visibility = View.VISIBLE
            // Played once the raw success animation is set.
            playAnimation()
            Logger.log(TAG, "playSuccessAnim")
        }
    }

    fun playFailureAnim(view: LottieAnimationView?) {
        view?.apply lottieView@{
            clearAnimation()
            setImageDrawable(null)
            // A new Animator is inflated on each call and aimed at this view; the listener sets
            // its start and end state.
            val failureAnim = loadFailureAnimator().apply {
                setTarget(this@lottieView)
                addListener(FailureAnimatorListener(this@lottieView))
            }
            failureAnim.start()
        }
    }

    private fun loadFailureAnimator(): Animator {
        return AnimatorInflater.loadAnimator(context, R.animator.zoom_in_fade_in)
    }

    private class FailureAnimatorListener(private val view: LottieAnimationView) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            Logger.log("DataViewHolder", "playFailureAnim: onAnimationStart")
            view.apply {
                // Starts invisible at 0.8 scale, so the animator grows and fades the failure icon
                // in.
                alpha = ALPHA_FULLY_TRANSPARENT
                scaleX = FAILURE_START_SCALE
                scaleY = FAILURE_START_SCALE
                visibility = View.VISIBLE
                setImageResource(R.drawable.failure_result)
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            view.apply {
                // Ends at full opacity and scale 1, whatever values the animator last set.
                alpha = ALPHA_FULLY_OPAQUE
                scaleX = SCALE_TO_TARGET
                scaleY = SCALE_TO_TARGET
            }
            Logger.log("DataViewHolder", "playFailureAnim: onAnimationEnd")
        }

        override fun onAnimationCancel(animation: Animator) {
            Logger.log("DataViewHolder", "playFailureAnim: onAnimationCancel")
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    private const val TAG = "LottieAnimationHelper"
    private const val ROTATION_DURATION = 2000L
    private const val ALPHA_FULLY_TRANSPARENT = 0f
    private const val ALPHA_FULLY_OPAQUE = 1f
    private const val FAILURE_START_SCALE = 0.8f
    private const val SCALE_TO_TARGET = 1f
}

/*
 * Gives a card a press-and-release scale effect driven by touch events. ACTION_DOWN shrinks the
 * card about its centre toward 0.92 with a view ScaleAnimation, while a ValueAnimator over the
 * same range records the scale reached in currentScale. ACTION_UP or ACTION_CANCEL stops that
 * animator and animates from the recorded scale back to 1. Every touch event is still passed on to
 * the superclass.
 */
package com.oplus.melsaren.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import android.view.animation.ScaleAnimation
import com.coui.appcompat.cardview.COUICardView
import app.log.SdkVersions

class SoftCandyCard  constructor(
    context: Context,
    attrs: AttributeSet
) : COUICardView(context, attrs) {

    private var interpolator: Interpolator? = null
    private var pressAnimator: ValueAnimator? = null
    private var scaleAnimation: ScaleAnimation? = null
    private var currentScale = 0f

    init {
        initAnimators()
    }

    private fun restoreScale() {
        cancelRunningAnimator()
        // currentScale starts at 0 and changes only while the press animator runs, so a release
        // with no earlier press starts no animation.
        if (currentScale < 0.1f) {
            return
        }
        scaleAnimation = ScaleAnimation(
            currentScale, 1f,
            currentScale, 1f,
            (width / 2).toFloat(), (height / 2).toFloat()
        )
        scaleAnimation?.run {
            duration = 340
            interpolator = this@SoftCandyCard.interpolator
            startAnimation(this)
        }
    }

    private fun pressShrink() {
        cancelRunningAnimator()
        scaleAnimation = ScaleAnimation(
            1f, 0.92f,
            1f, 0.92f,
            (width / 2).toFloat(), (height / 2).toFloat()
        )
        scaleAnimation?.let {
            it.duration = 200
            it.interpolator = interpolator

            // fillAfter holds the card at 0.92 after the 200 ms shrink until a release starts the
            // restore.
            it.fillAfter = true
            pressAnimator?.start()
            startAnimation(it)
        }
    }

    private fun cancelRunningAnimator() {
        if (pressAnimator?.isRunning!!) {
            pressAnimator!!.cancel()
        }
    }

    private fun SoftCandyCard.updateScaleFromAnimator(animation: ValueAnimator?) {
        currentScale = animation?.animatedValue as Float
    }

    private fun initAnimators() {
        // A cubic curve with control points (0.4, 0) and (0.2, 1). When the check fails, the
        // interpolator stays null and both animations use their default interpolators.
        if (SdkVersions.isAtLeastLollipop()) {
            interpolator = PathInterpolator(CONTROL_X[0], CONTROL_Y[0], CONTROL_X[1], CONTROL_Y[1])
        }
        pressAnimator = ValueAnimator.ofFloat(1f, 0.92f)
        pressAnimator?.run {
            duration = 340
            interpolator = this@SoftCandyCard.interpolator
            addUpdateListener { animation ->
                updateScaleFromAnimator(
                    animation
                )
            }
        }
    }

    /**
     * When the view animation ends, the press animator is stopped, so currentScale keeps the value
     * it had at that moment.
     */
    override fun onAnimationEnd() {
        super.onAnimationEnd()
        cancelRunningAnimator()
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_CANCEL -> restoreScale()
            MotionEvent.ACTION_UP -> restoreScale()
            MotionEvent.ACTION_DOWN -> pressShrink()
        }
        return super.onTouchEvent(ev)
    }

    companion object {
        val CONTROL_X = floatArrayOf(0.4f, 0.2f)
        val CONTROL_Y = floatArrayOf(0f, 1f)
    }
}

/*
 * Plays a Lottie connection animation that is picked by a numeric state. Both listener entry
 * points end up in the three-argument updateAnimation, which sets the repeat count, chooses a raw
 * resource and starts playback.
 */
package com.oplus.melsaren.animation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import animation.AnimationStateListener
import com.airbnb.lottie.LottieAnimationView
import com.realme.backuprestore.R

/**
 * Alpha的连接动画
 */
class AlphaAnimationView : LottieAnimationView, AnimationStateListener {
    companion object {

    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * parentView is ignored. The call goes to updateState, which goes to the local overload, so
     * both listener methods have the same effect.
     */
    override fun updateAnimation(parentView: View, state: Int, loop: Boolean, isSending: Boolean) {
        updateState(state, loop, isSending)
    }

    override fun updateState(state: Int, loop: Boolean, isSending: Boolean) {
        updateAnimation(state, loop, isSending)
    }

    fun updateAnimation(state: Int, loop: Boolean, isSending: Boolean) {
        // Looping uses an effectively endless repeat count. Otherwise the animation plays once.
        repeatCount = if (loop) Int.MAX_VALUE else 0
        var animateId = R.raw.phone_clone_connecting
        // State 1 and any unknown state keep the connecting animation. For example, state 3
        // switches to the error animation.
        when (state) {
            1 -> {
                // 连接中
            }
            4 -> {
                // 完成
                animateId = R.raw.phone_clone_finish
            }
            3 -> {
                // 连接失败
                animateId = R.raw.phone_clone_connect_error
            }
            2 -> {
                // 已连接上
                animateId = R.raw.phone_clone_connect_success
            }
            else -> {}
        }
        setAnimation(animateId)
        playAnimation()
    }

}

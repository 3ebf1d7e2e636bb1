/*
 * Draws a list item as a card whose fill color follows a selected state, with its rounded corners
 * chosen by the item's position in its group. Construction reads the base dimensions and paddings.
 * setPositionInGroup then adjusts the padding, the minimum height and which corners are rounded,
 * and updatePath rebuilds the shape that onDraw fills with cardColor. Every color change goes
 * through refreshCardBg, which setIsSelected calls directly and which the appear and disappear
 * animators built in initAnimation call as they blend between the card background and pressed
 * colors.
 */
package com.oplus.foundation.activity.view

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.preference.ListSelectedItemLayout
import com.coui.appcompat.roundRect.COUIShapePath
import com.oplus.sauaar.R

class CardSelectedItemView
constructor(context: Context?, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) :
    ListSelectedItemLayout(context, attrs, defStyle, defStyleRes) {
    // These four base values are captured once, so repeated setPositionInGroup calls add the extra
    // padding to the original values instead of piling it up.
    private var minHeight = 0
    private var headTailPadding = 0
    private var basePaddingTop = 0
    private var basePaddingBottom = 0
    private var horizontalMargin = 0
    private var cardRadius = 0f
    // Fill color used by onDraw; after init it changes only through refreshCardBg.
    private var cardColor: Int
    private val backgroundPaint: Paint
    // Stays null until initDimens creates it; updatePath and onDraw do nothing while it is null.
    private var cardPath: Path? = null

    // Set by setCardRadiusStyle and read by updatePath: one flag covers both top corners, the
    // other both bottom corners.
    private var roundTopCorners = true
    private var roundBottomCorners = true

    // When true, the card rests on the pressed color and a running disappear animation cancels
    // itself.
    private var isSelected = false
    override fun initAnimation(context: Context) {
        val colorCardBackground = COUIContextUtil.getAttrColor(context, R.attr.couiColorCardBackground)
        val colorCardPressed = COUIContextUtil.getAttrColor(context, R.attr.couiColorCardPressed)

        // Sets the resting color before the animators exist, so the first draw already matches the
        // selected state.
        if (isSelected) {
            refreshCardBg(colorCardPressed)
        } else {
            refreshCardBg(colorCardBackground)
        }

        // ArgbEvaluator blends each color channel separately; interpolating the packed int
        // directly would give wrong in-between colors.
        mBackgroundAppearAnimator = ObjectAnimator.ofInt(colorCardBackground, colorCardPressed).apply {
            duration = ANIM_DURATION
            interpolator = mAppearInterpolator
            setEvaluator(ArgbEvaluator())
            addUpdateListener { animator: ValueAnimator? ->
                onAppearAnimationUpdate(this@CardSelectedItemView, animator)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // When the appear animation ends, the state goes back to idle. If a disappear was
                // requested while it ran, the flag is cleared and the disappear animation starts,
                // unless the item became selected in the meantime.
                override fun onAnimationEnd(animation: Animator) {
                    setState(this@CardSelectedItemView, STATE_IDLE)
                    if (isNeedAutoStartDisappear(this@CardSelectedItemView)) {
                        setNeedAutoStartDisappear(this@CardSelectedItemView, false)
                        if (!isViewSelected(this@CardSelectedItemView)) {
                            getBackgroundDisappearAnimator(this@CardSelectedItemView)!!.start()
                        }
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        // Runs the reverse blend for DISAPPEAR_DURATION, which is 367 ms (150 * 245 / 100 with
        // integer division).
        mBackgroundDisappearAnimator = ObjectAnimator.ofInt(colorCardPressed, colorCardBackground).apply {
            duration = DISAPPEAR_DURATION
            interpolator = mDisappearInterpolator
            setEvaluator(ArgbEvaluator())
            addUpdateListener { animator: ValueAnimator? ->
                onDisappearAnimationUpdate(this@CardSelectedItemView, animator)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    setState(this@CardSelectedItemView, STATE_DISAPPEAR)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    // The view's own background is made transparent in init, so this filled path is the visible
    // card.
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        backgroundPaint.color = cardColor
        cardPath?.let { path ->
            canvas.drawPath(path, backgroundPaint)
        }
    }

    // The path depends on width and height, so it is rebuilt on every size change.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePath()
    }

    private fun initDimens(context: Context) {
        cardRadius = context.resources.getDimensionPixelOffset(
            R.dimen.coui_preference_card_radius
        ).toFloat()
        horizontalMargin = context.resources.getDimensionPixelOffset(R.dimen.coui_preference_card_margin_horizontal)
        headTailPadding = (resources.getDimensionPixelOffset(R.dimen.coui_list_card_head_or_tail_padding))
        // Read after the superclass constructor has applied the XML attributes; these values are
        // the base that setPadding adds to.
        minHeight = getMinimumHeight()
        basePaddingTop = getPaddingTop()
        basePaddingBottom = getPaddingBottom()
        cardPath = Path()
    }

    // Records the color and requests a redraw; onDraw applies it to the paint.
    fun refreshCardBg(color: Int) {
        cardColor = color
        invalidate()
    }



    // Only an actual change does anything. Deselecting snaps to the background color. Selecting
    // snaps to the pressed color unless the appear animator is running, in which case its updates
    // carry the color there.
    fun setIsSelected(isSelected: Boolean) {
        if (this.isSelected != isSelected) {
            this.isSelected = isSelected
            if (!isSelected) {
                refreshCardBg(COUIContextUtil.getAttrColor(context,
                    R.attr.couiColorCardBackground))
            } else if (mBackgroundAppearAnimator == null ||
                !mBackgroundAppearAnimator!!.isRunning) {
                refreshCardBg(COUIContextUtil.getAttrColor(context,
                    R.attr.couiColorCardPressed))
            }
        }
    }

    fun getIsSelected() : Boolean {
        return this.isSelected
    }

    /**
     * Set position in the group.
     *
     * @param position Position in the group: 1 first, 3 last, 4 single.
     */
    fun setPositionInGroup(position: Int) {
        // A position of zero or below is ignored, leaving the padding, height and corners as they
        // were.
        if (position > 0) {
            setPadding(position)
            setCardRadiusStyle(position)
            updatePath()
        }
    }

    private fun setCardRadiusStyle(position: Int) {
        // Any position other than 1, 3 or 4, such as 2, keeps all corners square.
        when (position) {
            1 -> {
                roundTopCorners = true
                roundBottomCorners = false
            }

            3 -> {
                roundTopCorners = false
                roundBottomCorners = true
            }

            4 -> {
                roundTopCorners = true
                roundBottomCorners = true
            }

            else -> {
                roundTopCorners = false
                roundBottomCorners = false
            }
        }
    }

    private fun setPadding(position: Int) {
        var paddingTopExtra = 0
        var paddingBottomExtra = 0
        when (position) {
            1 -> paddingTopExtra = headTailPadding
            3 -> paddingBottomExtra = headTailPadding
            4 -> {
                paddingTopExtra = headTailPadding
                paddingBottomExtra = headTailPadding
            }

            else -> {}
        }
        // For example, position 4 with a base minimum height of 100 and headTailPadding of 12
        // gives a minimum height of 124 and 12 extra pixels at both top and bottom.
        setMinimumHeight(minHeight + paddingTopExtra + paddingBottomExtra)
        // Start and end padding are kept unchanged; only the vertical padding varies with
        // position.
        val paddingStart = getPaddingStart()
        val paddingEnd = getPaddingEnd()
        setPaddingRelative(
            paddingStart,
            basePaddingTop + paddingTopExtra,
            paddingEnd,
            basePaddingBottom + paddingBottomExtra
        )
    }

    fun updatePath() {
        cardPath?.let { path ->
            path.reset()
            // The card is inset by horizontalMargin on each side and spans the full height; for
            // example, width 400 with margin 16 gives a rect from x 16 to x 384.
            val left = horizontalMargin.toFloat()
            val top = 0f
            val right = (width - horizontalMargin).toFloat()
            val bottom = height.toFloat()
            val rectF = RectF(left, top, right, bottom)
            // The rounded shape is drawn into the reset path, and the returned path is stored back
            // for onDraw.
            cardPath = COUIShapePath.getRoundRectPath(
                path,
                rectF,
                cardRadius,
                roundTopCorners,
                roundTopCorners,
                roundBottomCorners,
                roundBottomCorners
            )
        }
    }

    companion object {
        private const val ANIM_DURATION: Long = 150
        /**
         * The disappear animation runs 2.45 times as long as the appear animation.
         */
        private const val DISAPPEAR_DURATION: Long = ANIM_DURATION * 245 / 100

        private const val STATE_IDLE = 1
        private const val STATE_DISAPPEAR = 2
        private fun onAppearAnimationUpdate(
            cardSelectedItemView: CardSelectedItemView,
            animator: ValueAnimator?
        ) {
            // The animated value is an ARGB color int produced by ArgbEvaluator.
            val color = animator!!.animatedValue as Int
            cardSelectedItemView.refreshCardBg(color)
        }

        private fun onDisappearAnimationUpdate(
            cardSelectedItemView: CardSelectedItemView,
            animator: ValueAnimator?
        ) {
            // 动画消失前出现了重置操作，不再需要消失动画。
            if (isViewSelected(cardSelectedItemView)) {
                // Cancelling still delivers onAnimationEnd, so the state is set to STATE_DISAPPEAR
                // while the color stays where selection put it.
                cardSelectedItemView.mBackgroundDisappearAnimator!!.cancel()
            } else {
                val color = animator!!.animatedValue as Int
                cardSelectedItemView.refreshCardBg(color)
            }
        }

        /**
         * These helpers give the animator callbacks access to the view's own fields and to the
         * inherited animation state.
         */
        private fun getBackgroundDisappearAnimator(cardSelectedItemView: CardSelectedItemView): ValueAnimator? {
            return cardSelectedItemView.mBackgroundDisappearAnimator
        }

        private fun isViewSelected(cardSelectedItemView: CardSelectedItemView): Boolean {
            return cardSelectedItemView.isSelected
        }

        private fun isNeedAutoStartDisappear(cardSelectedItemView: CardSelectedItemView): Boolean {
            return cardSelectedItemView.mNeedAutoStartDisAppear
        }

        private fun setNeedAutoStartDisappear(
            cardSelectedItemView: CardSelectedItemView,
            needStart: Boolean
        ) {
            cardSelectedItemView.mNeedAutoStartDisAppear = needStart
        }

        private fun setState(cardSelectedItemView: CardSelectedItemView, state: Int) {
            cardSelectedItemView.mState = state
        }
    }

    // Secondary constructor that passes 0 as the style resource; @JvmOverloads also generates the
    // one- and two-argument forms that Android uses to inflate views.
    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) :
        this(context, attrs, defStyle, 0)

    init {
        // Force dark exists from Android 10 on; turning it off keeps the system from recoloring
        // the theme colors the card picks itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isForceDarkAllowed = false
        }

        cardColor = COUIContextUtil.getAttrColor(context, R.attr.couiColorCardBackground)
        backgroundPaint = Paint()

        // A color of 0 is fully transparent, so only the drawn card path shows as the background.
        setBackgroundColor(0)
        initDimens(getContext())
    }
}

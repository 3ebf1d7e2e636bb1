package com.oplus.melsaren.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.coui.appcompat.contextutil.COUIContextUtil
import com.oplus.sauaar.R

/**
 * The ring of the rest screen's progress header: a faint full circle with the done part
 * ([progress] of 100) drawn over it from the top.
 */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, MAX)
            invalidate()
        }

    private val strokeWidth = STROKE_DP * resources.displayMetrics.density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
        color = COUIContextUtil.getAttrColor(context, R.attr.couiColorSecondNeutral)
        alpha = TRACK_ALPHA
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimaryNeutral)
    }

    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = strokeWidth / 2
        oval.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        canvas.drawOval(oval, trackPaint)
        canvas.drawArc(oval, START_ANGLE, FULL_ANGLE * progress / MAX, false, progressPaint)
    }

    private companion object {
        const val MAX = 100
        const val STROKE_DP = 4f
        const val TRACK_ALPHA = 0x33
        const val START_ANGLE = -90f
        const val FULL_ANGLE = 360f
    }
}

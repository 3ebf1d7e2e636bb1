/*
 * Lets a ViewPager take the height of its tallest page. After the normal measure, every child is
 * measured again with the pager's width spec and no height limit, and the largest height replaces
 * the measured height.
 */
package com.oplus.melsaren.widget

import android.content.Context
import android.util.AttributeSet

/**
 * 支持wrap_content的ViewPager
 */
class CarouselViewPager : OplusViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val childCount: Int = childCount
        var maxChildHeight = 0
        for (i in 0 until childCount) {
            //遍历每个child的高度
            val childAt = getChildAt(i)
            childAt.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            if (childAt.measuredHeight > maxChildHeight) {
                maxChildHeight = childAt.measuredHeight
            }
        }
        // With no children, or only zero-height ones, the height from super is kept. Otherwise the
        // tallest child's height is used as it is, with no padding added.
        if (maxChildHeight > 0) {
            val measuredWidth: Int = measuredWidth
            setMeasuredDimension(measuredWidth, maxChildHeight)
        }
    }

    companion object
}

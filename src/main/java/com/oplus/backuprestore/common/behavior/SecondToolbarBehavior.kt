/*
 * Fades and narrows the divider line in an AppBarLayout as the page's list scrolls, driven by the
 * window position of the list's first visible child. The nested-scroll start callback serves only
 * as a hook. On the first vertical scroll it caches the app bar height, the scrolling view, the
 * divider and the pixel thresholds, and it attaches a scroll listener to the target. Each scroll
 * event from that listener runs onListScroll, which turns the child's window y into the divider's
 * alpha and its start and end margins.
 */
package com.oplus.backuprestore.common.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import app.log.SdkVersions
import com.google.android.material.appbar.AppBarLayout
import com.oplus.backuprestore.common.R
import kotlin.math.abs

/**
 * 第二层页面CollapsingToolbar滑动监听
 */
class SecondToolbarBehavior(context: Context, attrs: AttributeSet?) :
        CoordinatorLayout.Behavior<AppBarLayout>(context, attrs), AbsListView.OnScrollListener {

    private var dividerLine: View? = null
    private var scrollView: View? = null
    private var firstVisibleChild: View? = null
    private var dividerLayoutParams: AppBarLayout.LayoutParams? = null

    /**
     * Window y of the first visible child of the scrolling view, as read in onListScroll.
     */
    private var scrollY = 0
    /**
     * Scratch value reused for both the alpha step and the width step of onListScroll; lastOffset
     * just copies it.
     */
    private var currentOffset = 0
    private var lastOffset = 0
    private var appBarHeight = 0
    /**
     * alphaThreshold, dividerChangeStart and dividerWidthStart are window y values derived from
     * appBarHeight in onStartNestedScroll; until then all are 0.
     */
    private var alphaThreshold = 0
    private var dividerChangeStart = 0
    private var dividerWidthStart = 0
    private var lineAlpha = 0f
    private var dividerWidthRatio = 0f
    private val resources = context.resources
    /**
     * Reused buffer for getLocationInWindow; when there is no view to measure, the previous
     * coordinates stay and are used again.
     */
    private val location = IntArray(2)

    private var commonMargin: Int =
        resources.getDimensionPixelOffset(R.dimen.common_margin)
    private var lineAlphaRangeOffset: Int =
        resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)
    private var dividerWidthChangeOffset: Int =
        resources.getDimensionPixelOffset(R.dimen.divider_width_change_offset)

    private fun onListScroll() {

        /**
         * 取滚动容器中第一个可见子View（没有则取容器自身）的窗口坐标，
         * 据此计算分割线的透明度和左右边距。
         */

        firstVisibleChild = scrollView
        (scrollView as? ViewGroup)?.takeIf { it.childCount > 0 }?.apply {
            // Stops at the first child whose visibility is VISIBLE; if none is, the container
            // itself is measured.
            repeat(childCount) {
                if (getChildAt(it).visibility == View.VISIBLE) {
                    firstVisibleChild = getChildAt(it)
                    return@apply
                }
            }
        }
        firstVisibleChild?.getLocationInWindow(location)
        scrollY = location[1]
        // Distance left before the child reaches the app bar's bottom, clamped: with appBarHeight
        // 300 and lineAlphaRangeOffset 100 (alphaThreshold 200), y 250 gives 50, y 350 gives 0 and
        // y 150 gives 100.
        currentOffset = when {
            scrollY < alphaThreshold -> lineAlphaRangeOffset
            scrollY > appBarHeight -> 0
            else -> appBarHeight - scrollY
        }
        lastOffset = currentOffset
        // Above the threshold the alpha is the offset over the range, so y 250 gives 50 / 100 =
        // 0.5 and y 300 or more gives 0; at or below the threshold the line is fully opaque.
        if (scrollY > alphaThreshold) {
            lineAlpha = abs(lastOffset).toFloat() / lineAlphaRangeOffset.toFloat()
            dividerLine?.alpha = lineAlpha
        } else {
            dividerLine?.alpha = 1f
        }
        // Same clamping for the width: with dividerWidthStart 250 and dividerWidthChangeOffset 40
        // (dividerChangeStart 210), y 230 gives 20 and a ratio of 0.5.
        currentOffset = when {
            scrollY < dividerChangeStart -> dividerWidthChangeOffset
            scrollY > dividerWidthStart -> 0
            else -> dividerWidthStart - scrollY
        }
        lastOffset = currentOffset
        dividerWidthRatio =
            abs(lastOffset).toFloat() / dividerWidthChangeOffset.toFloat()
        // Ratio 1 (child below dividerChangeStart) leaves no side margin, a full-width line; ratio
        // 0 (child above dividerWidthStart) indents both sides by commonMargin; ratio 0.5 indents
        // by half of it.
        dividerLayoutParams?.let {
            it.marginStart = (commonMargin.toFloat() * (1f - dividerWidthRatio)).toInt()
            it.topMargin = it.topMargin
            it.marginEnd = (commonMargin.toFloat() * (1f - dividerWidthRatio)).toInt()
            it.bottomMargin = it.bottomMargin
        }
        // Assigning the params back makes the view lay itself out with the new margins.
        dividerLine?.layoutParams = dividerLayoutParams
    }

    /**
     * 添加关于RecycleView的滑动监听。
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Reacts only to vertical scrolls whose direct child, together with the app bar, is at
        // least as tall as the coordinator.
        if ((axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
                && coordinatorLayout.height - directTargetChild.height <= child.height) {
            // Setup repeats until a non-zero measured height has been read; after that the cached
            // views and thresholds stay, including the first target as scrollView.
            if (appBarHeight <= 0) {
                appBarHeight = child.measuredHeight
                scrollView = target
                dividerLine = child.findViewById(R.id.divider_line)
                dividerLayoutParams = dividerLine?.layoutParams as? AppBarLayout.LayoutParams
                // 100dp（line_alpha_range_change_offset）蓝色线alpha 由1到0的距离
                alphaThreshold = appBarHeight - lineAlphaRangeOffset
                // dividerWidthStart sits divider_width_start_count_offset above the app bar's
                // bottom, and dividerChangeStart a further dividerWidthChangeOffset above it.
                dividerWidthStart = appBarHeight -
                        resources.getDimensionPixelOffset(R.dimen.divider_width_start_count_offset)
                dividerChangeStart = dividerWidthStart - dividerWidthChangeOffset
            }
            // From API 23 any view reports its own scroll changes; older releases use the
            // list-specific listeners below, and other target types get none.
            if (SdkVersions.isAtLeastMarshmallow()) {
                target.setOnScrollChangeListener { _, _, _, _, _ -> onListScroll() }
            } else {
                when (target) {
                    is AbsListView -> {
                        target.setOnScrollListener(this)
                    }
                    is COUIRecyclerView -> {
                        target.addOnScrollListener(
                                object: RecyclerView.OnScrollListener() {
                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                onListScroll()
                            }
                        })
                    }
                }
            }
        }
        // Declining the nested scroll means no further nested-scroll callbacks reach this behavior
        // for the gesture; only the listeners drive the divider.
        return false
    }

    /**
     * AbsListView滚动监听。
     */
    override fun onScroll(
        absListView: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // The AbsListView arguments are unused; the position is recomputed from window
        // coordinates.
        onListScroll()
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {}
}

/*
 * ViewPager whose user swiping can be switched on and off. It starts disabled, and while disabled
 * it neither intercepts nor consumes touch events, so gestures pass on to other views.
 * setCurrentItem still changes pages from code in either state.
 */
package com.oplus.melsaren.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class VariableScrollViewPager extends ViewPager {
    public boolean scrollEnabled = false;

    public VariableScrollViewPager(Context context) {
        super(context);
    }

    public VariableScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * The flag is read on every touch event, so the change applies from the next event without
     * moving the current page.
     */
    public void setCanScroll(boolean canScroll) {
        this.scrollEnabled = canScroll;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}

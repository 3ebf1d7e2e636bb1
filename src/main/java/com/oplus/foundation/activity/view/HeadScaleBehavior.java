/*
 * Tracks how far the scrolling content has moved up over the app bar's height. The result is kept
 * in mCurrentOffset. The first vertical nested scroll that meets the size check captures the app
 * bar height and the scrolling view and attaches a scroll listener to that view. Every later
 * scroll event calls onListScroll, which reads the on-screen y of the first visible child.
 */
package com.oplus.foundation.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import app.log.SdkVersions;

public class HeadScaleBehavior extends CoordinatorLayout.Behavior<AppBarLayout> implements AbsListView.OnScrollListener {

    /**
     * Ranges from 0 to mMaxHeight; it is updated only when the computed offset changes.
     */
    private int mCurrentOffset;
    private View mScrollView;
    /**
     * A value of 0 means the scroll view has not been captured yet; set once in
     * onStartNestedScroll.
     */
    private int mMaxHeight = 0;
    private AppBarLayout mAppBarLayout;

    private View mChild;

    public HeadScaleBehavior() {
        super();
    }

    public HeadScaleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onListScroll() {
        int offset = 0;
        // Cleared on every call, so a child picked in an earlier scroll is never reused.
        mChild = null;

        if ((mScrollView instanceof ViewGroup)) {
            ViewGroup mChildGroup = (ViewGroup) mScrollView;
            if (mChildGroup.getChildCount() > 0) {
                for (int i = 0; i < mChildGroup.getChildCount(); i++) {
                    if (mChildGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                        mChild = mChildGroup.getChildAt(i);
                        break;
                    }
                }
            }
        }

        // Falls back to the scrolling view itself when it is not a ViewGroup or has no visible
        // child.
        if (mChild == null) {
            mChild = mScrollView;
        }

        int[] location = new int[2];
        mChild.getLocationOnScreen(location);
        int y = location[1];

        // With mMaxHeight 200: y = 150 gives 50, y = -10 gives 200, and y = 250 gives 0.
        if (y < 0) {
            offset = mMaxHeight;
        } else if (y <= mMaxHeight) {
            offset = mMaxHeight - y;
        }

        if (mCurrentOffset == offset) {
            return;
        }

        mCurrentOffset = offset;
        Math.abs(mCurrentOffset);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScroll();
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        boolean axes = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        // Only vertical scrolls count, and only when the space left above the scrolling child is
        // no more than the app bar height.
        if (axes && coordinatorLayout.getHeight() - directTargetChild.getHeight() <= child.getHeight()) {
            if (mMaxHeight <= 0) {
                mMaxHeight = child.getMeasuredHeight();
                mAppBarLayout=child;
                mScrollView =target;
                // API 23 and later can watch scroll changes on any view; older releases are
                // covered only for AbsListView targets.
                if(SdkVersions.isAtLeastMarshmallow()) {
                    target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                            onListScroll();
                        }
                    });
                }else if (target instanceof AbsListView) {
                    ((AbsListView) target).setOnScrollListener(this);
                }
            }
        }
        // Never accepts the nested scroll, so this behavior gets no further nested-scroll
        // callbacks; it relies on the listener attached above.
        return false;
    }

}

/*
 * A RecyclerView that adds up vertical scroll distance and passes it to an attached DividerView.
 * The divider then grows as the list moves away from its top. setScrollDividerView connects the
 * divider. A LinearLayoutManager set through setLayoutManager enables the checks for the first
 * visible item. The top fading edge is turned off.
 */
package com.oplus.foundation.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.grid.COUIPercentWidthRecyclerView;

public class TransferRecyclerView extends COUIPercentWidthRecyclerView {

    private LinearLayoutManager layoutManager;
    public DividerView dividerView;
    /**
     * Running sum of dy: scrolling 30 and then 25 gives 55, which is passed to the divider.
     */
    public int scrollOffset = 0;
    public boolean isTouching;

    public TransferRecyclerView(Context context) {
        this(context, null);
    }

    public TransferRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransferRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItemPosition;
                if (layoutManager != null) {
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                }else{
                    // Without a LinearLayoutManager the position is -1, so the reset below never
                    // happens and the sum only accumulates.
                    firstVisibleItemPosition = -1;
                }
                // A zero-dy callback while the first item is visible resets the sum, for example
                // after a layout pass at the top of the list.
                if(dy==0&& firstVisibleItemPosition==0){
                    scrollOffset=0;
                }else {
                    scrollOffset += dy;
                }
                if (dividerView != null) {
                    dividerView.setRecyclerViewScrolled(scrollOffset);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public float getTopFadingEdgeStrength() {
        return 0.0f;
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Over-scroll at the top passes the raw scrollY to the divider and not the accumulated
        // offset.
        if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0) {
            if (dividerView != null) {
                dividerView.setRecyclerViewScrolled(scrollY);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Set on down and cleared on up; other actions leave the flag as it is.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = true;
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            isTouching = false;
        }
        return super.onTouchEvent(e);
    }

    public void setScrollDividerView(DividerView dividerView) {
        this.dividerView = dividerView;
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        // Only a LinearLayoutManager is stored, because the first-visible-item lookups need its
        // API.
        if (layout instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) layout;
        }
    }
}

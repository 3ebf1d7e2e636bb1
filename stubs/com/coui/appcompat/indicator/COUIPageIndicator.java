// Stand-in for the vendor UI library's COUIPageIndicator (com.coui.appcompat.indicator), which no
// registry serves: a row of dots, the current page's dot opaque, a tap on a dot reported.
package com.coui.appcompat.indicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class COUIPageIndicator extends LinearLayout {
    private static final float DOT_DP = 6f;
    private static final float DOT_GAP_DP = 4f;
    private static final float DIM_ALPHA = 0.3f;

    public interface OnDotClickListener {
        void onClick(int position);
    }

    private OnDotClickListener mOnDotClickListener;
    private int mCurrentPosition;

    public COUIPageIndicator(Context context) {
        this(context, null);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDotsCount(int count) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(DOT_DP * density);
        int gap = Math.round(DOT_GAP_DP * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFF808080);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMarginStart(i == 0 ? 0 : gap);
            final int position = i;
            dot.setOnClickListener(v -> {
                if (mOnDotClickListener != null) {
                    mOnDotClickListener.onClick(position);
                }
            });
            addView(dot, lp);
        }
        mCurrentPosition = Math.max(0, Math.min(mCurrentPosition, count - 1));
        refreshDots();
    }

    public void setOnDotClickListener(OnDotClickListener listener) {
        mOnDotClickListener = listener;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        mCurrentPosition = position;
        refreshDots();
    }

    public void onPageScrollStateChanged(int state) {
    }

    private void refreshDots() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == mCurrentPosition ? 1f : DIM_ALPHA);
        }
    }
}

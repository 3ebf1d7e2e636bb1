// Stand-in for the vendor UI library's COUIRotateView (com.coui.appcompat.rotateview), which no
// registry serves: an expander arrow (AppCompatImageView) that turns 180 degrees when expanded.
package com.coui.appcompat.rotateview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRotateView extends AppCompatImageView {
    private static final long DURATION = 300L;
    private boolean mExpanded;

    public COUIRotateView(Context context) {
        super(context);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        animate().cancel();
        setRotation(expanded ? 180f : 0f);
    }

    public void startExpandAnimation() {
        if (mExpanded) {
            return;
        }
        mExpanded = true;
        animate().rotation(180f).setDuration(DURATION).start();
    }

    public void startCollapseAnimation() {
        if (!mExpanded) {
            return;
        }
        mExpanded = false;
        animate().rotation(0f).setDuration(DURATION).start();
    }

    /** Turns the arrow to the other side. */
    public void startRotateAnimation() {
        if (mExpanded) {
            startCollapseAnimation();
        } else {
            startExpandAnimation();
        }
    }
}

// Stand-in for the vendor UI library's ListSelectedItemLayout (com.coui.appcompat.preference),
// which no registry serves: a LinearLayout row whose background fades in while pressed and fades
// out after release. Subclasses build the two animators in initAnimation.
package com.coui.appcompat.preference;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

public class ListSelectedItemLayout extends LinearLayout {
    protected static final int STATE_IDLE_DEFAULT = 0;

    protected ValueAnimator mBackgroundAppearAnimator;
    protected ValueAnimator mBackgroundDisappearAnimator;
    protected Interpolator mAppearInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    protected Interpolator mDisappearInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    protected boolean mNeedAutoStartDisAppear;
    protected int mState = STATE_IDLE_DEFAULT;

    public ListSelectedItemLayout(Context context) {
        this(context, null);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimation(getContext());
    }

    /** Builds mBackgroundAppearAnimator and mBackgroundDisappearAnimator. */
    protected void initAnimation(Context context) {
    }

    @Override
    public void setPressed(boolean pressed) {
        boolean wasPressed = isPressed();
        super.setPressed(pressed);
        if (pressed == wasPressed) {
            return;
        }
        if (pressed) {
            if (mBackgroundDisappearAnimator != null && mBackgroundDisappearAnimator.isRunning()) {
                mBackgroundDisappearAnimator.cancel();
            }
            if (mBackgroundAppearAnimator != null) {
                mBackgroundAppearAnimator.start();
            }
        } else if (mBackgroundAppearAnimator != null && mBackgroundAppearAnimator.isRunning()) {
            // the fade-out starts when the fade-in ends
            mNeedAutoStartDisAppear = true;
        } else if (mBackgroundDisappearAnimator != null) {
            mBackgroundDisappearAnimator.start();
        }
    }
}

// Stand-in for the vendor UI library's COUICheckBox (com.coui.appcompat.checkbox), which no
// registry serves: a three-state check box (none, part, all) built on AppCompatCheckBox.
package com.coui.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    public static final int SELECT_NONE = 0;
    public static final int SELECT_PART = 1;
    public static final int SELECT_ALL = 2;

    /** Told when the state changes, by a click or by setState. */
    public interface OnStateChangeListener {
        void onStateChanged(COUICheckBox checkBox, int state);
    }

    private int mState = SELECT_NONE;
    private boolean mBroadcasting;
    private OnStateChangeListener mOnStateChangeListener;

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        super.setChecked(state == SELECT_ALL);
        refreshDrawableState();
        if (mBroadcasting) {
            return;
        }
        mBroadcasting = true;
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChanged(this, mState);
        }
        mBroadcasting = false;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    /** Redraws the box for the current state (after a theme or colour change). */
    public void refresh() {
        refreshDrawableState();
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return mState == SELECT_ALL;
    }

    @Override
    public void setChecked(boolean checked) {
        setState(checked ? SELECT_ALL : SELECT_NONE);
    }

    /** A click selects all, or clears a box that already has everything selected. */
    @Override
    public void toggle() {
        setState(mState == SELECT_ALL ? SELECT_NONE : SELECT_ALL);
    }
}

// Stand-in for the vendor UI library's COUIStatusBarResponseUtil (com.coui.appcompat.statusbar),
// which no registry serves. On the vendor OS a tap on the status bar is sent to the resumed
// activity (pages scroll to the top). Plain Android sends no such event; the listener is kept
// between onResume and onPause and is told whenever onStatusBarClicked is called.
package com.coui.appcompat.statusbar;

import android.app.Activity;

public class COUIStatusBarResponseUtil {
    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }

    private final Activity mActivity;
    private StatusBarClickListener mListener;
    private boolean mResumed;

    public COUIStatusBarResponseUtil(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarClickListener(StatusBarClickListener listener) {
        mListener = listener;
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    /** A status bar tap: passed on while the activity is resumed. */
    public void onStatusBarClicked() {
        if (mResumed && mListener != null && !mActivity.isFinishing()) {
            mListener.onStatusBarClicked();
        }
    }
}

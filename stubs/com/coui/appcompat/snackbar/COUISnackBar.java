// Stand-in for the vendor UI library's COUISnackBar (com.coui.appcompat.snackbar), which no
// registry serves: a bar with a text and an optional action, shown at the bottom of a parent
// layout for a given time.
package com.coui.appcompat.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.sauaar.R;

public class COUISnackBar extends RelativeLayout {
    private final RelativeLayout mSnackBarLayout;
    private final TextView mTextView;
    private final TextView mActionView;
    private ViewGroup mParent;
    private int mDuration;
    private final Runnable mDismissRunnable = this::dismiss;

    public COUISnackBar(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);
        mSnackBarLayout = new RelativeLayout(context);
        mSnackBarLayout.setId(R.id.snack_bar);
        mSnackBarLayout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xF0303030);
        background.setCornerRadius(12 * density);
        mSnackBarLayout.setBackground(background);

        mActionView = new TextView(context);
        mActionView.setId(View.generateViewId());
        mActionView.setTextColor(0xFF4FC3F7);
        mActionView.setVisibility(GONE);
        LayoutParams actionLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionLp.addRule(ALIGN_PARENT_END);
        actionLp.addRule(CENTER_VERTICAL);
        mSnackBarLayout.addView(mActionView, actionLp);

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.addRule(ALIGN_PARENT_START);
        textLp.addRule(START_OF, mActionView.getId());
        textLp.addRule(CENTER_VERTICAL);
        mSnackBarLayout.addView(mTextView, textLp);

        LayoutParams barLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barLp.setMargins(padding, 0, padding, 0);
        addView(mSnackBarLayout, barLp);
    }

    public static COUISnackBar make(View view, String text, int duration) {
        return make(view, text, duration, 0);
    }

    /** A bar for the layout that holds view, marginBottom pixels above its bottom edge. */
    public static COUISnackBar make(View view, String text, int duration, int marginBottom) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        COUISnackBar bar = new COUISnackBar(parent.getContext());
        bar.mParent = parent;
        bar.mDuration = duration;
        bar.mTextView.setText(text);
        bar.setPadding(0, 0, 0, marginBottom);
        return bar;
    }

    private static ViewGroup findSuitableParent(View view) {
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout || current instanceof RelativeLayout
                    || current instanceof androidx.coordinatorlayout.widget.CoordinatorLayout) {
                return (ViewGroup) current;
            }
            if (current.getParent() instanceof View) {
                current = (View) current.getParent();
            } else {
                current = null;
            }
        }
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    public void setOnAction(String actionText, OnClickListener listener) {
        mActionView.setText(actionText);
        mActionView.setVisibility(VISIBLE);
        mActionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    public void show() {
        if (getParent() == null) {
            ViewGroup.LayoutParams lp;
            if (mParent instanceof FrameLayout) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            } else if (mParent instanceof RelativeLayout) {
                LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rlp.addRule(ALIGN_PARENT_BOTTOM);
                lp = rlp;
            } else {
                androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams clp =
                        new androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                clp.gravity = Gravity.BOTTOM;
                lp = clp;
            }
            mParent.addView(this, lp);
        }
        removeCallbacks(mDismissRunnable);
        if (mDuration > 0) {
            postDelayed(mDismissRunnable, mDuration);
        }
    }

    public void dismiss() {
        removeCallbacks(mDismissRunnable);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

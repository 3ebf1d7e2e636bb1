// Stand-in for the vendor UI library's COUIBottomSheetDialog (com.coui.appcompat.panel), which no
// registry serves: Material's BottomSheetDialog showing its content view under a drag handle.
package com.coui.appcompat.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    /** Told when the sheet has come up and when it has gone. */
    public interface OnBottomSheetDialogAnimatorListener {
        void onBottomSheetDialogExpanded();

        void onBottomSheetDialogCollapsed();
    }

    private COUIPanelContentLayout mPanelLayout;
    private View mContentView;
    private OnBottomSheetDialogAnimatorListener mAnimatorListener;

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        mPanelLayout = new COUIPanelContentLayout(getContext());
        mPanelLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(mPanelLayout);
    }

    /** The view given to setContentView. */
    public View getContentView() {
        return mContentView;
    }

    public COUIPanelContentLayout getDragableLinearLayout() {
        if (mPanelLayout == null) {
            mPanelLayout = new COUIPanelContentLayout(getContext());
        }
        return mPanelLayout;
    }

    /** Opens the sheet at its full height instead of the collapsed peek height. */
    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        if (showInMaxHeight) {
            getBehavior().setSkipCollapsed(true);
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** Limits the sheet to widthPx pixels (centred), e.g. in a split window. */
    public void setPreferWidth(int widthPx) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(widthPx, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Undoes setPreferWidth: the sheet spans the window again. */
    public void delPreferWidth() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setBottomSheetDialogAnimatorListener(OnBottomSheetDialogAnimatorListener listener) {
        mAnimatorListener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (mAnimatorListener != null) {
            mAnimatorListener.onBottomSheetDialogExpanded();
        }
    }

    /** Closes the sheet; isPerformAnim false closes it at once, without the slide-out. */
    public void dismiss(boolean isPerformAnim) {
        if (isPerformAnim && isShowing()) {
            setDismissWithAnimation(true);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && mAnimatorListener != null) {
            mAnimatorListener.onBottomSheetDialogCollapsed();
        }
    }
}

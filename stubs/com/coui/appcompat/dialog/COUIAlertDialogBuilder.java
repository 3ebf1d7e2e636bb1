// Stand-in for the vendor UI library's COUIAlertDialogBuilder (com.coui.appcompat.dialog), which
// no registry serves: an AppCompat AlertDialog.Builder whose setters keep the builder's own type.
package com.coui.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    private int mWindowGravity = Gravity.CENTER;
    private int mSavedScreenWidthDp = -1;
    private AlertDialog mDialog;
    private View mAnchorView;

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Gravity of the dialog window, applied when the dialog is created. */
    public COUIAlertDialogBuilder setWindowGravity(int gravity) {
        mWindowGravity = gravity;
        return this;
    }

    @Override
    public AlertDialog create() {
        mDialog = super.create();
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(mWindowGravity);
        }
        return mDialog;
    }

    /**
     * Creates the dialog for a "follow hand" popup anchored at a view: the window is placed next to
     * the anchor (below it, or at the bottom when there is no anchor).
     */
    public AlertDialog create(View anchorView) {
        mAnchorView = anchorView;
        AlertDialog dialog = create();
        Window window = dialog.getWindow();
        if (window != null && anchorView != null && anchorView.isAttachedToWindow()) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            window.setGravity(Gravity.TOP | Gravity.START);
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = location[0];
            lp.y = location[1] + anchorView.getHeight();
            window.setAttributes(lp);
        }
        return dialog;
    }

    /** Re-places an anchored dialog once its views exist (after show()). */
    public void updateViewAfterShown() {
        if (mDialog == null || mAnchorView == null) {
            return;
        }
        Window window = mDialog.getWindow();
        if (window != null && mAnchorView.isAttachedToWindow()) {
            int[] location = new int[2];
            mAnchorView.getLocationOnScreen(location);
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = location[0];
            lp.y = location[1] + mAnchorView.getHeight();
            window.setAttributes(lp);
        }
    }

    /** Makes the dialog lay out as if the screen were widthDp wide (e.g. in a split window). */
    public void enforceChangeScreenWidth(int widthDp) {
        Resources res = getContext().getResources();
        Configuration config = res.getConfiguration();
        if (mSavedScreenWidthDp < 0) {
            mSavedScreenWidthDp = config.screenWidthDp;
        }
        config.screenWidthDp = widthDp;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** Undoes enforceChangeScreenWidth. */
    public void restoreScreenWidth() {
        if (mSavedScreenWidthDp < 0) {
            return;
        }
        Resources res = getContext().getResources();
        Configuration config = res.getConfiguration();
        config.screenWidthDp = mSavedScreenWidthDp;
        res.updateConfiguration(config, res.getDisplayMetrics());
        mSavedScreenWidthDp = -1;
    }

    @Override
    public COUIAlertDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setView(int layoutResId) {
        super.setView(layoutResId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        super.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        super.setOnKeyListener(onKeyListener);
        return this;
    }
}

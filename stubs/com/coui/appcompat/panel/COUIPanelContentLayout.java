// Stand-in for the vendor UI library's COUIPanelContentLayout (com.coui.appcompat.panel), which no
// registry serves: the vertical layout of a bottom panel, a drag handle above the content.
package com.coui.appcompat.panel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class COUIPanelContentLayout extends LinearLayout {
    private final View mDragView;

    public COUIPanelContentLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mDragView = new View(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(0x4D808080);
        handle.setCornerRadius(2 * density);
        mDragView.setBackground(handle);
        LayoutParams lp = new LayoutParams(Math.round(32 * density), Math.round(4 * density));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = Math.round(8 * density);
        lp.bottomMargin = Math.round(8 * density);
        addView(mDragView, lp);
    }

    /** The drag handle at the top of the panel. */
    public View getDragView() {
        return mDragView;
    }
}

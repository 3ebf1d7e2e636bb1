// Stand-in for the vendor UI library's COUIPercentWidthRelativeLayout (com.coui.appcompat.grid), which no registry serves:
// the plain RelativeLayout it extends.
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

public class COUIPercentWidthRelativeLayout extends android.widget.RelativeLayout {
    public COUIPercentWidthRelativeLayout(Context context) {
        super(context);
    }

    public COUIPercentWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stand-in for the vendor UI library's COUIPercentWidthLinearLayout (com.coui.appcompat.grid), which no registry serves:
// the plain LinearLayout it extends.
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

public class COUIPercentWidthLinearLayout extends android.widget.LinearLayout {
    public COUIPercentWidthLinearLayout(Context context) {
        super(context);
    }

    public COUIPercentWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

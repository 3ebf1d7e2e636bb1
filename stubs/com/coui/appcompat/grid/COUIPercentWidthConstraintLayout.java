// Stand-in for the vendor UI library's COUIPercentWidthConstraintLayout (com.coui.appcompat.grid), which no registry serves:
// the plain ConstraintLayout it extends.
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

public class COUIPercentWidthConstraintLayout extends androidx.constraintlayout.widget.ConstraintLayout {
    public COUIPercentWidthConstraintLayout(Context context) {
        super(context);
    }

    public COUIPercentWidthConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

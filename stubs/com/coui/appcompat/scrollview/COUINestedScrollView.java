// Stand-in for the vendor UI library's COUINestedScrollView (com.coui.appcompat.scrollview), which no registry serves:
// the plain NestedScrollView it extends.
package com.coui.appcompat.scrollview;

import android.content.Context;
import android.util.AttributeSet;

public class COUINestedScrollView extends androidx.core.widget.NestedScrollView {
    public COUINestedScrollView(Context context) {
        super(context);
    }

    public COUINestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUINestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

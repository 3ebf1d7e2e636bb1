// Stand-in for the vendor UI library's COUINavigationView (com.coui.appcompat.bottomnavigation), which no registry serves:
// the plain BottomNavigationView it extends.
package com.coui.appcompat.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

public class COUINavigationView extends com.google.android.material.bottomnavigation.BottomNavigationView {
    public COUINavigationView(Context context) {
        super(context);
    }

    public COUINavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUINavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stand-in for the vendor UI library's COUIToolbar (com.coui.appcompat.toolbar), which no registry serves:
// the plain Toolbar it extends.
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

public class COUIToolbar extends androidx.appcompat.widget.Toolbar {
    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stand-in for the vendor UI library's COUIContextUtil (com.coui.appcompat.contextutil), which no
// registry serves: reads colours from the context's theme.
package com.coui.appcompat.contextutil;

import android.content.Context;
import android.content.res.TypedArray;

public final class COUIContextUtil {
    private COUIContextUtil() {
    }

    /** The colour the theme gives the attribute, or 0 when the theme lacks it. */
    public static int getAttrColor(Context context, int attr) {
        return getAttrColor(context, attr, 0);
    }

    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }
}

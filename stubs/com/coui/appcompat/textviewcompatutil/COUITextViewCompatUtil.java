// Stand-in for the vendor UI library's COUITextViewCompatUtil (com.coui.appcompat.textviewcompatutil),
// which no registry serves: gives a text link the theme's press ripple.
package com.coui.appcompat.textviewcompatutil;

import android.content.res.TypedArray;
import android.widget.TextView;

public final class COUITextViewCompatUtil {
    private COUITextViewCompatUtil() {
    }

    public static void setPressRippleDrawable(TextView view) {
        if (view == null) {
            return;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackground});
        try {
            view.setBackground(a.getDrawable(0));
        } finally {
            a.recycle();
        }
    }
}

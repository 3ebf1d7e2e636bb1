// Stand-in for the vendor UI library's COUIButton (com.coui.appcompat.button), which no registry serves:
// the plain AppCompatButton it extends.
package com.coui.appcompat.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

public class COUIButton extends androidx.appcompat.widget.AppCompatButton {
    private static final int[] COLOR_ATTRS = {android.R.attr.textColor, android.R.attr.backgroundTint};
    /** The colour resources the layout gave (0: none), read again by {@link #refresh()}. */
    private int textColorRes;
    private int backgroundTintRes;

    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, COLOR_ATTRS, defStyleAttr, 0);
        textColorRes = a.getResourceId(0, 0);
        backgroundTintRes = a.getResourceId(1, 0);
        a.recycle();
    }

    /** Re-applies the button's colours from their resources, e.g. after a day/night switch. */
    public void refresh() {
        if (textColorRes != 0) {
            ColorStateList text = ContextCompat.getColorStateList(getContext(), textColorRes);
            if (text != null) {
                setTextColor(text);
            }
        }
        if (backgroundTintRes != 0) {
            setBackgroundTintList(ContextCompat.getColorStateList(getContext(), backgroundTintRes));
        }
        refreshDrawableState();
    }
}

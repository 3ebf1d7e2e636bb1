// Stand-in for the vendor UI library's COUIButton (com.coui.appcompat.button), which no registry serves:
// the plain AppCompatButton it extends.
package com.coui.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;

public class COUIButton extends androidx.appcompat.widget.AppCompatButton {
    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stand-in for the vendor UI library's COUIEditText (com.coui.appcompat.edittext), which no registry serves:
// the plain AppCompatEditText it extends.
package com.coui.appcompat.edittext;

import android.content.Context;
import android.util.AttributeSet;

public class COUIEditText extends androidx.appcompat.widget.AppCompatEditText {
    public COUIEditText(Context context) {
        super(context);
    }

    public COUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

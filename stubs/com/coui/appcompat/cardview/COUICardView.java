// Stand-in for the vendor UI library's COUICardView (com.coui.appcompat.cardview), which no registry serves:
// the plain CardView it extends.
package com.coui.appcompat.cardview;

import android.content.Context;
import android.util.AttributeSet;

public class COUICardView extends androidx.cardview.widget.CardView {
    public COUICardView(Context context) {
        super(context);
    }

    public COUICardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

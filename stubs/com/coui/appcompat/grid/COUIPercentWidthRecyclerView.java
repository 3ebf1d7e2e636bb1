// Stand-in for the vendor UI library's COUIPercentWidthRecyclerView (com.coui.appcompat.grid), which no registry serves:
// the plain RecyclerView it extends.
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

public class COUIPercentWidthRecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public COUIPercentWidthRecyclerView(Context context) {
        super(context);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

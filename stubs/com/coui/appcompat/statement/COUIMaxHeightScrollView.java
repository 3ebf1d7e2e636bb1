// Stand-in for the vendor UI library's COUIMaxHeightScrollView (com.coui.appcompat.statement),
// which no registry serves: a ScrollView that grows with its content up to a maximum height.
package com.coui.appcompat.statement;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class COUIMaxHeightScrollView extends ScrollView {
    private int mMaxHeight;

    public COUIMaxHeightScrollView(Context context) {
        super(context);
    }

    public COUIMaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIMaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

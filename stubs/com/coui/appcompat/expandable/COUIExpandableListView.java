// Stand-in for the vendor UI library's COUIExpandableListView (com.coui.appcompat.expandable), which no registry serves:
// the plain ExpandableListView it extends.
package com.coui.appcompat.expandable;

import android.content.Context;
import android.util.AttributeSet;

public class COUIExpandableListView extends android.widget.ExpandableListView {
    public COUIExpandableListView(Context context) {
        super(context);
    }

    public COUIExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Runs the list's own data-change handling; subclasses hook in after it. */
    @Override
    public void handleDataChanged() {
        super.handleDataChanged();
    }
}

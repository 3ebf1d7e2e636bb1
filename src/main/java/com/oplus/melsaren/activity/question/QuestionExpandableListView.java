/*
 * Expandable list view that notifies one optional listener each time the base list view has
 * finished handling a data change; callers register it with the setter and receive a callback with
 * no arguments.
 */
package com.oplus.melsaren.activity.question;

import android.content.Context;
import android.util.AttributeSet;

import com.coui.appcompat.expandable.COUIExpandableListView;

public class QuestionExpandableListView extends COUIExpandableListView {
    public DataChangedListener dataChangedListener;

    public void setDataChangedListener(DataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public QuestionExpandableListView(Context context) {
        super(context);
    }

    public QuestionExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void handleDataChanged() {
        // The base handling runs first, so the listener only runs after the list has processed the
        // change.
        super.handleDataChanged();
        if (this.dataChangedListener != null) {
            this.dataChangedListener.onDataChanged();
        }
    }

    public interface DataChangedListener {
        void onDataChanged();
    }
}

/*
 * Holds the question screen's expandable list view, which a subclass finds in the inflated layout
 * and passes to the constructor to store.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.oplus.melsaren.activity.question.QuestionExpandableListView;

public abstract class ActivityCommonQustionBinding extends ViewDataBinding {
  @NonNull
  public final QuestionExpandableListView questionListView;

  public ActivityCommonQustionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      QuestionExpandableListView questionListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.questionListView = questionListView;
  }
}

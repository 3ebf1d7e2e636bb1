/*
 * Gives the group-title row one typed field, the title text view, which the subclass passes in
 * from its mapped views.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class ItemMelsaRenReportGroupTitleBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final TextView groupTitle;

  public ItemMelsaRenReportGroupTitleBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView groupTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupTitle = groupTitle;
  }
}

/*
 * Exposes a single view, the divider, as a typed field filled in by the subclass from its bindings
 * array.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class ItemMelsaRenReportDividerBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final View divider;

  public ItemMelsaRenReportDividerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
  }
}

/*
 * Exposes the success group's tip text view as one typed field, set by the subclass from the view
 * mapped into slot 1.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class ItemMelsaRenSuccessGroupTipBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final TextView compatibilityTips;

  public ItemMelsaRenSuccessGroupTipBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView compatibilityTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.compatibilityTips = compatibilityTips;
  }
}

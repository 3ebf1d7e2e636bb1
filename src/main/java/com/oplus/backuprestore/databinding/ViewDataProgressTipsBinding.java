/*
 * Typed base for a layout holding six included transfer-item bindings and one plain view.
 * Subclasses pass the six child bindings and the view in a fixed argument order, and this
 * constructor stores each one in a final field after passing the binding component, root and
 * observed-field count to ViewDataBinding. The field order used here also sets the local field ids
 * that subclasses use when they dispatch change reports.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class ViewDataProgressTipsBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding sixthItem;
  @NonNull
  public final com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding thirdItem;
  @NonNull
  public final com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding firstItem;
  @NonNull
  public final View separator;
  @NonNull
  public final com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding secondItem;
  @NonNull
  public final com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding fifthItem;
  @NonNull
  public final com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding fourthItem;

  /**
   * The argument order is sixth, third, first, separator, second, fifth, fourth, not numeric;
   * every subclass must pass its slots in exactly this order, or items are stored under the wrong
   * name.
   */
  public ViewDataProgressTipsBinding(Object _bindingComponent, View _root, int _localFieldCount
      , com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding sixthItem
      , com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding thirdItem
      , com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding firstItem
      , View separator
      , com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding secondItem
      , com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding fifthItem
      , com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding fourthItem
      ) {
    // The ViewDataBinding setup runs before the fields are assigned, so they are not yet set while
    // the superclass constructor runs.
    super(_bindingComponent, _root, _localFieldCount);
    this.sixthItem = sixthItem;
    this.thirdItem = thirdItem;
    this.firstItem = firstItem;
    this.separator = separator;
    this.secondItem = secondItem;
    this.fifthItem = fifthItem;
    this.fourthItem = fourthItem;
  }
}

/*
 * Typed base for a one-view layout that exposes its FrameLayout as container, handed in by a
 * subclass together with the binding component, root and observed-field count.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class ThirdFragmentContainerBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout container;

  public ThirdFragmentContainerBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.FrameLayout container
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }
}

/*
 * Holds final references to the four views of a top tips bar: a check button text, a tips text, an
 * icon and the enclosing constraint layout. It declares no bindable values, so callers change
 * these views directly through the fields, which the constructor assigns once.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ItemProgressListToptipsLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView checkButton;

  @NonNull
  public final TextView topTipsText;

  @NonNull
  public final AppCompatImageView topTipsIcon;

  @NonNull
  public final ConstraintLayout topTipsLayout;

  public ItemProgressListToptipsLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView checkButton, TextView topTipsText,
      AppCompatImageView topTipsIcon, ConstraintLayout topTipsLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkButton = checkButton;
    this.topTipsText = topTipsText;
    this.topTipsIcon = topTipsIcon;
    this.topTipsLayout = topTipsLayout;
  }
}

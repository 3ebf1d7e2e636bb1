/*
 * Declares the typed view fields of a progress-list child row and the item it shows. The
 * constructor only stores the nine views the subclass resolves, and mItem holds the current IItem.
 * The subclass's setItem writes mItem and schedules a rebind. getItem reads mItem directly, so it
 * returns whatever the last setItem stored, or null before any call.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.airbnb.lottie.LottieAnimationView;
import com.coui.appcompat.checkbox.COUICheckBox;
import com.coui.appcompat.imageview.COUIRoundImageView;
import com.oplus.foundation.activity.adapter.bean.IItem;
import com.oplus.foundation.activity.view.CardSelectedItemView;

public abstract class ItemProgressListChildLayoutBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final RelativeLayout childTitleLayout;

  @NonNull
  public final FrameLayout endIndicator;

  @NonNull
  public final COUIRoundImageView stateImage;

  @NonNull
  public final CardSelectedItemView selectedItemView;

  @NonNull
  public final RelativeLayout itemView;

  @NonNull
  public final COUICheckBox checkBox;

  @NonNull
  public final LottieAnimationView stateAnimation;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @Bindable
  public IItem mItem;

  public ItemProgressListChildLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout childTitleLayout, FrameLayout endIndicator,
      COUIRoundImageView stateImage, CardSelectedItemView selectedItemView, RelativeLayout itemView,
      COUICheckBox checkBox, LottieAnimationView stateAnimation, TextView titleText,
      TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.childTitleLayout = childTitleLayout;
    this.endIndicator = endIndicator;
    this.stateImage = stateImage;
    this.selectedItemView = selectedItemView;
    this.itemView = itemView;
    this.checkBox = checkBox;
    this.stateAnimation = stateAnimation;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  /**
   * The implementation must store the item in mItem, because getItem and the binding pass both
   * read that field.
   */
  public abstract void setItem(@Nullable IItem item);

  @Nullable
  public IItem getItem() {
    return mItem;
  }
}

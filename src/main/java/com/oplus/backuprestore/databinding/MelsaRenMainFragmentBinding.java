package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.grid.COUIPercentWidthFrameLayout;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;

/**
 * Main phone clone fragment binding. The app bar is an included child binding and the rest are
 * direct views.
 */
public abstract class MelsaRenMainFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppbarWithDividerLayoutBinding appbarLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout tipsLayout;

  @NonNull
  public final COUIPercentWidthFrameLayout percentContainer;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView actionText;

  /**
   * The parameter order is the contract with the generated subclass's super call; keep the two in
   * step.
   */
  public MelsaRenMainFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppbarWithDividerLayoutBinding appbarLayout, FrameLayout contentFrame,
      RelativeLayout tipsLayout, COUIPercentWidthFrameLayout percentContainer,
      RelativeLayout contentLayout, TextView titleText, TextView summaryText, TextView actionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbarLayout = appbarLayout;
    this.contentFrame = contentFrame;
    this.tipsLayout = tipsLayout;
    this.percentContainer = percentContainer;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.summaryText = summaryText;
    this.actionText = actionText;
  }
}

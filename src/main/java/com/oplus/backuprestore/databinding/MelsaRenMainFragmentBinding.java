/*
 * Holds final references to the views of a main fragment layout: an included app bar binding, a
 * content frame, root and content relative layouts, a percent-width frame layout and three text
 * views. It has no bindable values, so it only gives typed access to those views, which the
 * constructor assigns once.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.grid.COUIPercentWidthFrameLayout;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;

public abstract class MelsaRenMainFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppbarWithDividerLayoutBinding appbarLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final COUIPercentWidthFrameLayout selectPhoneTypeLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final TextView tvMainTips;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView tvSubTips;

  /**
   * Parameters after the first three are assigned in order to the field of the same name, so
   * callers must pass the views in exactly this order.
   */
  public MelsaRenMainFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppbarWithDividerLayoutBinding appbarLayout, FrameLayout contentFrame,
      RelativeLayout rootLayout, COUIPercentWidthFrameLayout selectPhoneTypeLayout,
      RelativeLayout contentLayout, TextView tvMainTips, TextView summaryText, TextView tvSubTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbarLayout = appbarLayout;
    this.contentFrame = contentFrame;
    this.rootLayout = rootLayout;
    this.selectPhoneTypeLayout = selectPhoneTypeLayout;
    this.contentLayout = contentLayout;
    this.tvMainTips = tvMainTips;
    this.summaryText = summaryText;
    this.tvSubTips = tvSubTips;
  }
}

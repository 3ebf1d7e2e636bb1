/*
 * Holds final references to ten views of a header block: text views for a big text, a unit, main,
 * sub and speed titles, a divider and transfer break tips, plus an image view and two relative
 * layouts. It has no bindable values, so callers change these views directly through the fields.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LargeHeadTextGroupLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView bigText;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView mainTitle;

  @NonNull
  public final TextView speedTitle;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final RelativeLayout summary;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final ImageView loadingView;

  @NonNull
  public final TextView divider;

  @NonNull
  public final TextView transferBreakTips;

  /**
   * Each view arrives already cast, and the parameter order must match the order in which the
   * caller passes its slots.
   */
  public LargeHeadTextGroupLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView bigText, RelativeLayout container, TextView mainTitle,
      TextView speedTitle, TextView subTitle, RelativeLayout summary, TextView unitText,
      ImageView loadingView, TextView divider, TextView transferBreakTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bigText = bigText;
    this.container = container;
    this.mainTitle = mainTitle;
    this.speedTitle = speedTitle;
    this.subTitle = subTitle;
    this.summary = summary;
    this.unitText = unitText;
    this.loadingView = loadingView;
    this.divider = divider;
    this.transferBreakTips = transferBreakTips;
  }
}

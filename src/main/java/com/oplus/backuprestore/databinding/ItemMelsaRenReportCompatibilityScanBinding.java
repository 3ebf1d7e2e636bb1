/*
 * Holds typed references to the five views of a compatibility-scan row (a button, an icon, a panel
 * and two text views), so callers reach them as fields instead of by lookup; the subclass supplies
 * each view from its mapped bindings array.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.coui.appcompat.button.COUIButton;

public abstract class ItemMelsaRenReportCompatibilityScanBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final COUIButton scanButton;

  @NonNull
  public final AppCompatImageView scanIcon;

  @NonNull
  public final ConstraintLayout scanPanel;

  @NonNull
  public final TextView scanTips;

  @NonNull
  public final TextView scanTitle;

  /**
   * Only stores the views the subclass has already resolved; the local field count goes straight
   * to ViewDataBinding.
   */
  public ItemMelsaRenReportCompatibilityScanBinding(Object _bindingComponent, View _root,
      int _localFieldCount, COUIButton scanButton, AppCompatImageView scanIcon,
      ConstraintLayout scanPanel, TextView scanTips, TextView scanTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scanButton = scanButton;
    this.scanIcon = scanIcon;
    this.scanPanel = scanPanel;
    this.scanTips = scanTips;
    this.scanTitle = scanTitle;
  }
}

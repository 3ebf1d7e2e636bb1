/*
 * Holds typed references to the summary row's three text views and its percent-width root layout.
 * Here the root layout is a field of this class, set through the constructor along with the texts.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.coui.appcompat.grid.COUIPercentWidthLinearLayout;

public abstract class ItemMelsaRenReportSummaryBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final TextView resultSubtitle;

  @NonNull
  public final TextView thirdBackupHint;

  @NonNull
  public final COUIPercentWidthLinearLayout rootLayout;

  @NonNull
  public final TextView timeText;

  public ItemMelsaRenReportSummaryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView resultSubtitle, TextView thirdBackupHint,
      COUIPercentWidthLinearLayout rootLayout, TextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.resultSubtitle = resultSubtitle;
    this.thirdBackupHint = thirdBackupHint;
    this.rootLayout = rootLayout;
    this.timeText = timeText;
  }
}

/*
 * Holds the included export and qrcode tip layouts as nested bindings, next to a retry button. The
 * implementing class links these nested bindings to this one, so that invalidation, lifecycle and
 * binding passes reach them.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.button.COUIButton;

public abstract class MelsaRenIncompatibleTipsLayoutBinding extends ViewDataBinding {
  @NonNull
  public final IncompatibleTipsExportLayoutBinding exportTipsLayout;

  @NonNull
  public final IncompatibleTipsQrcodeLayoutBinding qrcodeTipsLayout;

  @NonNull
  public final COUIButton retryButton;

  public MelsaRenIncompatibleTipsLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, IncompatibleTipsExportLayoutBinding exportTipsLayout,
      IncompatibleTipsQrcodeLayoutBinding qrcodeTipsLayout, COUIButton retryButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.exportTipsLayout = exportTipsLayout;
    this.qrcodeTipsLayout = qrcodeTipsLayout;
    this.retryButton = retryButton;
  }
}

/*
 * Holds final references to the views of the connecting screen and to the included app bar
 * binding, each passed in by the concrete subclass after view mapping. The constructor only stores
 * them; the base class receives the binding component, the root view and the number of observed
 * nested bindings.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.grid.COUIPercentWidthConstraintLayout;
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;
import com.oplus.melsaren.animation.AlphaAnimationView;

public abstract class FragmentPrepareConnectingBinding extends ViewDataBinding {
  /**
   * Nested binding of the app bar rather than a view; the subclass observes it as local field 0.
   */
  @NonNull
  public final AppbarWithDividerLayoutBinding appbarLayout;

  @NonNull
  public final COUIPercentWidthFrameLayout connectFrame;

  @NonNull
  public final COUIButton connectButton;

  @NonNull
  public final COUIButton exitConnectButton;

  @NonNull
  public final ConstraintLayout exitRetryLayout;

  @NonNull
  public final COUIButton reconnectButton;

  @NonNull
  public final FrameLayout connectAnimParent;

  @NonNull
  public final AlphaAnimationView connectAnimView;

  @NonNull
  public final TextView connectingTips;

  @NonNull
  public final TextView connectingTitle;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final COUIPercentWidthConstraintLayout textLayout;

  /**
   * Arguments must arrive in this order. The three COUIButton parameters sit close together, so
   * swapping them compiles but wires the wrong button.
   */
  public FragmentPrepareConnectingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppbarWithDividerLayoutBinding appbarLayout,
      COUIPercentWidthFrameLayout connectFrame, COUIButton connectButton,
      COUIButton exitConnectButton, ConstraintLayout exitRetryLayout, COUIButton reconnectButton,
      FrameLayout connectAnimParent, AlphaAnimationView connectAnimView, TextView connectingTips,
      TextView connectingTitle, RelativeLayout containerLayout,
      COUIPercentWidthConstraintLayout textLayout) {
    // Runs first so the base class can size its observer table from _localFieldCount, which the
    // subclass sets to 1.
    super(_bindingComponent, _root, _localFieldCount);
    this.appbarLayout = appbarLayout;
    this.connectFrame = connectFrame;
    this.connectButton = connectButton;
    this.exitConnectButton = exitConnectButton;
    this.exitRetryLayout = exitRetryLayout;
    this.reconnectButton = reconnectButton;
    this.connectAnimParent = connectAnimParent;
    this.connectAnimView = connectAnimView;
    this.connectingTips = connectingTips;
    this.connectingTitle = connectingTitle;
    this.containerLayout = containerLayout;
    this.textLayout = textLayout;
  }
}

/*
 * Holds final, non-null references to the views and included layout bindings of the data progress
 * screen, so callers can reach them without looking them up. The constructor receives each
 * reference already resolved and cast, and stores it once. FragmentDataProgressBindingImpl does
 * that resolution from its mapped view array and passes the binding component, root view and count
 * of observed nested bindings up to ViewDataBinding. Included layouts appear as binding objects
 * rather than views. The text stub appears as a ViewStubProxy, whose view exists only after
 * inflation.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout;
import com.coui.appcompat.scrollview.COUINestedScrollView;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;
import com.oplus.foundation.activity.view.DividerView;
import com.oplus.foundation.activity.view.TransferRecyclerView;
import com.oplus.melsaren.animation.AlphaAnimationView;

public abstract class FragmentDataProgressBinding extends ViewDataBinding {
  /**
   * Binding of the included app bar layout, not a view; its own views are reached through it, and
   * the subclass observes it as local field 2.
   */
  @NonNull
  public final AppbarWithDividerLayoutBinding appbarLayout;

  @NonNull
  public final COUIButton backButton;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final TextView bottomTip;

  @NonNull
  public final COUIButton finishButton;

  @NonNull
  public final COUIButton progressButton;

  @NonNull
  public final LinearLayout progressBottomLayout;

  @NonNull
  public final COUIPercentWidthLinearLayout progressButtonLayout;

  @NonNull
  public final FrameLayout completeAnimParent;

  @NonNull
  public final AlphaAnimationView completeAnimView;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final DividerView dividerView;

  /**
   * Included binding that the subclass tracks as local field 3; its pending bindings are run when
   * the subclass executes its own.
   */
  @NonNull
  public final ProgressPopupGroupLayoutBinding progressPopupGroup;

  @NonNull
  public final LargeHeadTextGroupLayoutBinding largeHeadTextGroup;

  /**
   * Included binding observed as local field 0, the first child flushed when the subclass executes
   * bindings.
   */
  @NonNull
  public final PrepareFastTransmissionLayoutBinding prepareFastTransmission;

  @NonNull
  public final COUIPercentWidthLinearLayout progressBottomButtonLayout;

  /**
   * The root view of the layout, taken from slot 0 of the subclass's mapped array.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final View receivePlaceHolderAbove;

  @NonNull
  public final View receivePlaceHolderBelow;

  @NonNull
  public final TransferRecyclerView recyclerView;

  @NonNull
  public final COUINestedScrollView resultScrollView;

  @NonNull
  public final COUIButton retryButton;

  @NonNull
  public final TextView startBackupRestoreTip;

  /**
   * Wraps a ViewStub; the stub's view, and any binding for it, exist only after the stub is
   * inflated, and until then getBinding returns null.
   */
  @NonNull
  public final ViewStubProxy textViewStub;

  @NonNull
  public final FrameLayout transferResultPanel;

  @NonNull
  public final TextView transferCompleteTip;

  /**
   * The caller must pass arguments in exactly this order. Several neighbouring parameters share a
   * type (COUIButton, View, FrameLayout), so swapping two of them compiles but wires the wrong
   * view into a field.
   */
  public FragmentDataProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppbarWithDividerLayoutBinding appbarLayout, COUIButton backButton, View bottomDivider,
      TextView bottomTip, COUIButton finishButton, COUIButton progressButton,
      LinearLayout progressBottomLayout, COUIPercentWidthLinearLayout progressButtonLayout,
      FrameLayout completeAnimParent, AlphaAnimationView completeAnimView,
      RelativeLayout containerLayout, DividerView dividerView,
      ProgressPopupGroupLayoutBinding progressPopupGroup,
      LargeHeadTextGroupLayoutBinding largeHeadTextGroup,
      PrepareFastTransmissionLayoutBinding prepareFastTransmission,
      COUIPercentWidthLinearLayout progressBottomButtonLayout, CoordinatorLayout rootLayout,
      FrameLayout topFrame, View receivePlaceHolderAbove, View receivePlaceHolderBelow,
      TransferRecyclerView recyclerView, COUINestedScrollView resultScrollView,
      COUIButton retryButton, TextView startBackupRestoreTip, ViewStubProxy textViewStub,
      FrameLayout transferResultPanel, TextView transferCompleteTip) {
    // Must run first; the base class sizes its table of observed fields from _localFieldCount,
    // which the subclass indexes from 0 to 3.
    super(_bindingComponent, _root, _localFieldCount);
    this.appbarLayout = appbarLayout;
    this.backButton = backButton;
    this.bottomDivider = bottomDivider;
    this.bottomTip = bottomTip;
    this.finishButton = finishButton;
    this.progressButton = progressButton;
    this.progressBottomLayout = progressBottomLayout;
    this.progressButtonLayout = progressButtonLayout;
    this.completeAnimParent = completeAnimParent;
    this.completeAnimView = completeAnimView;
    this.containerLayout = containerLayout;
    this.dividerView = dividerView;
    this.progressPopupGroup = progressPopupGroup;
    this.largeHeadTextGroup = largeHeadTextGroup;
    this.prepareFastTransmission = prepareFastTransmission;
    this.progressBottomButtonLayout = progressBottomButtonLayout;
    this.rootLayout = rootLayout;
    this.topFrame = topFrame;
    this.receivePlaceHolderAbove = receivePlaceHolderAbove;
    this.receivePlaceHolderBelow = receivePlaceHolderBelow;
    this.recyclerView = recyclerView;
    this.resultScrollView = resultScrollView;
    this.retryButton = retryButton;
    this.startBackupRestoreTip = startBackupRestoreTip;
    this.textViewStub = textViewStub;
    this.transferResultPanel = transferResultPanel;
    this.transferCompleteTip = transferCompleteTip;
  }
}

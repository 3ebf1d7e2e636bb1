/*
 * Holds the views of an item detail screen: an app bar with a toolbar, a recycler list, a group
 * label, two dividers and a bottom control panel with a button. A subclass locates each view and
 * passes it in; the constructor only stores it, so the fields never change after construction.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.grid.COUIPercentWidthRelativeLayout;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.foundation.activity.view.TransferRecyclerView;

public abstract class ActivityItemDetailLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final COUIButton assertButton;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final COUIPercentWidthRelativeLayout controlPanel;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final TextView groupText;

  @NonNull
  public final TransferRecyclerView recyclerView;

  @NonNull
  public final COUIToolbar toolbar;

  /**
   * Parameters follow field order, which is alphabetical, not layout order, so the subclass must
   * put each cast view in the matching position.
   */
  public ActivityItemDetailLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appBarLayout, COUIButton assertButton, View bottomDivider,
      COUIPercentWidthRelativeLayout controlPanel, View dividerLine, TextView groupText,
      TransferRecyclerView recyclerView, COUIToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.assertButton = assertButton;
    this.bottomDivider = bottomDivider;
    this.controlPanel = controlPanel;
    this.dividerLine = dividerLine;
    this.groupText = groupText;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }
}

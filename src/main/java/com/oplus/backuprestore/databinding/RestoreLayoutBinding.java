package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.grid.COUIPercentWidthConstraintLayout;
import com.oplus.foundation.activity.view.DividerView;
import com.oplus.foundation.activity.view.TransferRecyclerView;

/**
 * Views of the restore screen: the same shape as the backup screen (app bar, list of backups, a
 * button under it).
 */
public abstract class RestoreLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView backupTips;

  @NonNull
  public final COUIButton btnBackup;

  @NonNull
  public final LinearLayout btnBackupLayout;

  @NonNull
  public final DividerView dividerView;

  /**
   * Declared as a plain View, so any view type at that slot is accepted.
   */
  @NonNull
  public final View loadingLayout;

  @NonNull
  public final TransferRecyclerView recyclerView;

  @NonNull
  public final COUIPercentWidthConstraintLayout tvLayout;

  @NonNull
  public final TextView tvTitle;

  /**
   * Views arrive in alphabetical field order. For example, backupTips comes first but fills slot
   * 5.
   */
  public RestoreLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView backupTips, COUIButton btnBackup, LinearLayout btnBackupLayout,
      DividerView dividerView, View loadingLayout, TransferRecyclerView recyclerView,
      COUIPercentWidthConstraintLayout tvLayout, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backupTips = backupTips;
    this.btnBackup = btnBackup;
    this.btnBackupLayout = btnBackupLayout;
    this.dividerView = dividerView;
    this.loadingLayout = loadingLayout;
    this.recyclerView = recyclerView;
    this.tvLayout = tvLayout;
    this.tvTitle = tvTitle;
  }
}

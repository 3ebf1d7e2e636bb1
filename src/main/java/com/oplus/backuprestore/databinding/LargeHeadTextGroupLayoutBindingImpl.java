/*
 * Finds the header block views by layout id and passes them to the parent binding. No expressions
 * are bound, so executeBindings only clears the dirty flag. setVariable reports success for any id
 * without storing anything, and the dirty flag only shows whether invalidateAll has run since the
 * last pass.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class LargeHeadTextGroupLayoutBindingImpl extends LargeHeadTextGroupLayoutBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.restore_loading, 1);
    sViewsWithIds.put(R.id.head_group_main_title, 2);
    sViewsWithIds.put(R.id.head_group_container, 3);
    sViewsWithIds.put(R.id.head_group_big_text, 4);
    sViewsWithIds.put(R.id.head_group_unit_text, 5);
    sViewsWithIds.put(R.id.transfer_break_tips, 6);
    sViewsWithIds.put(R.id.head_group_summary, 7);
    sViewsWithIds.put(R.id.head_group_speed_title, 8);
    sViewsWithIds.put(R.id.subtitle_divider, 9);
    sViewsWithIds.put(R.id.head_group_sub_title, 10);
  }

  @NonNull
  public final RelativeLayout mboundView0;

  public long mDirtyFlags = -1L;

  public LargeHeadTextGroupLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  public LargeHeadTextGroupLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot numbers do not follow parameter order: slot 4 (head_group_big_text) becomes bigText and
    // slot 1 (restore_loading) becomes loadingView, so a change to one list must be mirrored in
    // the other.
    super(bindingComponent, root, 0, (TextView) bindings[4], (RelativeLayout) bindings[3], (TextView) bindings[2], (TextView) bindings[8], (TextView) bindings[10], (RelativeLayout) bindings[7], (TextView) bindings[5], (ImageView) bindings[1], (TextView) bindings[9], (TextView) bindings[6]
      );
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding pending so the first pass runs, even though that pass changes no views.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}

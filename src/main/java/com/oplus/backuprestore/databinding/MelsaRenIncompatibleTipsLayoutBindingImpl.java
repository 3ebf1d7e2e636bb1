/*
 * Inflates a tips layout from three included layouts (qrcode tips, export tips and an app bar)
 * plus a retry button, and keeps the included bindings in step with this one. A change reported by
 * the qrcode or export binding reaches onFieldChange and sets bit 0x1 or 0x2. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each forward to all three children.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.coui.appcompat.button.COUIButton;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;
import com.realme.backuprestore.R;

public class MelsaRenIncompatibleTipsLayoutBindingImpl extends MelsaRenIncompatibleTipsLayoutBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    // Root slot 0 includes the three layouts at slots 1 to 3; with retry_btn at slot 4, this gives
    // the 5 slots passed to mapBindings.
    sIncludes.setIncludes(0, 
        new String[] {"incompatible_tips_qrcode_layout", "incompatible_tips_export_layout", "appbar_with_divider_layout"},
        new int[] {1, 2, 3},
        new int[] {R.layout.incompatible_tips_qrcode_layout,
            R.layout.incompatible_tips_export_layout,
            R.layout.appbar_with_divider_layout});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.retry_btn, 4);
  }

  @Nullable
  public final AppbarWithDividerLayoutBinding
      mboundView32;

  @NonNull
  public final RelativeLayout mboundView0;

  public long mDirtyFlags = -1L;

  public MelsaRenIncompatibleTipsLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public MelsaRenIncompatibleTipsLayoutBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The field count of 2 reserves two observed slots, matching the two cases handled in
    // onFieldChange.
    super(bindingComponent, root, 2, (IncompatibleTipsExportLayoutBinding) bindings[2], (IncompatibleTipsQrcodeLayoutBinding) bindings[1], (COUIButton) bindings[4]
      );
    // Each child bound with setContainedBinding sends its rebind requests through this binding
    // instead of scheduling its own.
    setContainedBinding(this.exportTipsLayout);
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView32 = (AppbarWithDividerLayoutBinding) bindings[3];
    setContainedBinding(this.mboundView32);
    setContainedBinding(this.qrcodeTipsLayout);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is the full-refresh bit, kept apart from the 0x1 and 0x2 bits that child changes
        // set.
        mDirtyFlags = 0x4L;
    }
    qrcodeTipsLayout.invalidateAll();
    exportTipsLayout.invalidateAll();
    mboundView32.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in any child also counts, so a change queued only inside an included layout
    // still reports true.
    if (qrcodeTipsLayout.hasPendingBindings()) {
      return true;
    }
    if (exportTipsLayout.hasPendingBindings()) {
      return true;
    }
    if (mboundView32.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    qrcodeTipsLayout.setLifecycleOwner(lifecycleOwner);
    exportTipsLayout.setLifecycleOwner(lifecycleOwner);
    mboundView32.setLifecycleOwner(lifecycleOwner);
  }

  /**
   * Only fieldId 0 from a child marks this binding dirty and returns true; any other fieldId, or
   * any local field id other than 0 or 1, returns false.
   */
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeQrcodeTipsLayout((IncompatibleTipsQrcodeLayoutBinding) object, fieldId);
      case 1 :
        return onChangeExportTipsLayout((IncompatibleTipsExportLayoutBinding) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeQrcodeTipsLayout(IncompatibleTipsQrcodeLayoutBinding QrcodeTipsLayout, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }
  public final boolean onChangeExportTipsLayout(IncompatibleTipsExportLayoutBinding ExportTipsLayout, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // The bits are cleared without being tested; each child then runs its own pending bindings in
    // the order qrcode, export, app bar.
    synchronized(this) {
      mDirtyFlags = 0;
    }
    executeBindingsOn(qrcodeTipsLayout);
    executeBindingsOn(exportTipsLayout);
    executeBindingsOn(mboundView32);
  }
}

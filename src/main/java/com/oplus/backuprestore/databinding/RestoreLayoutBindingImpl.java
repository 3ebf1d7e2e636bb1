package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

/**
 * Binding of restore_layout; like the backup screen it has no variables, only the app bar include.
 */
public class RestoreLayoutBindingImpl extends RestoreLayoutBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Has 10 slots. The app bar is at slot 2, not 1, because loading_layout takes slot 1.
        // Slots 3 to 9 are the rest of the keyed views.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        // The app bar layout is included under the root at slot 0, and its binding is stored at
        // slot 2.
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {2},
            new int[] {com.realme.backuprestore.R.layout.appbar_with_divider_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.realme.backuprestore.R.id.loading_layout, 1);
        sViewsWithIds.put(com.realme.backuprestore.R.id.tv_layout, 3);
        sViewsWithIds.put(com.realme.backuprestore.R.id.tv_title, 4);
        sViewsWithIds.put(com.realme.backuprestore.R.id.backup_tips, 5);
        sViewsWithIds.put(com.realme.backuprestore.R.id.divider_view, 6);
        sViewsWithIds.put(com.oplus.sauaar.R.id.recycler_view, 7);
        sViewsWithIds.put(com.realme.backuprestore.R.id.btn_backup_layout, 8);
        sViewsWithIds.put(com.realme.backuprestore.R.id.btn_backup, 9);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    @Nullable
    public final com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding mboundView2;

    public RestoreLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // This count must equal the 10 given to IncludedLayouts, or slots 8 and 9 would not exist.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public RestoreLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must match the slot assigned in the static block. For example, btnBackup is
        // slot 9 and loadingLayout is slot 1.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (com.coui.appcompat.button.COUIButton) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (com.oplus.foundation.activity.view.DividerView) bindings[6]
            , (android.view.View) bindings[1]
            , (com.oplus.foundation.activity.view.TransferRecyclerView) bindings[7]
            , (com.coui.appcompat.grid.COUIPercentWidthConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The plain tag served only to locate the root while mapping.
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[2];
        // The child field is named after slot 2. Without registering it, the app bar's bindings
        // would never execute.
        setContainedBinding(this.mboundView2);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough, since there are no variables. Any nonzero value marks work as
                // pending.
                mDirtyFlags = 0x1L;
        }
        // Invalidated after the lock is released, so the two monitors are never nested.
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the app bar also counts as pending for this binding.
        if (mboundView2.hasPendingBindings()) {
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
        // The included app bar gets the same lifecycle owner as the screen.
        mboundView2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never requests a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flags before running the child keeps a concurrent invalidate from being
            // lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView2);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

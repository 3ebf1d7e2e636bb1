/*
 * Builds the capture screen binding from an inflated view tree. A static table maps view ids and
 * one included app bar layout to slots in an eight-entry array, and the constructor fills the base
 * fields from that array. The binding keeps no variables and watches no fields, so a rebind only
 * clears a dirty flag and runs the included app bar binding. That included binding's invalidation,
 * pending state and lifecycle owner follow this one's.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class ActivityCaptureBindingImpl extends ActivityCaptureBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The slot count 8 matches the count passed to mapBindings: slot 0 is the root, slot 1 the
        // app bar include declared under it, and slots 2 to 7 the views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {1},
            new int[] {com.realme.backuprestore.R.layout.appbar_with_divider_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.realme.backuprestore.R.id.preview_view, 2);
        sViewsWithIds.put(com.realme.backuprestore.R.id.scan_tips, 3);
        sViewsWithIds.put(com.realme.backuprestore.R.id.viewfinder_view, 4);
        sViewsWithIds.put(com.realme.backuprestore.R.id.scan_sub_tips, 5);
        sViewsWithIds.put(com.realme.backuprestore.R.id.manual_scan_tips_cannot_scan, 6);
        sViewsWithIds.put(com.realme.backuprestore.R.id.manual_scan_tips, 7);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    @Nullable
    public final com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding mboundView1;

    public ActivityCaptureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and returns the filled array; for example the view with id
        // preview_view lands in slot 2 and reaches the base class as previewView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ActivityCaptureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.view.SurfaceView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (com.google.zxing.client.android.ViewfinderView) bindings[4]
            );
        this.mboundView1 = (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[1];
        setContainedBinding(this.mboundView1);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The included binding is invalidated before requestRebind, so the one scheduled pass
        // finds both sides dirty.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work is reported if this binding's flag is nonzero or, failing that, if the
            // included app bar still has any.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView1.hasPendingBindings()) {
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
        mboundView1.setLifecycleOwner(lifecycleOwner);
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
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

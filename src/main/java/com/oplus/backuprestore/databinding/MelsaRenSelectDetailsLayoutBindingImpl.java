/*
 * Builds the details binding from a layout whose root at slot 0 contains one include, the large
 * head text group, mapped into slot 1 of a two-slot array; no views are looked up by id.
 * Construction registers this binding as the child's container, tags the root and marks everything
 * dirty. Dirty state is a long guarded by the instance lock. invalidateAll writes 2 and
 * invalidates the child, child changes OR in 1, executeBindings clears it and forwards to the
 * child, and pending status holds while this object or the child is dirty.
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

import com.realme.backuprestore.R;

public class MelsaRenSelectDetailsLayoutBindingImpl extends MelsaRenSelectDetailsLayoutBinding {

    @Nullable
    public static final IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewsWithIds;
    @NonNull
    public final RelativeLayout rootLayout;
    public long dirtyFlags = -1;

    static {
        // Two slots, matching mapBindings below: the root and the one include.
        includes = new IncludedLayouts(2);
        includes.setIncludes(0,
                new String[] {"large_head_text_group_layout"},
                new int[] {1}, 
                new int[] {R.layout.large_head_text_group_layout});
        // No views are looked up by id, so there is no lookup table.
        viewsWithIds = null;
    }

	public MelsaRenSelectDetailsLayoutBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, includes, viewsWithIds));
    }

    public MelsaRenSelectDetailsLayoutBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // One local field, the text group binding taken from slot 1.
        super(component, view, 1, (LargeHeadTextGroupLayoutBinding) bindings[1]);
        // Lets the text group route its rebind requests through this binding.
        setContainedBinding(largeHeadTextGroup);
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Cleared before the child runs, so a change reported during it sets a new bit rather
            // than being wiped.
            dirtyFlags = 0;
        }
        executeBindingsOn(largeHeadTextGroup);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Checked after this object's lock is released, so the lock isn't held during the child's
        // check.
        if (largeHeadTextGroup.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any earlier bits with 2; being non-zero keeps the binding pending.
            dirtyFlags = 2;
        }
        largeHeadTextGroup.invalidateAll();
        requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner down so the included binding observes on the same lifecycle.
        largeHeadTextGroup.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the text group; other ids return false.
        switch (localFieldId) {
            case 0 :
                return onLargeHeadTextGroupChanged((LargeHeadTextGroupLayoutBinding) object, fieldId);
        }
        return false;
    }

    public final boolean onLargeHeadTextGroupChanged(LargeHeadTextGroupLayoutBinding largeHeadTextGroupLayoutBinding, int fieldId) {
        // Field id 0 ORs in bit 0x1 and reports the change handled; for example, flags 2 become 3.
        // Any other id is ignored.
        switch (fieldId) {
            case 0 : 
                synchronized (this) {
                    this.dirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override 
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // no binding vars
        return true;
    }
}

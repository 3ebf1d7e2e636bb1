/*
 * Composes the selection screen from three included layouts under the root: the select-all
 * binding, the select-details binding and an app bar, mapped to slots 1, 2 and 3 of a four-slot
 * array. The constructor registers each as a contained binding, keeps the root and app bar
 * locally, tags the root and marks everything dirty. executeBindings, hasPendingBindings and
 * invalidateAll first work on this object's dirty long under the instance lock, then visit
 * select-all, select-details and the app bar in that order. setLifecycleOwner passes the owner
 * down in the same order.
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

import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;
import com.realme.backuprestore.R;

public class MelsaRenSelectLayoutBindingImpl extends MelsaRenSelectLayoutBinding {

    @Nullable
    public static final IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewsWithIds;
    @NonNull
    public final RelativeLayout rootLayout;
    @Nullable
    public final AppbarWithDividerLayoutBinding appbarLayout;
    public long dirtyFlags = -1;

    static {
        // Four slots: the root at 0, whose three includes are listed by layout name and placed at
        // 1, 2 and 3 in the order given. The three arrays must stay the same length and in step.
        includes = new IncludedLayouts(4);
        includes.setIncludes(
            0,
            new String[] {"phone_clone_select_all_layout", "phone_clone_select_details_layout", "appbar_with_divider_layout"},
            new int[] {1, 2, 3},
            new int[] {R.layout.phone_clone_select_all_layout, R.layout.phone_clone_select_details_layout, R.layout.appbar_with_divider_layout}
        );
        // Only includes are bound, so there is no id table.
        viewsWithIds = null;
    }

	public MelsaRenSelectLayoutBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, includes, viewsWithIds));
    }

    public MelsaRenSelectLayoutBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // Two local fields. The app bar is not passed to the superclass, which has no field for
        // it, and is assigned below instead.
        super(component, view, 2,
            (MelsaRenSelectAllLayoutBinding) bindings[1],
            (MelsaRenSelectDetailsLayoutBinding) bindings[2]);
        // Each child gets this binding as its container, so child rebind requests are routed here.
        setContainedBinding(selectAll);
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        // Slot 3 holds the app bar include's binding.
        appbarLayout = (AppbarWithDividerLayoutBinding) bindings[3];
        setContainedBinding(appbarLayout);
        setContainedBinding(selectDetails);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Cleared before the children run, so a child change raised during its own binding
            // sets a new bit.
            dirtyFlags = 0;
        }
        executeBindingsOn(selectAll);
        executeBindingsOn(selectDetails);
        executeBindingsOn(appbarLayout);
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock, returning at the first child still dirty, in the order
        // select-all, details, app bar.
        if (selectAll.hasPendingBindings()) {
            return true;
        }
        if (selectDetails.hasPendingBindings()) {
            return true;
        }
        if (appbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Writes 4 over any earlier bits. Bits 0x1 and 0x2 belong to the child callbacks, so 4
            // stands apart from both.
            this.dirtyFlags = 4;
        }
        selectAll.invalidateAll();
        selectDetails.invalidateAll();
        appbarLayout.invalidateAll();
        requestRebind();
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 maps to select-details and 1 to select-all; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onSelectDetailsChanged((MelsaRenSelectDetailsLayoutBinding) object, fieldId);
            case 1 :
                return onSelectAllChanged((MelsaRenSelectAllLayoutBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 ORs in 0x1; for example, flags 4 become 5. Other field ids return false.
     */
    public final boolean onSelectDetailsChanged(MelsaRenSelectDetailsLayoutBinding object, int fieldId) {
        switch (fieldId) {
        case 0 : 
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field id 0 ORs in 0x2; for example, flags 5 become 7. Other field ids return false.
     */
    public final boolean onSelectAllChanged(MelsaRenSelectAllLayoutBinding object, int fieldId) {
        switch (fieldId) {
        case 0 : 
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override 
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to each child so all parts observe on one lifecycle.
        selectAll.setLifecycleOwner(lifecycleOwner);
        selectDetails.setLifecycleOwner(lifecycleOwner);
        appbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any variable without storing it and reports it handled.
        return true;
    }
}

/*
 * Binds a main-fragment layout whose root holds an included app bar plus six views looked up by
 * id, and wires them into the superclass fields. Construction maps the view tree into an
 * eight-slot array, hands the slots to the superclass and marks everything dirty so a first rebind
 * runs. Binding state is one long of dirty bits guarded by the instance lock. invalidateAll and
 * app bar changes set bits, executeBindings clears them and forwards to the app bar, and
 * hasPendingBindings reports true while either this object or the app bar is dirty.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.coui.appcompat.grid.COUIPercentWidthFrameLayout;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;
import com.realme.backuprestore.R;

public class MelsaRenMainFragmentBindingImpl extends MelsaRenMainFragmentBinding {

    /**
     * Eight slots, matching the count passed to mapBindings: the root at slot 0 contains one
     * include, appbar_with_divider_layout, whose binding lands in slot 1.
     */
    @Nullable
    public static final IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewsWithIds;
    /**
     * Starts at -1 so every bit is set and hasPendingBindings is true before the first
     * executeBindings. invalidateAll sets 0x2 and app bar changes set 0x1, but executeBindings
     * only ever clears the whole value.
     */
    public long lastDataBindingDirtyFlags = -1;

    static {
        includes = new IncludedLayouts(8);
        includes.setIncludes(
                0,
                new String[] {"appbar_with_divider_layout"},
                new int[] {1},
                new int[] {R.layout.appbar_with_divider_layout}
                );
        // Maps view ids to slots 2 to 7, after the root and the include. The constructor reads
        // each slot back by the same index, so the two must change together.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.tv_layout, 2);
        viewsWithIds.put(R.id.tv_main_tips, 3);
        viewsWithIds.put(R.id.tv_select_old_phone_shadow, 4);
        viewsWithIds.put(R.id.tv_sub_tips, 5);
        viewsWithIds.put(R.id.main_page_anim_layout, 6);
        viewsWithIds.put(R.id.select_phone_type_layout, 7);
    }

	public MelsaRenMainFragmentBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull final View view) {
        // Walks the inflated tree once, placing the root, the included app bar binding and each
        // id-listed view into its slot, then delegates to the array constructor.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 8, includes, viewsWithIds));
    }

    public MelsaRenMainFragmentBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        // One local field, the app bar. The casts must match the view types at slots 0 to 7; for
        // example, slot 6 is a FrameLayout and slot 7 the percent-width frame layout.
        super(dataBindingComponent, view, 1,
            (AppbarWithDividerLayoutBinding) bindings[1],
            (FrameLayout) bindings[6],
            (RelativeLayout) bindings[0],
            (COUIPercentWidthFrameLayout) bindings[7],
            (RelativeLayout) bindings[2],
            (TextView) bindings[3],
            (TextView) bindings[4],
            (TextView) bindings[5]);
        // Makes this binding the container of the app bar binding, so the app bar's rebind
        // requests go through this binding.
        setContainedBinding(this.appbarLayout);
        // Clears the layout tag on the root now that mapBindings has consumed it.
        this.rootLayout.setTag(null);
        // Stores this binding as the root view's tag so it can be retrieved from the view later.
        setRootTag(view);
        // Marks all state dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Clears the flags before running the child, so a change raised while the app bar binds
        // sets a fresh bit instead of being wiped.
        synchronized (this) {
            lastDataBindingDirtyFlags = 0;
        }
        // Only the included app bar has work; this layout binds no expressions itself.
        ViewDataBinding.executeBindingsOn(this.appbarLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (lastDataBindingDirtyFlags != 0) {
                return true;
            }
        }
        // Checked after releasing this object's lock, so that lock isn't held while the child
        // checks its own state.
        if (this.appbarLayout.hasPendingBindings()) {
            return true;
        } 
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs: any earlier bits are replaced by 0x2, which is still
            // non-zero and so still counts as pending.
            lastDataBindingDirtyFlags = 0x2L;
        }
        // Invalidates the child first so its own flags are dirty when the scheduled rebind reaches
        // it.
        this.appbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        appbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the app bar; any other id is ignored and returns false.
        switch (localFieldId) {
        	case 0:
                return onAppbarChanged((AppbarWithDividerLayoutBinding) object, fieldId);
        }
        return false;
    }

    // Marks the bindings dirty when the included app bar reports a change
    public final boolean onAppbarChanged(AppbarWithDividerLayoutBinding appbarLayoutBinding, int fieldId) {
        // Only field id 0 marks this binding dirty and returns true. For example, flags 0x2 become
        // 0x3. Other field ids return false and change nothing.
        switch (fieldId) {
            case 0 :
                synchronized (this) {
                    lastDataBindingDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    /**
     * Accepts any variable id and value without storing anything, and reports it handled.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // no binding vars
        return true;
    }
}

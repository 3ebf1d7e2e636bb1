/*
 * Builds the item detail binding with no included layouts: eight views found by id plus the root
 * fill a nine-slot array, which the constructor hands to the base fields. With no variables,
 * watched fields or includes, rebinding is only a dirty flag that invalidateAll sets,
 * hasPendingBindings reads and executeBindings clears.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ActivityItemDetailLayoutBindingImpl extends ActivityItemDetailLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // With no include table, mapBindings uses only the id table below.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids come from two resource classes and each maps to its own slot, e.g. recycler_view to
        // slot 1, which the constructor casts to the list type.
        sViewsWithIds.put(com.oplus.sauaar.R.id.recycler_view, 1);
        sViewsWithIds.put(com.realme.backuprestore.R.id.appBarLayout, 2);
        sViewsWithIds.put(com.oplus.sauaar.R.id.toolbar, 3);
        sViewsWithIds.put(com.realme.backuprestore.R.id.control_panel, 4);
        sViewsWithIds.put(com.realme.backuprestore.R.id.group_text, 5);
        sViewsWithIds.put(com.oplus.sauaar.R.id.divider_line, 6);
        sViewsWithIds.put(com.realme.backuprestore.R.id.bottom_divider, 7);
        sViewsWithIds.put(com.realme.backuprestore.R.id.assert_button, 8);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    public ActivityItemDetailLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root at 0 and the eight ids at 1 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ActivityItemDetailLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in base parameter order, so bindings[2], the app bar, goes first and
        // bindings[1], the list, goes seventh.
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (com.coui.appcompat.button.COUIButton) bindings[8]
            , (android.view.View) bindings[7]
            , (com.coui.appcompat.grid.COUIPercentWidthRelativeLayout) bindings[4]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (com.oplus.foundation.activity.view.TransferRecyclerView) bindings[1]
            , (com.coui.appcompat.toolbar.COUIToolbar) bindings[3]
            );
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
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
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
        // Clearing the flag is the whole pass; there are no expressions or included bindings to
        // update.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Builds the binding for a screen whose header holds a circular progress view, number and unit
 * text and titles, and whose footer holds tips, all in an eleven-slot array filled from view ids.
 * The constructor casts each slot into the base class, including the root layout at slot 0, then
 * marks the binding dirty. The binding keeps no variables, watches no fields and has no includes,
 * so rebinding only sets and clears a flag.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ActivityMelsaRenRestBindingImpl extends ActivityMelsaRenRestBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // With no includes, slot 0 is the root and the ids fill slots 1 to 10.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.realme.backuprestore.R.id.header, 1);
        sViewsWithIds.put(com.realme.backuprestore.R.id.circle_progress, 2);
        sViewsWithIds.put(com.realme.backuprestore.R.id.top_title, 3);
        sViewsWithIds.put(com.realme.backuprestore.R.id.head_progress_layout, 4);
        sViewsWithIds.put(com.realme.backuprestore.R.id.head_progress_num, 5);
        sViewsWithIds.put(com.realme.backuprestore.R.id.head_progress_unit, 6);
        sViewsWithIds.put(com.realme.backuprestore.R.id.head_main_title, 7);
        sViewsWithIds.put(com.realme.backuprestore.R.id.head_sub_title, 8);
        sViewsWithIds.put(com.realme.backuprestore.R.id.footer, 9);
        sViewsWithIds.put(com.realme.backuprestore.R.id.foot_tips, 10);
    }

    public ActivityMelsaRenRestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 11 has to cover the highest slot, 10, held by foot_tips.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ActivityMelsaRenRestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the base parameter order, not slot order: bindings[2] goes first and the
        // root, bindings[0], is passed tenth.
        super(bindingComponent, root, 0
            , (com.oplus.melsaren.widget.CircleProgressView) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            );
        // the root layout is held by the base binding
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Dirtying here schedules a first rebind through requestRebind.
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
        // Stores nothing and reports true for any id and value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing the flag is the whole pass; there is nothing to push into the views.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds a layout with no includes, whose root takes slot 0 and whose two title texts, found by id,
 * take slots 1 and 2 of a three-slot array. The array constructor passes both texts to the
 * superclass, keeps the root, tags it and marks the binding dirty. State is one lock-guarded long:
 * invalidateAll sets it to 1 and schedules a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is non-zero.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class PrepareFastTransmissionLayoutBindingImpl extends PrepareFastTransmissionLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    public static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.prepare_fast_transmission_main_title, 1);
        viewsWithIds.put(R.id.prepare_fast_transmission_sub_title, 2);
    }

    @NonNull
    public final RelativeLayout rootLayout;
    /**
     * Starts at -1 so the binding counts as pending until the first executeBindings.
     */
    public long dirtyFlags = -1;

	public PrepareFastTransmissionLayoutBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Three slots, the root plus the two mapped titles; this delegates to the array
        // constructor at the end of the class.
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, includes, viewsWithIds));
    }
    @Override 
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value marks the binding pending, since there is only one state to
            // track.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no binding variables
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // no binding variables
        return true;
    }

    public PrepareFastTransmissionLayoutBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // Zero local fields since nothing is observed; slot 1 is the main title and slot 2 the
        // subtitle.
        super(component, view, 0, 
            (android.widget.TextView) bindings[1],
            (android.widget.TextView) bindings[2]);
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(view);
        // Marks the binding dirty and schedules its first rebind.
        invalidateAll();
    }
}

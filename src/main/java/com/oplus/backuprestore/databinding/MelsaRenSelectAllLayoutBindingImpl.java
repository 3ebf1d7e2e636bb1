/*
 * Fills the select-all binding from a layout with no includes. Nine id-listed views are mapped
 * into slots 1 to 9 of a ten-slot array, the root takes slot 0, and each slot is cast and handed
 * to the superclass. Binding state is a single dirty-flag long guarded by the instance lock.
 * invalidateAll sets it and schedules a rebind, executeBindings clears it, and hasPendingBindings
 * reports whether it is non-zero. There is no expression work on rebind.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.grid.COUIPercentWidthConstraintLayout;
import com.oplus.foundation.activity.view.DividerView;
import com.oplus.foundation.activity.view.TransferRecyclerView;
import com.realme.backuprestore.R;

public class MelsaRenSelectAllLayoutBindingImpl extends MelsaRenSelectAllLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    @NonNull
    public final RelativeLayout rootLayout;
    /**
     * Starts at -1 so the binding reads as pending until the first executeBindings.
     */
    public long dirtyFlags = -1;
    
    static {
        viewsWithIds.put(R.id.tv_layout, 1);
        viewsWithIds.put(R.id.main_title, 2);
        viewsWithIds.put(R.id.main_title_tips, 3);
        viewsWithIds.put(R.id.divider_view, 4);
        // This id comes from another package's R class; only the slot index decides where the view
        // lands.
        viewsWithIds.put(com.oplus.sauaar.R.id.recycler_view, 5);
        viewsWithIds.put(R.id.bottom_divider, 6);
        viewsWithIds.put(R.id.start_button_layout, 7);
        viewsWithIds.put(R.id.tv_unsupported_tip, 8);
        viewsWithIds.put(R.id.start_button, 9);
    }

	public MelsaRenSelectAllLayoutBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Ten slots: the root plus the nine mapped ids.
        this(component, view, ViewDataBinding.mapBindings(component, view, 10, includes, viewsWithIds));
    }

    public MelsaRenSelectAllLayoutBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // Zero local fields, since nothing is observed. Argument order follows the superclass
        // constructor, not the slot order; for example, bindings[6] becomes the bottom divider and
        // bindings[9] the start button.
        super(component, view, 0,
            (View) bindings[6],
            (DividerView) bindings[4],
            (TextView) bindings[2],
            (TextView) bindings[3],
            (TransferRecyclerView) bindings[5],
            (COUIButton) bindings[9],
            (RelativeLayout) bindings[7],
            (COUIPercentWidthConstraintLayout) bindings[1],
            (TextView) bindings[8]);
        // The root is kept in this class rather than in the superclass.
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

        @Override 
    public void executeBindings() {
        synchronized (this) {
            // Only resets the flag; there are no expressions to evaluate.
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
            // Any non-zero value marks the binding pending, and 1 is enough because there is only
            // one state to track.
            dirtyFlags = 1;
        }
        requestRebind();
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no binding vars
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // no binding vars
        return true;
    }
}

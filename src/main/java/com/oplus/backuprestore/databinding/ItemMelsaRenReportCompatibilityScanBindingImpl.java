/*
 * Builds the compatibility-scan row binding from an inflated root. The static ID table tells
 * mapBindings where each view goes in a six-slot array, and the constructor hands those slots to
 * the parent's fields. The layout has no bound variables, so the dirty-flag cycle only ever holds
 * one bit. invalidateAll sets it and schedules a rebind, executeBindings clears it without
 * touching any view, and hasPendingBindings reports whether that clear is still to come.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ItemMelsaRenReportCompatibilityScanBindingImpl extends ItemMelsaRenReportCompatibilityScanBinding {

        @Nullable
        public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
        @Nullable
        public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
        static {
            // Each ID maps to its slot in the bindings array. Slot 0 is left for the root, which
            // is why the array built below has six entries for five IDs.
            sViewsWithIds.put(R.id.compatibility_scan_panel, 1);
            sViewsWithIds.put(R.id.compatibility_scan_icon, 2);
            sViewsWithIds.put(R.id.compatibility_scan_title, 3);
            sViewsWithIds.put(R.id.compatibility_scan_tips, 4);
            sViewsWithIds.put(R.id.compatibility_scan_button, 5);
        }
        // views
        @NonNull
        public final com.coui.appcompat.grid.COUIPercentWidthRelativeLayout rootLayout;

        public ItemMelsaRenReportCompatibilityScanBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
            this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
        }
        public ItemMelsaRenReportCompatibilityScanBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // The slot order here must match the parent constructor's parameter order, not the
            // index order: slot 5, the button ID, goes first, and slot 3, the title ID, goes last.
            super(bindingComponent, root, 0
                , (com.coui.appcompat.button.COUIButton) bindings[5]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
                );
            // rootLayout is not a parent field, so this class takes it from slot 0 itself and
            // casts it to the percent-width layout; a root of any other type makes the cast throw
            // here.
            this.rootLayout = (com.coui.appcompat.grid.COUIPercentWidthRelativeLayout) bindings[0];
            this.rootLayout.setTag(null);
            // Ties the root view to this binding so the binding can be found from that view;
            // invalidateAll then queues the first pass.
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
            // Accepts every id as set and stores nothing, so no call here changes what the row
            // shows.
            boolean variableSet = true;
            return variableSet;
        }

        @Override
        public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            return false;
        }

        /**
         * Only clears the flag under the lock; there is no variable to copy into the views.
         */
        @Override
        public void executeBindings() {
            synchronized(this) {
                mDirtyFlags = 0;
            }
        }
        // dirty flag
        public  long mDirtyFlags = 0xffffffffffffffffL;
        /* flag mapping
            flag 0 (0x1L): null
        flag mapping end*/
}

/*
 * Maps the group-title row. The ID table puts the title text view in slot 1 of a two-slot array,
 * and slot 0 holds the percent-width root layout, which this class keeps as its own rootLayout
 * field. Binding carries no data, so invalidateAll, hasPendingBindings and executeBindings only
 * set, test and clear a single dirty bit.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ItemMelsaRenReportGroupTitleBindingImpl extends ItemMelsaRenReportGroupTitleBinding {

        @Nullable
        public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
        @Nullable
        public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
        static {
            sViewsWithIds.put(R.id.report_group_title, 1);
        }
        // views
        @NonNull
        public final com.coui.appcompat.grid.COUIPercentWidthLinearLayout rootLayout;

        public ItemMelsaRenReportGroupTitleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
            // The count of 2 covers slot 0 for the root and slot 1 for the single ID entry above.
            this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
        }
        public ItemMelsaRenReportGroupTitleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
            super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[1]
                );
            // Slot 0 is cast to the percent-width layout, so the root view must be of that type or
            // construction fails with a ClassCastException.
            this.rootLayout = (com.coui.appcompat.grid.COUIPercentWidthLinearLayout) bindings[0];
            this.rootLayout.setTag(null);
            setRootTag(root);
            invalidateAll();
        }

        @Override
        public void invalidateAll() {
            // Sets the flag under this object's lock, the same lock executeBindings takes to clear
            // it, then asks for a rebind outside the lock.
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

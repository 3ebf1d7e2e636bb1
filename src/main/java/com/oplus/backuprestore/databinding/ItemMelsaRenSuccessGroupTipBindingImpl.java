/*
 * Builds the success-group tip row binding. The ID table sends the tip text view to slot 1,
 * mapBindings places the percent-width root layout in slot 0, and the constructor stores each
 * where it belongs. There are no variables, so the only state is one dirty bit that invalidateAll
 * sets and executeBindings clears; no view content is written here.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ItemMelsaRenSuccessGroupTipBindingImpl extends ItemMelsaRenSuccessGroupTipBinding {

        @Nullable
        public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
        @Nullable
        public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
        static {
            // Slot 1 is read as compatibilityTips below, so this ID and that index must stay
            // paired.
            sViewsWithIds.put(R.id.compatibility_tips, 1);
        }
        // views
        @NonNull
        public final com.coui.appcompat.grid.COUIPercentWidthLinearLayout rootLayout;

        public ItemMelsaRenSuccessGroupTipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
            // Two entries: the root plus the one ID, matching the highest index used in the table.
            this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
        }
        public ItemMelsaRenSuccessGroupTipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
            super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[1]
                );
            this.rootLayout = (com.coui.appcompat.grid.COUIPercentWidthLinearLayout) bindings[0];
            this.rootLayout.setTag(null);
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

        /**
         * Reads the flag under the lock. It is true from construction, first all ones and then 0x1
         * after invalidateAll, until the first executeBindings clears it.
         */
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

        /**
         * Returns false for every local field; the constructor passes a local field count of zero,
         * so none is observed.
         */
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

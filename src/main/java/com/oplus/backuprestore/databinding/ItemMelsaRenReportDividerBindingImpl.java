/*
 * Binds a layout whose only mapped view is the root itself. With no ID table and a one-slot array,
 * mapBindings puts the root into slot 0, and the constructor passes it on as the divider field. No
 * variables exist, so invalidateAll sets the dirty flag and executeBindings clears it without
 * updating any view.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemMelsaRenReportDividerBindingImpl extends ItemMelsaRenReportDividerBinding {

        @Nullable
        public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
        @Nullable
        public static final android.util.SparseIntArray sViewsWithIds = null;

        public ItemMelsaRenReportDividerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
            this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
        }
        public ItemMelsaRenReportDividerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // Because slot 0 is the root, divider and the view returned by getRoot are the same
            // object, which is why the tag is cleared on divider rather than on a separate root
            // field.
            super(bindingComponent, root, 0
                , (android.view.View) bindings[0]
                );
            this.divider.setTag(null);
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
            // Returns true for any id without storing anything.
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

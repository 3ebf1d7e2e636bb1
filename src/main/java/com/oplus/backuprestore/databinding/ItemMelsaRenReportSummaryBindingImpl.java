/*
 * Wires the summary row. mapBindings fills a four-slot array with the root in slot 0 and the time,
 * result-subtitle and hint text views in slots 1 to 3 by ID. The constructor hands all four to the
 * parent in its parameter order. With no bound variables, the dirty flag only tracks whether the
 * first empty pass has run.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ItemMelsaRenReportSummaryBindingImpl extends ItemMelsaRenReportSummaryBinding {

        @Nullable
        public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
        @Nullable
        public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
        static {
            sViewsWithIds.put(R.id.report_time_text, 1);
            sViewsWithIds.put(R.id.report_result_subtitle, 2);
            sViewsWithIds.put(R.id.report_third_backup_hint, 3);
        }

        public ItemMelsaRenReportSummaryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
            this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
        }
        public ItemMelsaRenReportSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // Parameter order differs from slot order: resultSubtitle comes from slot 2 and
            // timeText from slot 1, matching the IDs registered above. All three are TextViews, so
            // a swapped index would not fail the cast but would point a field at the wrong view.
            super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (com.coui.appcompat.grid.COUIPercentWidthLinearLayout) bindings[0]
                , (android.widget.TextView) bindings[1]
                );
            // The parent constructor has already set rootLayout from slot 0, so it is available
            // here to have its tag cleared.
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

        /**
         * There is nothing to push to the views. Clearing the flag is what makes
         * hasPendingBindings return false afterwards.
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

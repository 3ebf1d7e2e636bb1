/*
 * Builds the question screen binding in three slots: root at 0, an included app bar at 1 and the
 * question list at 2. The constructor reads those slots into the base field and its own fields,
 * then marks everything dirty. A rebind clears the flag and forwards to the included binding,
 * whose invalidation, pending state and lifecycle owner follow this one's.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class ActivityCommonQustionBindingImpl extends ActivityCommonQustionBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Size 3 must equal the count given to mapBindings; the include is declared under slot 0
        // and its binding fills slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {1},
            new int[] {com.realme.backuprestore.R.layout.appbar_with_divider_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.realme.backuprestore.R.id.question_list_view, 2);
    }
    // views
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @Nullable
    public final com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding mboundView1;

    public ActivityCommonQustionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public ActivityCommonQustionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count 0 matches onFieldChange below, which watches nothing and returns
        // false.
        super(bindingComponent, root, 0
            , (com.oplus.melsaren.activity.question.QuestionExpandableListView) bindings[2]
            );
        this.mboundView1 = (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[1];
        setContainedBinding(this.mboundView1);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Invalidating the include before requestRebind lets the single scheduled pass cover both
        // bindings.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView1.setLifecycleOwner(lifecycleOwner);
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
        // executeBindingsOn runs the included binding's pending work within this pass, since this
        // binding has no expressions of its own.
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

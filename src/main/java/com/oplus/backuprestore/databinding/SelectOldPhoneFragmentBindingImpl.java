/*
 * Binds a layout whose root RelativeLayout holds an included app-bar binding and three views found
 * by id, and keeps that child binding in step with this one. The static tables tell mapBindings
 * which of 5 slots each view fills. The constructor casts those slots into fields, registers the
 * app bar as a contained binding and asks for a first rebind. Dirty state lives in mDirtyFlags: a
 * whole-object change in the app bar sets a bit, and executeBindings clears all bits and runs the
 * app bar's bindings.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class SelectOldPhoneFragmentBindingImpl extends SelectOldPhoneFragmentBinding  {

    /**
     * Slot 0 is the root view; its one include, appbar_with_divider_layout, is placed in slot 1,
     * which is why the constructor reads the app bar from bindings[1].
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {1},
            new int[] { R.layout.appbar_with_divider_layout});
        // Views looked up by id take slots 2 to 4, and each constructor cast depends on these
        // exact indices.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_layout, 2);
        sViewsWithIds.put(R.id.tv_select_old_phone, 3);
        sViewsWithIds.put(R.id.select_card_layout, 4);
    }
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public SelectOldPhoneFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and returns a 5-slot array filled according to sIncludes and
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public SelectOldPhoneFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; the app bar is local field 0, the only
        // case onFieldChange handles.
        super(bindingComponent, root, 1
            , (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            , (com.coui.appcompat.grid.COUIPercentWidthRelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Registering the child as contained routes its change reports and rebind requests through
        // this binding.
        setContainedBinding(this.appbar);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Field initializers have already set mDirtyFlags to all ones; this call replaces that
        // with 0x2 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        appbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included app bar also counts, so the answer covers both bindings.
        if (appbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored here: any id and value are accepted, and true is returned for
        // every input.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        appbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAppbarBinding((com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) object, fieldId);
        }
        return false;
    }
    // field id 0 stands for "all properties changed"
    public final boolean onChangeAppbarBinding(com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding AppbarBinding, int fieldId) {
        // Only a whole-object change marks this binding dirty (bit 0x1); any other field id
        // returns false and asks for no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing before the work means a change reported while bindings run sets a new bit
            // instead of being wiped out afterwards.
            mDirtyFlags = 0;
        }
        executeBindingsOn(appbar);
    }

    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): appbar
        flag 1 (0x2L): null
    flag mapping end*/
}

/*
 * Binds the main fragment screen, which includes two child layouts: an app bar and the empty-state
 * layout. mapBindings fills a nine-slot array, using sIncludes to inflate the included layouts as
 * their own bindings and sViewsWithIds for plain views. The constructor then registers both
 * children as contained bindings. invalidateAll, hasPendingBindings, executeBindings and
 * setLifecycleOwner each forward to both children, so the screen and its includes are invalidated,
 * checked, rebound and given a lifecycle owner together. Dirty bits 0x1 and 0x2 track the two
 * children, and 0x4 tracks the whole screen.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class BackupRestoreMainFragmentBindingImpl extends BackupRestoreMainFragmentBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The 9 is the slot count. setIncludes(i, ...) says the view in slot i contains the named
        // include. So slot 0, the root, holds the app bar in slot 3, and slot 1, the content
        // layout, holds the empty layout in slot 2.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {3},
            new int[] {
                R.layout.appbar_with_divider_layout});
        sIncludes.setIncludes(1, 
            new String[] {"backup_restore_empty_layout"},
            new int[] {2},
            new int[] {
                R.layout.backup_restore_empty_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        // Plain views found by id take slots 4 to 8, after the root, the content layout and the
        // two includes.
        sViewsWithIds.put(R.id.prepare_restore_lv, 4);
        sViewsWithIds.put(R.id.btn_new_backup_layout, 5);
        sViewsWithIds.put(R.id.btn_new_backup, 6);
        sViewsWithIds.put(R.id.navi_delete_button, 7);
        sViewsWithIds.put(R.id.mask_layout, 8);
    }
    // views
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public BackupRestoreMainFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public BackupRestoreMainFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 sizes the local-field slots. onFieldChange treats slot 0 as the app bar and slot 1
        // as the empty layout.
        super(bindingComponent, root, 2
            , (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[3]
            , (com.coui.appcompat.button.COUIButton) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (com.oplus.backuprestore.databinding.BackupRestoreEmptyLayoutBinding) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[8]
            , (com.coui.appcompat.bottomnavigation.COUINavigationView) bindings[7]
            , (com.oplus.backuprestore.activity.view.BackupRecordListView) bindings[4]
            );
        // setContainedBinding makes this binding the container of each child, so child rebind
        // requests are routed through this parent.
        setContainedBinding(this.appbarWithDivider);
        setContainedBinding(this.emptyLayout);
        this.contentLayout.setTag(null);
        // The root coordinator has no id entry and is not a superclass field, so it is kept here.
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the whole-screen bit; the children are invalidated directly below rather
                // than through bits 0x1 and 0x2.
                mDirtyFlags = 0x4L;
        }
        emptyLayout.invalidateAll();
        appbarWithDivider.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included binding counts as pending for the screen.
        if (emptyLayout.hasPendingBindings()) {
            return true;
        }
        if (appbarWithDivider.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId selects which child changed; any other id is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onAppbarChanged((com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) object, fieldId);
            case 1 :
                return onEmptyLayoutChanged((com.oplus.backuprestore.databinding.BackupRestoreEmptyLayoutBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onAppbarChanged(com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding AppbarObj, int fieldId) {
        // Only field id 0 marks the app bar dirty; any other field change returns false and
        // schedules nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
            return false;
    }
    public final boolean onEmptyLayoutChanged(com.oplus.backuprestore.databinding.BackupRestoreEmptyLayoutBinding EmptyLayoutObj, int fieldId) {
        // Same rule as the app bar, but it sets bit 0x2 for the empty layout.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
            return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the children run, so a change that arrives during their
            // rebind sets fresh bits and is not lost.
            mDirtyFlags = 0;
        }
        // executeBindingsOn rebinds each child within this same pass.
        androidx.databinding.ViewDataBinding.executeBindingsOn(emptyLayout);
        androidx.databinding.ViewDataBinding.executeBindingsOn(appbarWithDivider);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): appbarWithDivider
        flag 1 (0x2L): emptyLayout
        flag 2 (0x4L): null
    flag mapping end*/
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the same owner to both children so all three bindings share one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        emptyLayout.setLifecycleOwner(lifecycleOwner);
        appbarWithDivider.setLifecycleOwner(lifecycleOwner);
    }
}

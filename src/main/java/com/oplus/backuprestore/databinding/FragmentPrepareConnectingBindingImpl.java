/*
 * Builds the connecting screen binding from a 13-slot view array filled by mapBindings, then hands
 * the typed slots to the parent constructor. Only the included app bar binding is observed, as
 * local field 0, and a change to it sets bit 0x1. invalidateAll sets bit 0x2 and also invalidates
 * the app bar. executeBindings clears the flags and runs the app bar's pending bindings.
 * hasPendingBindings reports true while either this binding or the app bar still has work.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class FragmentPrepareConnectingBindingImpl extends FragmentPrepareConnectingBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The size 13 must match the count passed to mapBindings; the root at slot 0 includes the
        // app bar into slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {1},
            new int[] { R.layout.appbar_with_divider_layout});
        // Slots 2 to 12 are filled with the views found under these ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.prepare_connecting_container_layout, 2);
        sViewsWithIds.put(R.id.bottom_button_layout, 3);
        sViewsWithIds.put(R.id.btn_connect, 4);
        sViewsWithIds.put(R.id.btn_exit_retry_layout, 5);
        sViewsWithIds.put(R.id.btn_exit_connect, 6);
        sViewsWithIds.put(R.id.btn_reconnect, 7);
        sViewsWithIds.put(R.id.connect_anim_parent_view, 8);
        sViewsWithIds.put(R.id.connect_anim_view, 9);
        sViewsWithIds.put(R.id.tv_layout, 10);
        sViewsWithIds.put(R.id.connecting_title, 11);
        sViewsWithIds.put(R.id.connecting_tips, 12);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout rootRelativeLayout;

    public FragmentPrepareConnectingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root once; the resulting array feeds the constructor
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public FragmentPrepareConnectingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes one observed local field, for the app bar. Slot 3 becomes connectFrame and slot 2
        // becomes containerLayout, so the argument order, not the id names, decides which field
        // gets which view.
        super(bindingComponent, root, 1
            , (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[1]
            , (com.coui.appcompat.grid.COUIPercentWidthFrameLayout) bindings[3]
            , (com.coui.appcompat.button.COUIButton) bindings[4]
            , (com.coui.appcompat.button.COUIButton) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.coui.appcompat.button.COUIButton) bindings[7]
            , (android.widget.FrameLayout) bindings[8]
            , (com.oplus.melsaren.animation.AlphaAnimationView) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.coui.appcompat.grid.COUIPercentWidthConstraintLayout) bindings[10]
            );
        // The app bar now forwards its rebind requests to this binding.
        this.setContainedBinding(this.appbarLayout);
        // Slot 0 is the root view; its mapping tag is cleared here, and the root is tagged with
        // this binding just after.
        this.rootRelativeLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootRelativeLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the whole-binding bit, kept apart from the app bar's bit 0x1.
                mDirtyFlags = 0x2L;
        }
        appbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This binding's own flags are checked first; the app bar is asked only when they are
            // 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (appbarLayout.hasPendingBindings()) {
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
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        appbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onAppbarWithDividerChange((com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onAppbarWithDividerChange(com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding AppbarWithDivider, int fieldId) {
        // Only field id 0 counts as a change: flags of 0 become 0x1 and true is returned, while
        // any other id returns false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Cleared before the child runs, so a change raised during the pass sets a bit again
            // for the next one.
            mDirtyFlags = 0;
        }
        executeBindingsOn(appbarLayout);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): appbarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}

/*
 * Binds the third fragment layout: the root at slot 0 contains an included app bar at slot 1, and
 * seven views found by id fill slots 2 to 8 of a nine-slot array. The array constructor casts each
 * slot to the type the superclass expects, makes this binding the app bar's container and marks
 * everything dirty so a first rebind runs. A lock-guarded dirty long records state: invalidateAll
 * writes 0x2 and invalidates the app bar, app bar changes OR in 0x1, and executeBindings clears it
 * and forwards to the app bar.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;
import com.realme.backuprestore.R;

public class MelsaRenThirdFragmentBindingImpl extends MelsaRenThirdFragmentBinding {

    /**
     * Nine slots, created at declaration and filled in the static block, with one include at slot
     * 1 under the root.
     */
    @Nullable
    public static final IncludedLayouts includes = new IncludedLayouts(9);
    @Nullable
    public static final SparseIntArray viewsWithIds;
    @NonNull
    public final RelativeLayout rootLayout;
    public long dirtyFlags = -1;

    static {
        includes.setIncludes(
            0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {1},
            new int[] { R.layout.appbar_with_divider_layout});
        // Id-to-slot table. For example, ll_opt_btns goes to slot 6, which the constructor reads
        // as the options container.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.tv_layout, 2);
        viewsWithIds.put(R.id.tv_main_tips, 3);
        viewsWithIds.put(R.id.tv_sub_tips, 4);
        viewsWithIds.put(R.id.main_page_anim_view, 5);
        viewsWithIds.put(R.id.ll_opt_btns, 6);
        viewsWithIds.put(R.id.btn_phone_clone_third, 7);
        viewsWithIds.put(R.id.third_fragment_container, 8);
    }

	public MelsaRenThirdFragmentBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // Walks the tree once into nine slots, then delegates to the array constructor.
        this(component, view, ViewDataBinding.mapBindings(component, view, 9, includes, viewsWithIds));
    }

    public MelsaRenThirdFragmentBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // Argument order follows the superclass, not the slots: slot 2 (tv_layout) becomes the
        // options layout and slot 7 the start button.
        super(component, view, 1,
            (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[1],
            (com.coui.appcompat.button.COUIButton) bindings[7],
            (android.widget.FrameLayout) bindings[6],
            (com.airbnb.lottie.LottieAnimationView) bindings[5],
            (android.widget.FrameLayout) bindings[8],
            (android.widget.RelativeLayout) bindings[2],
            (android.widget.TextView) bindings[3],
            (android.widget.TextView) bindings[4]);
        // Routes the app bar's rebind requests through this binding.
        setContainedBinding(this.appbarLayout);
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Cleared before the app bar runs, so a change it reports meanwhile sets a new bit.
            dirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(this.appbarLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Checked after releasing the lock, so it isn't held during the child's own check.
        if (this.appbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any earlier bits are replaced; the value only needs to be non-zero to count as
            // pending.
            dirtyFlags = 0x2L;
        }
        appbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner down so the app bar observes on the same lifecycle.
        appbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the app bar; other ids return false.
        switch(localFieldId) {
            case 0 :
                return onAppbarChanged((AppbarWithDividerLayoutBinding) object, fieldId);
        }
        return false;
    }

    public final boolean onAppbarChanged(AppbarWithDividerLayoutBinding appbarWithDividerLayoutBinding, int fieldId) {
        // Only field id 0 sets bit 0x1 and returns true; for example, flags 0x2 become 0x3. Other
        // ids change nothing.
        switch(fieldId) {
            case 0:
                synchronized (this){
                    dirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // no binding vars
        return true;
    }
}

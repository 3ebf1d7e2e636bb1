/*
 * Builds the view binding for a layout of three SoftCandyCard rows (old phone, new phone, third),
 * each with an image, a title and a subtitle. The static table gives each child view ID a slot in
 * the array that mapBindings fills. The constructor hands those slots, cast to their view types,
 * to the superclass. The layout binds no variables, so the dirty-flag methods only track whether a
 * first bind is still pending.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class ViewSoftCandyCardBindingImpl extends ViewSoftCandyCardBinding {

    @Nullable
    public static final  ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final  SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 12 are the child views and slot 0 is the root container, which is why
        // mapBindings below is asked for 13 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.id_ll_old_phone_card, 1);
        sViewsWithIds.put(R.id.iv_old_phone, 2);
        sViewsWithIds.put(R.id.tv_old_phone, 3);
        sViewsWithIds.put(R.id.tv_old_phone_sub, 4);
        sViewsWithIds.put(R.id.id_ll_new_phone_card, 5);
        sViewsWithIds.put(R.id.iv_new_phone, 6);
        sViewsWithIds.put(R.id.tv_new_phone, 7);
        sViewsWithIds.put(R.id.tv_new_phone_sub, 8);
        sViewsWithIds.put(R.id.id_ll_phone_card_third, 9);
        sViewsWithIds.put(R.id.iv_new_phone_third, 10);
        sViewsWithIds.put(R.id.tv_new_phone_third, 11);
        sViewsWithIds.put(R.id.tv_new_phone_sub_third, 12);
    }

    public ViewSoftCandyCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and puts each view whose ID is in sViewsWithIds into
        // the slot listed for it, producing the array the next constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public ViewSoftCandyCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index read here must equal the slot put in sViewsWithIds, for example bindings[5]
        // is id_ll_new_phone_card and bindings[0] is the root LinearLayout.
        super(bindingComponent, root, 0
            , (com.oplus.melsaren.widget.SoftCandyCard) bindings[5]
            , (com.oplus.melsaren.widget.SoftCandyCard) bindings[1]
            , (com.oplus.melsaren.widget.SoftCandyCard) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.llCardContainer.setTag(null);
        setRootTag(root);
        // Field initializers run before this body, so invalidateAll overwrites the initial
        // all-ones mDirtyFlags with 1 and schedules the first bind.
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
        // Stores nothing and reports success for every variable id.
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
            // With no variables or observed fields there is nothing to apply; clearing the flags
            // makes hasPendingBindings return false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

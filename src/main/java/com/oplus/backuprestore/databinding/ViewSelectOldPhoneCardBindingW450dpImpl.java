/*
 * Binds a card-layout variant whose root is a COUINestedScrollView. mapBindings fills eleven
 * slots, slot 0 with the root and slots 1 to 10 with the views listed by id, and the constructor
 * passes all of them to the base. Here the root becomes scrollView, while the default
 * implementation passes null for that field. The binding has no variables or observed fields, so
 * the dirty flag only records whether a bind is still pending.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ViewSelectOldPhoneCardBindingW450dpImpl extends ViewSelectOldPhoneCardBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Uses the same id-to-slot table as the other variants. For example, select_iphone goes to
        // slot 7, and slot 7 is passed as selectIphone.
        sViewsWithIds.put(R.id.select_anim_view, 1);
        sViewsWithIds.put(R.id.card_layout, 2);
        sViewsWithIds.put(R.id.select_oplus, 3);
        sViewsWithIds.put(R.id.select_oplus_tv, 4);
        sViewsWithIds.put(R.id.select_oplus_icon, 5);
        sViewsWithIds.put(R.id.select_android, 6);
        sViewsWithIds.put(R.id.select_iphone, 7);
        sViewsWithIds.put(R.id.select_cloud, 8);
        sViewsWithIds.put(R.id.select_cloud_text, 9);
        sViewsWithIds.put(R.id.select_cloud_icon, 10);
    }

    public ViewSelectOldPhoneCardBindingW450dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // Eleven slots: the root plus ten views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ViewSelectOldPhoneCardBindingW450dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is cast to COUINestedScrollView and becomes scrollView. If the inflated root were
        // another type, the cast would throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (com.coui.appcompat.scrollview.COUINestedScrollView) bindings[0]
            , (com.oplus.melsaren.widget.SoftCandyCard) bindings[6]
            , (com.airbnb.lottie.LottieAnimationView) bindings[1]
            , (com.oplus.melsaren.widget.SoftCandyCard) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (com.oplus.melsaren.widget.SoftCandyCard) bindings[7]
            , (com.oplus.melsaren.widget.SoftCandyCard) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the binding tag on the root through scrollView, since that field is the root.
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit marks the pending bind until executeBindings clears it.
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
        // Accepts any id and keeps no value; nothing here reads a variable.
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
}

/*
 * Binds a child row of an expandable answer list to an AnswerItem. setItem, or setVariable with id
 * 2, stores the item, sets dirty bit 0x1 and requests a rebind. executeBindings then reads the
 * item's title and writes it as the row's text and as its content description. Bit 0x2 stands for
 * a full refresh from invalidateAll. A null item binds a null title.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import faq.AnswerItem;

public class ExpandableListChildItemBindingImpl extends ExpandableListChildItemBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * There are no id entries: the card root and the title text are both located by layout tags,
     * filling the two slots.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    public ExpandableListChildItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public ExpandableListChildItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are observed, so only setItem or invalidateAll schedules a rebind.
        super(bindingComponent, root, 0
            , (com.oplus.foundation.activity.view.CardSelectedItemView) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        this.cardView.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Id 2 is the item; other ids return false and leave mItem unchanged.
        if (2 == variableId) {
            setItem((AnswerItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable AnswerItem Item) {
        // mItem is written before the flag, so the pending rebind reads this item.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and reset under the lock, so a setItem arriving during binding is
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemTitle = null;
        AnswerItem item = mItem;

        // Either bit triggers the update. For example, right after construction the flags are 0x2,
        // and 0x2 & 0x3 is nonzero, so the title is written even before any item is set.
        if ((dirtyFlags & 0x3L) != 0) {



                if (item != null) {
                    // read item.getTitle()
                    itemTitle = item.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The content description is set only when getBuildSdkInt reports 4 or higher; the
            // text is set in every case.
            if (getBuildSdkInt() >= 4) {
                this.titleText.setContentDescription(itemTitle);
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, itemTitle);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}

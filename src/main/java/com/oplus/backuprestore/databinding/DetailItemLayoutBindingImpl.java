/*
 * Binds one selectable detail row to an IItem. setItem, or setVariable with id 3, stores the item,
 * sets dirty bit 0x1 and requests a rebind. executeBindings then reads the item's size and display
 * title and formats the size with SizeFormatter. It pushes check state, icon, card background and
 * both texts to the views. Bit 0x2 marks a full refresh, so either bit updates every view.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.foundation.activity.adapter.bean.IItem;
import com.realme.backuprestore.R;

import app.log.SizeFormatter;

public class DetailItemLayoutBindingImpl extends DetailItemLayoutBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the group title has an id entry; the other bound views are located by layout tags
        // and take slots 1 to 5.
        sViewsWithIds.put(R.id.group_title_layout, 6);
    }

    public DetailItemLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public DetailItemLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are observed, so changes inside the item do not schedule a rebind; only
        // setItem or invalidateAll do.
        super(bindingComponent, root, 0
            , (com.coui.appcompat.checkbox.COUICheckBox) bindings[5]
            , (android.widget.RelativeLayout) bindings[6]
            , (com.coui.appcompat.imageview.COUIRoundImageView) bindings[2]
            , (com.oplus.foundation.activity.view.CardSelectedItemView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Each bound view's layout tag is cleared once the view is held in a field.
        this.checkBox.setTag(null);
        this.icon.setTag(null);
        this.cardView.setTag(null);
        this.rootLayout.setTag(null);
        this.sizeText.setTag(null);
        this.nameText.setTag(null);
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
        // Variable id 3 is the item; any other id returns false so the caller knows it was not
        // accepted.
        if (3 == variableId) {
            setItem((IItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable IItem Item) {
        // The item is stored before the flag is set, so the requested rebind reads the new value.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding see that the item property changed.
        notifyPropertyChanged(3);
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
            // Copying and clearing together under the lock means a setItem during the rebind
            // leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        IItem item = mItem;
        java.lang.String itemDisplayTitleRootGetContext = null;
        java.lang.String sizeFormatSizeDefaultRootGetContextItemGetSize = null;
        long itemSize = 0;

        // Mask 0x3 covers the item bit and the full-refresh bit. For example, after setItem on a
        // bound row the flags are 0x1, and 0x1 & 0x3 is nonzero, so all views update.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item, the size stays 0 and the title stays null; the formatter below
                // still runs on 0.
                if (item != null) {
                    // read item.size
                    itemSize = item.getSize();

                    // read item.getDisplayTitle(getRoot().getContext())
                    itemDisplayTitleRootGetContext = item.getDisplayTitle(getRoot().getContext());
                }

                // read SizeFormatter.formatSizeDefault(getRoot().getContext(), itemSize)
                sizeFormatSizeDefaultRootGetContextItemGetSize = SizeFormatter.formatSizeDefault(getRoot().getContext(), itemSize);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Check state, icon and card background take the item itself, so they also receive
            // null when no item is set.
            com.oplus.melsaren.utils.DataBindingExt.bindCheckState(this.checkBox, item);
            com.oplus.melsaren.utils.DataBindingExt.bindItemSrc(this.icon, item, 0);
            com.oplus.melsaren.utils.DataBindingExt.bindBackgroundState(this.cardView, item);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeText, sizeFormatSizeDefaultRootGetContextItemGetSize);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, itemDisplayTitleRootGetContext);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}

/*
 * Binds one report child row to an item. The constructor maps seven view slots and marks the
 * binding for a full rebind. setItem (directly, or through setVariable with id 3) stores the item,
 * raises a dirty bit and schedules executeBindings. That pass takes and clears the flags under the
 * instance lock, reads two strings from the item, then applies the icon and both texts. Views that
 * no expression touches are only exposed as fields.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class ItemChildMelsaRenReportBindingImpl extends ItemChildMelsaRenReportBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the three views with no binding tag need ids here. The tagged views fill slots 0 to
        // 3 (root layout, icon, summary, title), giving 7 slots in all.
        sViewsWithIds.put(R.id.report_item_background, 4);
        sViewsWithIds.put(R.id.report_text_layout, 5);
        sViewsWithIds.put(R.id.report_item_tips, 6);
    }

    public ItemChildMelsaRenReportBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ItemChildMelsaRenReportBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: R.id.report_item_background is mapped to 4, so bindings[4] becomes
        // itemBackground. Slot 1, the tagged icon, becomes itemIcon.
        super(bindingComponent, root, 0
            , (com.coui.appcompat.grid.COUIPercentWidthConstraintLayout) bindings[0]
            , (com.oplus.foundation.activity.view.CardSelectedItemView) bindings[4]
            , (com.coui.appcompat.imageview.COUIRoundImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[5]
            );
        // Clears the tags on the four views whose contents executeBindings sets. The id-only views
        // carry no such tag.
        this.itemLayout.setTag(null);
        this.itemIcon.setTag(null);
        this.itemTitle.setTag(null);
        this.itemSummary.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 asks for a full rebind and setItem adds 0x1. executeBindings tests both at
                // once with the mask 0x3.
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
        // 3 is the only id accepted, and it is the same id that setItem announces. Any other id
        // leaves the item alone and returns false.
        if (3 == variableId) {
            setItem((com.oplus.foundation.activity.adapter.bean.IItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.oplus.foundation.activity.adapter.bean.IItem Item) {
        // The flag is ORed, so a pending 0x2 full rebind survives when the item changes before the
        // next pass.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners hear of the change first; the rebind is then only scheduled, and the views
        // update on the next pass.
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
            // The flags are copied and cleared in one locked step. A setItem arriving during the
            // pass then sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            com.oplus.foundation.activity.adapter.bean.IItem item = mItem;
            java.lang.String subTitle = null;
            java.lang.String title = null;

        // Either bit triggers the read. With a null item both strings stay null and are still
        // applied below.
        if ((dirtyFlags & 0x3L) != 0) {
                // Both values are read using the root view's context. getDisplayTitle fills
                // subTitle and getDescription fills title.
                if (item != null) {
                    // read item.getDisplayTitle(getRoot().getContext())
                    subTitle = item.getDisplayTitle(getRoot().getContext());
                    // read item.getDescription(getRoot().getContext())
                    title = item.getDescription(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The icon helper receives the item even when it is null, plus a constant 0. title
            // then goes to itemTitle and subTitle to itemSummary.
            com.oplus.melsaren.utils.DataBindingExt.bindItemSrc(this.itemIcon, item, 0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, title);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemSummary, subTitle);
        }
    }
    // dirty flag: 0x1L item changed, 0x2L full rebind
    public long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds an expandable detail group row to an item. Nine view slots are mapped, and the binding
 * starts with the full-rebind flag. setItem (or setVariable with id 3) stores the item, raises a
 * dirty bit and schedules executeBindings. That pass takes the flags under the instance lock and
 * reads two strings and two ints from the item. It then updates the check box, background, status
 * text, rotate view and both text views. The lock covers only the flags; the item is read and the
 * views are updated outside it.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class ItemDetailGroupLayoutBindingImpl extends ItemDetailGroupLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the two views with no binding tag are mapped by id here. Slots 0 to 6 are filled
        // from binding tags, giving 9 slots.
        sViewsWithIds.put(R.id.group_title_layout, 7);
        sViewsWithIds.put(R.id.rotate_img_layout, 8);
    }

    public ItemDetailGroupLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ItemDetailGroupLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: slot 7 from R.id.group_title_layout becomes groupTitleLayout, and slot 8 from
        // R.id.rotate_img_layout becomes rotateImageLayout. Tagged slot 0 is the root content
        // layout.
        super(bindingComponent, root, 0
            , (com.coui.appcompat.checkbox.COUICheckBox) bindings[6]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.oplus.foundation.activity.view.CardSelectedItemView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (com.coui.appcompat.rotateview.COUIRotateView) bindings[5]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the mapping tags on the seven views that carry them. The two id-only views have
        // none.
        this.checkBox.setTag(null);
        this.contentLayout.setTag(null);
        this.selectedItemView.setTag(null);
        this.statusText.setTag(null);
        this.rotateView.setTag(null);
        this.detailText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 requests a full rebind. setItem ORs in 0x1, and executeBindings checks both
                // through the mask 0x3.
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
        // Accepts only id 3, which setItem also announces. Any other id returns false and leaves
        // the item unchanged.
        if (3 == variableId) {
            setItem((com.oplus.foundation.activity.adapter.bean.IDetailGroupItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.oplus.foundation.activity.adapter.bean.IDetailGroupItem Item) {
        // Stores the item before locking. ORing the bit keeps any pending full-rebind flag.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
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
            // The flags are copied and cleared in one locked step, so an item set during the pass
            // raises a new bit and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            com.oplus.foundation.activity.adapter.bean.IDetailGroupItem item = mItem;
            int itemGetCheckedCount = 0;
            java.lang.String title = null;
            int itemGetStateColor = 0;
            java.lang.String subTitle = null;

        // Either bit triggers the read. With a null item the strings stay null and both ints stay
        // 0.
        if ((dirtyFlags & 0x3L) != 0) {
                // All context-based reads use the root view's context. getDisplayTitle feeds
                // titleText, and getGroupTitle feeds detailText.
                if (item != null) {
                    // read item.getDisplayTitle(getRoot().getContext())
                    title = item.getDisplayTitle(getRoot().getContext());
                    // read item.getCheckedCount()
                    itemGetCheckedCount = item.getCheckedCount();
                    // read item.getStateColor(getRoot().getContext())
                    itemGetStateColor = item.getStateColor(getRoot().getContext());
                    // read item.getGroupTitle(getRoot().getContext())
                    subTitle = item.getGroupTitle(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The check box, background and rotate helpers receive the item itself, even when it
            // is null.
            com.oplus.melsaren.utils.DataBindingExt.bindCheckState(this.checkBox, item);
            com.oplus.melsaren.utils.DataBindingExt.bindBackgroundState(this.selectedItemView, item);
            // With a null item, setTextColor(0) gives fully transparent text. The checked count of
            // 0 is then passed to setVisibility, where 0 equals View.VISIBLE.
            this.statusText.setTextColor(itemGetStateColor);
            this.statusText.setVisibility(itemGetCheckedCount);
            com.oplus.melsaren.utils.DataBindingExt.bindRotateDetailState(this.rotateView, item);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, subTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
    }
    // dirty flag: 0x1L item changed, 0x2L full rebind
    public long mDirtyFlags = 0xffffffffffffffffL;
}

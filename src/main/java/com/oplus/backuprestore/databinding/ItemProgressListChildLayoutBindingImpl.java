/*
 * Binds a progress-list child row to an IItem. setItem, or setVariable with id 3, stores the item,
 * sets bit 0x1 and schedules a rebind, while invalidateAll sets bit 0x2 instead. executeBindings
 * copies and clears the flags under a lock. If either bit is set, it reads the description,
 * display title and state color from the item with the root's context. It then writes those into
 * the views together with the image, background and check state.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ItemProgressListChildLayoutBindingImpl extends ItemProgressListChildLayoutBinding {

        @Nullable
        public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
        @Nullable
        public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
        static {
            // These four views are located by ID in slots 6 to 9. The data-bearing views use slots
            // 1 to 5 and have their tags cleared below.
            sViewsWithIds.put(R.id.item_view, 6);
            sViewsWithIds.put(R.id.end_indicator, 7);
            sViewsWithIds.put(R.id.state_img, 8);
            sViewsWithIds.put(R.id.child_title_layout, 9);
        }
        // views
        @NonNull
        public final android.widget.RelativeLayout rootLayout;

        public ItemProgressListChildLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
            this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
        }
        public ItemProgressListChildLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // Arguments follow the parent's parameter order, not slot order: childTitleLayout is
            // slot 9, endIndicator 7, stateImage 2, selectedItemView 1, itemView 6, checkBox 3,
            // stateAnimation 8, titleText 5 and subtitleText 4.
            super(bindingComponent, root, 0
                , (android.widget.RelativeLayout) bindings[9]
                , (android.widget.FrameLayout) bindings[7]
                , (com.coui.appcompat.imageview.COUIRoundImageView) bindings[2]
                , (com.oplus.foundation.activity.view.CardSelectedItemView) bindings[1]
                , (android.widget.RelativeLayout) bindings[6]
                , (com.coui.appcompat.checkbox.COUICheckBox) bindings[3]
                , (com.airbnb.lottie.LottieAnimationView) bindings[8]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[4]
                );
            this.stateImage.setTag(null);
            this.selectedItemView.setTag(null);
            // rootLayout is not a parent field, so this class takes it from slot 0 itself and then
            // clears its tag like the five bound views.
            this.rootLayout = (android.widget.RelativeLayout) bindings[0];
            this.rootLayout.setTag(null);
            this.checkBox.setTag(null);
            this.titleText.setTag(null);
            this.subtitleText.setTag(null);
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
            // Only id 3 is accepted. A non-null object that is not an IItem makes the cast throw,
            // and other ids return false.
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
            // mItem is written before the flag and the notify, so the pass they schedule reads the
            // new item.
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
            // Copies and clears the flags under the lock, so a setItem arriving after this step
            // keeps its bit for the next pass.
            synchronized(this) {
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
            java.lang.String itemDisplayTitle = null;
            int itemStateColor = 0;
            java.lang.String itemDescription = null;
            android.content.Context itemViewContext = null;
            com.oplus.foundation.activity.adapter.bean.IItem item = mItem;

            // A binding that gets setItem before its first pass holds 0x2 from the constructor
            // ORed with 0x1, which is 0x3. The mask passes for that value and for either bit
            // alone.
            if ((dirtyFlags & 0x3L) != 0) {
                // With a null item the getters are skipped: both strings stay null and
                // itemStateColor stays 0, which as an ARGB color is fully transparent.
                if (item != null) {
                        // read itemDisplayTitle
                        itemDisplayTitle = item.getDisplayTitle(getRoot().getContext());
                        // read itemDescription
                        itemDescription = item.getDescription(getRoot().getContext());
                        // read itemViewContext
                        itemViewContext = getRoot().getContext();
                        // read item.getStateColor(itemViewContext)
                        itemStateColor = item.getStateColor(itemViewContext);
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                // The helpers get the item as it is, null included, and the 0 is passed to
                // bindItemSrc unchanged.
                com.oplus.melsaren.utils.DataBindingExt.bindItemSrc(this.stateImage, item, 0);
                com.oplus.melsaren.utils.DataBindingExt.bindBackgroundState(this.selectedItemView, item);
                com.oplus.melsaren.utils.DataBindingExt.bindCheckState(this.checkBox, item);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, itemDescription);
                // The color is set on every pass, so a null item leaves the title in color 0
                // rather than its earlier color.
                this.titleText.setTextColor(itemStateColor);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, itemDisplayTitle);
            }
        }
        // dirty flag
        public  long mDirtyFlags = 0xffffffffffffffffL;
        /* flag mapping
            flag 0 (0x1L): item
            flag 1 (0x2L): null
        flag mapping end*/
}

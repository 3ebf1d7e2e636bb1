/*
 * Binds a report group row to an IReportGroupItem. setItem, or setVariable with id 3, stores the
 * item, sets bit 0x1 and schedules a rebind. executeBindings then reads the group title, report
 * text and display title from the item with the root's context and pushes them into the views,
 * along with the icon and rotate state. Bit 0x2 is the full-refresh bit set by invalidateAll, so a
 * freshly built binding draws once even before any item is set. Both bits lead to the same full
 * update.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ItemParentMelsaRenReportBindingImpl extends ItemParentMelsaRenReportBinding {

        @Nullable
        public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
        @Nullable
        public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
        static {
            // Only slots 6 to 9 are listed by ID. Slots 1 to 5 hold the views that show item data,
            // and those get their tags cleared in the constructor.
            sViewsWithIds.put(R.id.report_item_background, 6);
            sViewsWithIds.put(R.id.group_title_layout, 7);
            sViewsWithIds.put(R.id.report_item_operation_view, 8);
            sViewsWithIds.put(R.id.report_item_update_button, 9);
        }
        // views
        @NonNull
        public final com.coui.appcompat.grid.COUIPercentWidthConstraintLayout rootLayout;

        public ItemParentMelsaRenReportBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
            this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
        }
        public ItemParentMelsaRenReportBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // Slots are passed in the parent's parameter order, not index order: the
            // COUIRotateView is slot 5, the round image slot 1, the button slot 9, and the three
            // text views slots 2 to 4.
            super(bindingComponent, root, 0
                , (com.coui.appcompat.rotateview.COUIRotateView) bindings[5]
                , (android.widget.RelativeLayout) bindings[7]
                , (com.oplus.foundation.activity.view.CardSelectedItemView) bindings[6]
                , (com.coui.appcompat.imageview.COUIRoundImageView) bindings[1]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (com.coui.appcompat.button.COUIButton) bindings[9]
                );
            // Clears the tags on the root and on the five views that receive item data; the views
            // in slots 6 to 9 keep theirs.
            this.rotateView.setTag(null);
            this.rootLayout = (com.coui.appcompat.grid.COUIPercentWidthConstraintLayout) bindings[0];
            this.rootLayout.setTag(null);
            this.reportItemIcon.setTag(null);
            this.reportItemTitle.setTag(null);
            this.reportItemSubtitle.setTag(null);
            this.reportItemSubMessage.setTag(null);
            setRootTag(root);
            invalidateAll();
        }

        @Override
        public void invalidateAll() {
            synchronized(this) {
                    // Assigning 0x2 replaces any pending 0x1, but executeBindings rereads mItem in
                    // full either way, so no item update is lost.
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
            // Id 3 is the only variable this layout takes. A non-null object that is not an
            // IReportGroupItem makes the cast throw, and any other id returns false with nothing
            // stored.
            if (3 == variableId) {
                setItem((com.oplus.foundation.activity.adapter.bean.IReportGroupItem) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
        }

        @Override
        public void setItem(@Nullable com.oplus.foundation.activity.adapter.bean.IReportGroupItem Item) {
            // The item is stored before bit 0x1 is set and property 3 is notified, so the pass
            // they schedule sees the new item. Setting the same item again still schedules a full
            // rebind.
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
                // Copies and clears the flags in one locked step. A setItem that lands after this
                // point sets a fresh bit and gets its own pass instead of being cleared unseen.
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
            java.lang.String itemDisplayTitle = null;
            java.lang.String itemReportText = null;
            com.oplus.foundation.activity.adapter.bean.IReportGroupItem item = mItem;
            java.lang.String itemGroupTitle = null;

            // Example: after only setItem the flags are 0x1, and 0x1 & 0x3 is 1; after only
            // invalidateAll they are 0x2, giving 2. Either way the views update. With a null item
            // the three strings stay null and the text views are given null.
            if ((dirtyFlags & 0x3L) != 0) {
                if (item != null) {
                        // read itemDisplayTitle
                        itemDisplayTitle = item.getDisplayTitle(getRoot().getContext());
                        // read itemReportText
                        itemReportText = item.getReportText(getRoot().getContext());
                        // read itemGroupTitle
                        itemGroupTitle = item.getGroupTitle(getRoot().getContext());
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                // The helpers get the item as it is, null included, and the 0 is passed to
                // bindItemSrc unchanged.
                com.oplus.melsaren.utils.DataBindingExt.bindRotateState(this.rotateView, item);
                com.oplus.melsaren.utils.DataBindingExt.bindItemSrc(this.reportItemIcon, item, 0);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reportItemTitle, itemGroupTitle);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reportItemSubtitle, itemReportText);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reportItemSubMessage, itemDisplayTitle);
            }
        }
        // dirty flag
        public  long mDirtyFlags = 0xffffffffffffffffL;
        /* flag mapping
            flag 0 (0x1L): item
            flag 1 (0x2L): null
        flag mapping end*/
}

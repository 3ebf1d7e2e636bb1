/*
 * Binds a layout whose root view holds six included item_complete_transfer_item layouts, and keeps
 * those six child bindings in step with this one. mapBindings fills 7 slots: slot 0 is the root,
 * stored as separator, and slots 1 to 6 are the first to sixth items. Each child is registered as
 * a contained binding and observed as a local field. A whole-object change in one child sets that
 * child's bit in mDirtyFlags. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each pass the call on to all six children in first-to-sixth order.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ViewDataProgressTipsBindingImpl extends ViewDataProgressTipsBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // One include entry for slot 0 lists six copies of the same item layout, placed in slots 1
        // to 6 in order.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, 
            new String[] {"item_complete_transfer_item", "item_complete_transfer_item", "item_complete_transfer_item", "item_complete_transfer_item", "item_complete_transfer_item", "item_complete_transfer_item"},
            new int[] {1, 2, 3, 4, 5, 6},
            new int[] { R.layout.item_complete_transfer_item,
                R.layout.item_complete_transfer_item,
                R.layout.item_complete_transfer_item,
                R.layout.item_complete_transfer_item,
                R.layout.item_complete_transfer_item,
                R.layout.item_complete_transfer_item});
        // No views are looked up by id; every needed view is either the root or an include.
        sViewsWithIds = null;
    }

    public ViewDataProgressTipsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ViewDataProgressTipsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six observed local fields, one per item. Their ids follow the superclass argument order:
        // 0 sixth, 1 third, 2 first, 3 second, 4 fifth, 5 fourth. The separator is not observed,
        // and the slot indices below map bindings[1] to firstItem through bindings[6] to
        // sixthItem.
        super(bindingComponent, root, 6
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[6]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[3]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[1]
            , (android.view.View) bindings[0]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[2]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[5]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[4]
            );
        // Each contained child sends its change reports here under its local field id and routes
        // its rebind requests through this binding.
        setContainedBinding(this.sixthItem);
        setContainedBinding(this.thirdItem);
        setContainedBinding(this.firstItem);
        // Clears the root's inflation tag so the view's tag is free for other use.
        this.separator.setTag(null);
        setContainedBinding(this.secondItem);
        setContainedBinding(this.fifthItem);
        setContainedBinding(this.fourthItem);
        setRootTag(root);
        // Overwrites the all-ones initial flags with 0x40 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is bit 6, the full-refresh bit with no variable behind it; bits 0 to 5
                // belong to the items.
                mDirtyFlags = 0x40L;
        }
        // Each child is invalidated as well, so a full refresh reaches every item.
        firstItem.invalidateAll();
        secondItem.invalidateAll();
        thirdItem.invalidateAll();
        fourthItem.invalidateAll();
        fifthItem.invalidateAll();
        sixthItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True if this binding or any item has work queued. The checks stop at the first child
        // that reports pending work, so later children are not asked.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (firstItem.hasPendingBindings()) {
            return true;
        }
        if (secondItem.hasPendingBindings()) {
            return true;
        }
        if (thirdItem.hasPendingBindings()) {
            return true;
        }
        if (fourthItem.hasPendingBindings()) {
            return true;
        }
        if (fifthItem.hasPendingBindings()) {
            return true;
        }
        if (sixthItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are held: any id and value are accepted, and the result is true for every
        // call.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Each item gets the same owner, so all six follow one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        firstItem.setLifecycleOwner(lifecycleOwner);
        secondItem.setLifecycleOwner(lifecycleOwner);
        thirdItem.setLifecycleOwner(lifecycleOwner);
        fourthItem.setLifecycleOwner(lifecycleOwner);
        fifthItem.setLifecycleOwner(lifecycleOwner);
        sixthItem.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId selects the item in superclass field order, not numeric order. An id
        // outside 0 to 5 returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeSixthItem((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 1 :
                return onChangeThirdItem((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 2 :
                return onChangeFirstItem((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 3 :
                return onChangeSecondItem((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 4 :
                return onChangeFifthItem((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 5 :
                return onChangeFourthItem((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
        }
        return false;
    }
    // field id 0 stands for "all properties changed"
    public final boolean onChangeSixthItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding SixthItem, int fieldId) {
        // A whole-object change in the sixth item sets bit 0x1; any other field id returns false
        // and no rebind is requested.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeThirdItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding ThirdItem, int fieldId) {
        // The third item owns bit 0x2. If it reports field 0 while the flags are 0, they become
        // 0x2 and hasPendingBindings returns true.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeFifthItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding FifthItem, int fieldId) {
        // The fifth item owns bit 0x10 (bit 4), matching local field 4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeFourthItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding FourthItem, int fieldId) {
        // The fourth item owns bit 0x20 (bit 5), matching local field 5.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeFirstItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding FirstItem, int fieldId) {
        // Example: firstItem reports field 0, onFieldChange receives localFieldId 2, and this
        // branch ORs in 0x4, so flags of 0x40 become 0x44.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSecondItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding SecondItem, int fieldId) {
        // The second item owns bit 0x8 (bit 3), matching local field 3.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the children run, so a change reported during the pass
            // leaves a fresh bit set.
            mDirtyFlags = 0;
        }
        // Nothing is bound directly here; the pass only runs each child's pending bindings, first
        // through sixth.
        executeBindingsOn(firstItem);
        executeBindingsOn(secondItem);
        executeBindingsOn(thirdItem);
        executeBindingsOn(fourthItem);
        executeBindingsOn(fifthItem);
        executeBindingsOn(sixthItem);
    }

    /**
     * Every bit is set at construction until invalidateAll narrows the flags to 0x40.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): SixthItem
        flag 1 (0x2L): ThirdItem
        flag 2 (0x4L): FirstItem
        flag 3 (0x8L): SecondItem
        flag 4 (0x10L): FifthItem
        flag 5 (0x20L): FourthItem
        flag 6 (0x40L): null
    flag mapping end*/
}

/*
 * Has the same structure as the other binding for this progress-tips layout: six included
 * item_complete_transfer_item bindings under a root view, which is stored as separator.
 * mapBindings fills 7 slots, with slot 0 as the root and slots 1 to 6 as the first to sixth items.
 * The constructor registers every item as contained and observed. A whole-object change in an item
 * sets that item's bit in mDirtyFlags. Invalidation, pending checks, lifecycle-owner updates and
 * binding execution are all passed on to the six children in first-to-sixth order.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ViewDataProgressTipsBindingSw680dpImpl extends ViewDataProgressTipsBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 includes the same item layout six times, filling slots 1 to 6 in order.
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
        // Null because every needed view is the root or an include; none is found by id.
        sViewsWithIds = null;
    }

    public ViewDataProgressTipsBindingSw680dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ViewDataProgressTipsBindingSw680dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 6 means one observed field per item, numbered in superclass
        // argument order: sixth 0, third 1, first 2, second 3, fifth 4, fourth 5. The slots are
        // read numerically: bindings[1] is firstItem and bindings[6] is sixthItem.
        super(bindingComponent, root, 6
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[6]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[3]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[1]
            , (android.view.View) bindings[0]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[2]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[5]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[4]
            );
        // Contained children report changes here and send rebind requests through this binding
        // rather than scheduling their own.
        setContainedBinding(this.sixthItem);
        setContainedBinding(this.thirdItem);
        setContainedBinding(this.firstItem);
        // The root's inflation tag is cleared, leaving the view's tag free.
        this.separator.setTag(null);
        setContainedBinding(this.secondItem);
        setContainedBinding(this.fifthItem);
        setContainedBinding(this.fourthItem);
        setRootTag(root);
        // The field initializer's all-ones value is replaced with 0x40 before the first pass is
        // scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 6 (0x40) stands for a full refresh; bits 0 to 5 track the items.
                mDirtyFlags = 0x40L;
        }
        // Invalidating every child makes a full refresh reach all six items, not just this
        // binding.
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
        // Returns true at the first source of pending work, checking the local flags first and
        // then the children from first to sixth.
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
        // Nothing is stored: the method accepts any variable id and returns true regardless.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is set here and on each item, so all seven bindings share it.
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
        // The dispatch goes by local field id in superclass order; an unknown id falls through to
        // false.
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
        // Bit 0x1 is set only when the sixth item reports a whole-object change.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeThirdItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding ThirdItem, int fieldId) {
        // Example: with the flags at 0, the third item reporting field 0 makes them 0x2, and the
        // next hasPendingBindings returns true.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeFifthItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding FifthItem, int fieldId) {
        // Bit 0x10 belongs to the fifth item, which is local field 4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeFourthItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding FourthItem, int fieldId) {
        // Bit 0x20 belongs to the fourth item, which is local field 5.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeFirstItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding FirstItem, int fieldId) {
        // firstItem arrives as localFieldId 2 and ORs in 0x4; starting from 0x40, the flags become
        // 0x44.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSecondItem(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding SecondItem, int fieldId) {
        // Bit 0x8 belongs to the second item; a single-property id leaves the flags untouched.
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
            // Clearing before the children run keeps a change reported mid-pass from being erased.
            mDirtyFlags = 0;
        }
        // No expressions are applied at this level; the pass consists only of running each item's
        // bindings in order.
        executeBindingsOn(firstItem);
        executeBindingsOn(secondItem);
        executeBindingsOn(thirdItem);
        executeBindingsOn(fourthItem);
        executeBindingsOn(fifthItem);
        executeBindingsOn(sixthItem);
    }

    /**
     * Begins fully set; the constructor's invalidateAll replaces this value with 0x40.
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

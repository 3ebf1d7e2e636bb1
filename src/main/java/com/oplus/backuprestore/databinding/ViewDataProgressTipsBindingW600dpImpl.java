/*
 * Binds a layout whose root and two LinearLayouts each host two included
 * item_complete_transfer_item layouts, which gives six child bindings and no variables of its own.
 * Construction maps the view tree into a nine-slot array, hands the slots to the base class, links
 * each child as a contained binding and then marks everything dirty. Dirty state lives in
 * mDirtyFlags and is guarded by the instance lock: the six onItem...Changed handlers set bits 0x1
 * to 0x20, and invalidateAll sets 0x40. The invalidate, pending-check, lifecycle and execute calls
 * are each forwarded to all six children in the same fixed order.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ViewDataProgressTipsBindingW600dpImpl extends ViewDataProgressTipsBinding  {

    /**
     * Tells mapBindings which slots of the binding array hold included layouts and which slot
     * hosts each one; the static block fills it before any constructor can read it.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots in all: slot 0 is the root, slots 1 and 2 are the LinearLayouts, and slots 3
        // to 8 are the six included items.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        // The root in slot 0 hosts the includes placed in slots 7 and 8. Both use the same item
        // layout, so only the slot number tells them apart.
        sIncludes.setIncludes(0, 
            new String[] {"item_complete_transfer_item", "item_complete_transfer_item"},
            new int[] {7, 8},
            new int[] {R.layout.item_complete_transfer_item,
                R.layout.item_complete_transfer_item});
        // The LinearLayout in slot 1 hosts the includes in slots 3 and 4.
        sIncludes.setIncludes(1, 
            new String[] {"item_complete_transfer_item", "item_complete_transfer_item"},
            new int[] {3, 4},
            new int[] {R.layout.item_complete_transfer_item,
                R.layout.item_complete_transfer_item});
        // The LinearLayout in slot 2 hosts slots 5 and 6, so the three calls together cover slots
        // 3 through 8 exactly once.
        sIncludes.setIncludes(2, 
            new String[] {"item_complete_transfer_item", "item_complete_transfer_item"},
            new int[] {5, 6},
            new int[] {R.layout.item_complete_transfer_item,
                R.layout.item_complete_transfer_item});
        // No view is looked up by plain id; every slot is filled either from a binding tag or from
        // an include.
        sViewsWithIds = null;
    }
    // views
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout mboundView1;
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout mboundView2;

    /**
     * Walks the view tree once through mapBindings, fills a nine-element array from sIncludes,
     * then delegates to the array constructor.
     */
    public ViewDataProgressTipsBindingW600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ViewDataProgressTipsBindingW600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 6 as the local field count, one for each case that onFieldChange handles. Each
        // cast throws ClassCastException if a slot holds a view of another type.
        super(bindingComponent, root, 6
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[8]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[6]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[3]
            , (android.view.View) bindings[0]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[4]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[7]
            , (com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) bindings[5]
            );
        // Each of the six children is linked to this binding as its container, so the same call
        // must appear for every child field.
        setContainedBinding(this.sixthItem);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        // Clears the tag that mapBindings used to find this view.
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        setContainedBinding(this.thirdItem);
        setContainedBinding(this.firstItem);
        this.separator.setTag(null);
        setContainedBinding(this.secondItem);
        setContainedBinding(this.fifthItem);
        setContainedBinding(this.fourthItem);
        // Stores this binding on the root view so that it can be looked up from the view later.
        setRootTag(root);
        // Leaves the new instance dirty, so hasPendingBindings reports true until the first
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x40, a bit that none of the six field handlers use, and replaces any
                // bits already set instead of adding to them. The children are invalidated
                // separately after the lock is released.
                mDirtyFlags = 0x40L;
        }
        firstItem.invalidateAll();
        secondItem.invalidateAll();
        fourthItem.invalidateAll();
        thirdItem.invalidateAll();
        fifthItem.invalidateAll();
        sixthItem.invalidateAll();
        // Schedules a rebind rather than running executeBindings at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks its own flags under the lock first, then asks each child in turn. For
            // example, own flags of 0 with only sixthItem pending still return true.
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
        if (fourthItem.hasPendingBindings()) {
            return true;
        }
        if (thirdItem.hasPendingBindings()) {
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
        // Accepts any id and keeps no value; nothing in executeBindings reads a variable.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Runs the base call first, then gives each child the same owner, in the order used by the
        // other forwarding methods.
        super.setLifecycleOwner(lifecycleOwner);
        firstItem.setLifecycleOwner(lifecycleOwner);
        secondItem.setLifecycleOwner(lifecycleOwner);
        fourthItem.setLifecycleOwner(lifecycleOwner);
        thirdItem.setLifecycleOwner(lifecycleOwner);
        fifthItem.setLifecycleOwner(lifecycleOwner);
        sixthItem.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 to 5 selects a handler. Any other id returns false and leaves the flags
        // untouched.
        switch (localFieldId) {
            case 0 :
                return onItemZeroChanged((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 1 :
                return onItemOneChanged((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 2 :
                return onItemTwoChanged((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 3 :
                return onItemThreeChanged((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 4 :
                return onItemFourChanged((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
            case 5 :
                return onItemFiveChanged((com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Sets bit 0x1 only when fieldId is 0 and returns false for every other fieldId. The next five
     * handlers follow the same pattern with 0x2, 0x4, 0x8, 0x10 and 0x20, so localFieldId n sets
     * bit 1 << n; for example, id 3 sets 0x8.
     */
    public final boolean onItemZeroChanged(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding ItemZero, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onItemOneChanged(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding ItemOne, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onItemTwoChanged(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding ItemTwo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onItemThreeChanged(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding ItemThree, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onItemFourChanged(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding ItemFour, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x20 is the highest bit a handler sets, which leaves 0x40 to invalidateAll alone.
     */
    public final boolean onItemFiveChanged(com.oplus.backuprestore.databinding.ItemCompleteTransferItemBinding ItemFive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the children run, so a change reported while they execute
            // sets fresh bits that stay pending.
            mDirtyFlags = 0;
        }
        // executeBindingsOn runs each child's pending bindings, in the same order as invalidateAll
        // and hasPendingBindings.
        androidx.databinding.ViewDataBinding.executeBindingsOn(firstItem);
        androidx.databinding.ViewDataBinding.executeBindingsOn(secondItem);
        androidx.databinding.ViewDataBinding.executeBindingsOn(fourthItem);
        androidx.databinding.ViewDataBinding.executeBindingsOn(thirdItem);
        androidx.databinding.ViewDataBinding.executeBindingsOn(fifthItem);
        androidx.databinding.ViewDataBinding.executeBindingsOn(sixthItem);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

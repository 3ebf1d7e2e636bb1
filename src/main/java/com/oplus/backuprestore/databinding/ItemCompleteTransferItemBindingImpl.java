/*
 * Binds a transfer-complete card layout that declares no variables. mapBindings fills eight slots
 * from the view tree: the root card plus seven views found by id. The constructor passes seven of
 * them to the parent and keeps the root card as a field. It then marks the binding dirty and
 * requests a rebind. Each pass only clears the dirty flags under the instance lock.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class ItemCompleteTransferItemBindingImpl extends ItemCompleteTransferItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Ids take slots 1 to 7. Slot 0 is the root card, found by its binding tag, so the array
        // needs 8 entries.
        sViewsWithIds.put(R.id.report_tips_panel, 1);
        sViewsWithIds.put(R.id.panel_item_icon, 2);
        sViewsWithIds.put(R.id.panel_item_desc, 3);
        sViewsWithIds.put(R.id.panel_item_title, 4);
        sViewsWithIds.put(R.id.panel_item_summary, 5);
        sViewsWithIds.put(R.id.phone_clone_questionnaire, 6);
        sViewsWithIds.put(R.id.right_arrow_icon, 7);
    }
    @NonNull
    public final com.oplus.melsaren.widget.SoftCandyCard rootCard;

    public ItemCompleteTransferItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus the seven ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ItemCompleteTransferItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[7]
            );
        this.rootCard = (com.oplus.melsaren.widget.SoftCandyCard) bindings[0];
        // Clears the root's mapping tag before setRootTag links this binding to the card.
        this.rootCard.setTag(null);
        setRootTag(root);
        // The binding starts dirty, so hasPendingBindings is true until the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the single flag this binding uses.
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
        // The layout has no variables, yet every id is reported as set and nothing is stored.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // No expressions to apply; clearing the flags is all the pass does.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}

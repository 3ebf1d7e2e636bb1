/*
 * Binds a hot-tips row layout that declares no variables. mapBindings fills five slots: the root
 * plus four views found by id. The constructor hands those four to the parent and keeps the root
 * layout as a field. It then marks the binding dirty and requests a rebind. Each pass only clears
 * the dirty flags under the instance lock.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class ItemHotTipsBindingImpl extends ItemHotTipsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Example: hot_tips_layout takes slot 1, and the constructor passes bindings[1] as the
        // container argument. Slot 0 is the root, found by its binding tag.
        sViewsWithIds.put(R.id.hot_tips_layout, 1);
        sViewsWithIds.put(R.id.hot_tip_icon, 2);
        sViewsWithIds.put(R.id.hot_tips, 3);
        sViewsWithIds.put(R.id.tips_ignore_button, 4);
    }
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public ItemHotTipsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root plus the four ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ItemHotTipsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's mapping tag before registering this binding on it through setRootTag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starting dirty makes the first scheduled pass run and clear the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; it is assigned, not ORed.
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
        // No variables are declared, yet any id is reported as set and none is stored.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing is bound to the views; clearing the flags marks the pass as done.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds the QR-code tips layout, which declares no variables. mapBindings fills a four-slot array
 * from the view tree, and the constructor hands the image, summary and title slots to the parent.
 * It then marks the binding dirty and requests a rebind. Each later pass only clears the dirty
 * flags under the instance lock.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class IncompatibleTipsQrcodeLayoutBindingImpl extends IncompatibleTipsQrcodeLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // tips_title goes to slot 1, tips_summary to slot 2 and qrcode to slot 3. The constructor
        // passes slots 3, 2 and 1 in that order to match the parent's image, summary, title
        // parameters.
        sViewsWithIds.put(R.id.tips_title, 1);
        sViewsWithIds.put(R.id.tips_summary, 2);
        sViewsWithIds.put(R.id.qrcode, 3);
    }
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public IncompatibleTipsQrcodeLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root in slot 0 plus the three ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public IncompatibleTipsQrcodeLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the mapping tag on the root before the binding registers itself on it through
        // setRootTag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The binding starts dirty, so the first scheduled pass clears the flags and
        // hasPendingBindings then returns false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // No variables exist in this layout, yet any id is reported as accepted and nothing is
        // kept.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing is bound to the views; resetting the flags ends the pending pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds a layout with an included app bar and nine views found by id, and links the app bar's
 * binding to this one. mapBindings fills 11 slots using the static tables: slot 0 is the root,
 * slot 1 the app bar and slots 2 to 10 the id-mapped views. The constructor hands these slots to
 * the superclass as typed views, registers the app bar as contained and asks for a first rebind.
 * mDirtyFlags records pending work: 0x1 when the app bar reports a whole-object change and 0x2
 * after invalidateAll. executeBindings clears the flags and runs the app bar's bindings.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class ThirdCheckAppDataFargmentBindingImpl extends ThirdCheckAppDataFargmentBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eleven slots: slot 0 for the root, slot 1 for the included app bar, and slots 2 to 10
        // for the ids registered below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {1},
            new int[] { R.layout.appbar_with_divider_layout});
        // Each id's slot number must agree with the bindings[] index cast in the constructor; for
        // example btn_to_app_check is slot 3, and bindings[3] is cast to COUIButton.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_opt_btns, 2);
        sViewsWithIds.put(R.id.btn_to_app_check, 3);
        sViewsWithIds.put(R.id.btn_only_basic, 4);
        sViewsWithIds.put(R.id.ll_backup_item_detail, 5);
        sViewsWithIds.put(R.id.tv_select_data, 6);
        sViewsWithIds.put(R.id.tv_select_data_desc, 7);
        sViewsWithIds.put(R.id.tv_open_check_label, 8);
        sViewsWithIds.put(R.id.title, 9);
        sViewsWithIds.put(R.id.state_text, 10);
    }

    public ThirdCheckAppDataFargmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ThirdCheckAppDataFargmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 covers only the app bar, observed as local field 0; the plain views
        // passed after it are not observed.
        super(bindingComponent, root, 1
            , (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (com.coui.appcompat.button.COUIButton) bindings[3]
            , (android.widget.ScrollView) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        // After this call, app-bar changes arrive at onFieldChange with localFieldId 0, and the
        // app bar's rebind requests go through this binding.
        setContainedBinding(this.appbar);
        // Clears the tag the view carried during inflation, so its tag is free for other use.
        this.snackBarContainer.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with 0x2 and schedules the first
        // binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The included binding is invalidated too, so both refresh on the next pass.
        appbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A clear local flag word is not enough; the app bar can still have work queued.
        if (appbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored: every variable id is accepted and the method reports true whatever is
        // passed.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner down keeps the included app bar tied to the same lifecycle.
        appbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids other than 0 do not exist here, so they fall through to false.
        switch (localFieldId) {
            case 0 :
                return onChangeAppbarBinding((com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) object, fieldId);
        }
        return false;
    }
    // field id 0 stands for "all properties changed"
    public final boolean onChangeAppbarBinding(com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding AppbarBinding, int fieldId) {
        // Sets bit 0x1 only for a whole-object change; a single-property id leaves the flags as
        // they are and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Reset before running, so a change reported during the pass sets a fresh bit instead
            // of being cleared afterwards.
            mDirtyFlags = 0;
        }
        executeBindingsOn(appbar);
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x2.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): appbar
        flag 1 (0x2L): null
    flag mapping end*/
}

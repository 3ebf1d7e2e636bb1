/*
 * Builds the concrete data progress binding by mapping the inflated view tree into an array of 28
 * slots, then hands each slot, cast to its type, to the parent constructor. Four included layout
 * bindings are attached as children and observed as local fields 0 to 3; each sets its own bit in
 * mDirtyFlags when it reports change id 0. invalidateAll marks the whole binding dirty and
 * schedules a rebind. executeBindings clears the flags, then runs each child's pending bindings,
 * plus the stub's binding once it has been inflated. hasPendingBindings reports true while either
 * these flags or any child still has work.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class FragmentDataProgressBindingImpl extends FragmentDataProgressBinding  {

    /**
     * Tells mapBindings which slots hold included layouts: for each parent slot, it lists the
     * include names, the slots their bindings go to, and their layout resources.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Sized 28, matching the slot count passed to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(28);
        // The root view at slot 0 includes the app bar, whose binding lands in slot 6.
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {6},
            new int[] { R.layout.appbar_with_divider_layout});
        // The frame at slot 1, exposed as topFrame, includes the popup group into slot 5.
        sIncludes.setIncludes(1, 
            new String[] {"progress_popup_group_layout"},
            new int[] {5},
            new int[] { R.layout.progress_popup_group_layout});
        // The layout at slot 2 includes two layouts: the first goes to slot 3 and the second to
        // slot 4. The three arrays must stay parallel and in this order.
        sIncludes.setIncludes(2, 
            new String[] {"prepare_fast_transmission_layout","large_head_text_group_layout"},
            new int[] {3,4},
            new int[] { R.layout.prepare_fast_transmission_layout,
                        R.layout.large_head_text_group_layout});
        // Maps view ids to slots 7 to 27, where mapBindings stores the views it finds with those
        // ids; slots 0 to 6 come from the include table and the tagged views instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container_layout, 7);
        sViewsWithIds.put(R.id.divider_view, 8);
        sViewsWithIds.put(R.id.text_view_stub, 9);
        // This id is read from a different R class than the others; the view found under it lands
        // in slot 10.
        sViewsWithIds.put(com.oplus.sauaar.R.id.recycler_view, 10);
        sViewsWithIds.put(R.id.result_scroll_view, 11);
        sViewsWithIds.put(R.id.receive_place_holder_above_view, 12);
        sViewsWithIds.put(R.id.complete_anim_parent_view, 13);
        sViewsWithIds.put(R.id.complete_anim_view, 14);
        sViewsWithIds.put(R.id.receive_place_holder_below_view, 15);
        sViewsWithIds.put(R.id.transfer_result_panel, 16);
        sViewsWithIds.put(R.id.tv_transfer_complete_page_bottom_tip, 17);
        sViewsWithIds.put(R.id.bottom_divider, 18);
        sViewsWithIds.put(R.id.btn_progress_bottom_layout, 19);
        sViewsWithIds.put(R.id.btn_progress_layout, 20);
        sViewsWithIds.put(R.id.bottom_tip, 21);
        sViewsWithIds.put(R.id.start_backup_restore_tip, 22);
        sViewsWithIds.put(R.id.btn_progress, 23);
        sViewsWithIds.put(R.id.btn_finish, 24);
        sViewsWithIds.put(R.id.progress_bottom_button_layout, 25);
        sViewsWithIds.put(R.id.back_btn, 26);
        sViewsWithIds.put(R.id.retry_btn, 27);
    }
    // views
    @NonNull
    public final com.coui.appcompat.grid.COUIPercentWidthConstraintLayout progressRootLayout;

    /**
     * mapBindings walks the view tree under root once and returns the filled slot array, which is
     * then handed to the array-based constructor.
     */
    public FragmentDataProgressBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    public FragmentDataProgressBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 4 as the number of observed local fields, one per included binding. Each slot is
        // cast to the type its field expects, so any slot change in the tables above must be
        // mirrored here, or the cast fails at runtime.
        super(bindingComponent, root, 4
            , (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[6]
            , (com.coui.appcompat.button.COUIButton) bindings[26]
            , (android.view.View) bindings[18]
            , (android.widget.TextView) bindings[21]
            , (com.coui.appcompat.button.COUIButton) bindings[24]
            , (com.coui.appcompat.button.COUIButton) bindings[23]
            , (android.widget.LinearLayout) bindings[19]
            , (com.coui.appcompat.grid.COUIPercentWidthLinearLayout) bindings[20]
            , (android.widget.FrameLayout) bindings[13]
            , (com.oplus.melsaren.animation.AlphaAnimationView) bindings[14]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.oplus.foundation.activity.view.DividerView) bindings[8]
            , (com.oplus.backuprestore.databinding.ProgressPopupGroupLayoutBinding) bindings[5]
            , (com.oplus.backuprestore.databinding.LargeHeadTextGroupLayoutBinding) bindings[4]
            , (com.oplus.backuprestore.databinding.PrepareFastTransmissionLayoutBinding) bindings[3]
            , (com.coui.appcompat.grid.COUIPercentWidthLinearLayout) bindings[25]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[1]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[15]
            , (com.oplus.foundation.activity.view.TransferRecyclerView) bindings[10]
            , (com.coui.appcompat.scrollview.COUINestedScrollView) bindings[11]
            , (com.coui.appcompat.button.COUIButton) bindings[27]
            , (android.widget.TextView) bindings[22]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[9])
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        // Marking each included binding as contained makes it forward its rebind requests to this
        // binding instead of scheduling its own.
        this.setContainedBinding(this.appbarLayout);
        this.setContainedBinding(this.progressPopupGroup);
        this.setContainedBinding(this.largeHeadTextGroup);
        // Slot 2 has no field in the parent class, so it is kept here.
        this.progressRootLayout = (com.coui.appcompat.grid.COUIPercentWidthConstraintLayout) bindings[2];
        // Clears the tags used during mapping; the root view is tagged again with this binding by
        // setRootTag below.
        this.progressRootLayout.setTag(null);
        this.setContainedBinding(this.prepareFastTransmission);
        this.rootLayout.setTag(null);
        this.topFrame.setTag(null);
        // Lets the proxy link the binding it creates on inflation back to this binding as its
        // container.
        this.textViewStub.setContainingBinding(this);

        // Tags the root view with this binding so it can be found from the view later.
        setRootTag(root);
        // Forces a first rebind even though nothing has changed yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the whole-binding bit, separate from the four per-child bits, so the
                // binding reads as dirty until executeBindings clears it.
                mDirtyFlags = 0x10L;
        }
        // The children are invalidated too, because a full rebind must also redo their bindings.
        prepareFastTransmission.invalidateAll();
        largeHeadTextGroup.invalidateAll();
        progressPopupGroup.invalidateAll();
        appbarLayout.invalidateAll();
        // Schedules executeBindings rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit is enough, for example 0x2 after only the large head group changed. The
            // children are asked only when this binding's own flags are zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (prepareFastTransmission.hasPendingBindings()) {
            return true;
        }
        if (largeHeadTextGroup.hasPendingBindings()) {
            return true;
        }
        if (progressPopupGroup.hasPendingBindings()) {
            return true;
        }
        if (appbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        prepareFastTransmission.setLifecycleOwner(lifecycleOwner);
        largeHeadTextGroup.setLifecycleOwner(lifecycleOwner);
        progressPopupGroup.setLifecycleOwner(lifecycleOwner);
        appbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId follows the order in which the included bindings are observed: 0 prepare
        // fast transmission, 1 large head group, 2 app bar, 3 popup group.
        switch (localFieldId) {
            case 0 :
                return onPrepareFastTransmissionChange((com.oplus.backuprestore.databinding.PrepareFastTransmissionLayoutBinding) object, fieldId);
            case 1 :
                return onLargeHeadTextGroupChange((com.oplus.backuprestore.databinding.LargeHeadTextGroupLayoutBinding) object, fieldId);
            case 2 :
                return onAppbarWithDividerChange((com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) object, fieldId);
            case 3 :
                return onProgressPopupGroupChange((com.oplus.backuprestore.databinding.ProgressPopupGroupLayoutBinding) object, fieldId);
        }
        // Unknown ids report no change, so nothing is marked dirty.
        return false;
    }
    public final boolean onPrepareFastTransmissionChange(com.oplus.backuprestore.databinding.PrepareFastTransmissionLayoutBinding PrepareFastTransmission, int fieldId) {
        // Only field id 0 marks the binding dirty. If the flags are 0, a call with id 0 leaves
        // them at 0x1 and returns true; any other id returns false and leaves them untouched.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onLargeHeadTextGroupChange(com.oplus.backuprestore.databinding.LargeHeadTextGroupLayoutBinding LargeHeadTextGroup, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onAppbarWithDividerChange(com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding AppbarWithDivider, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onProgressPopupGroupChange(com.oplus.backuprestore.databinding.ProgressPopupGroupLayoutBinding ProgressPopupGroup, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are cleared before the children run, so a change reported during this pass
        // sets a bit again and is handled by the next rebind.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(prepareFastTransmission);
        executeBindingsOn(largeHeadTextGroup);
        executeBindingsOn(progressPopupGroup);
        executeBindingsOn(appbarLayout);
        // The stub's binding exists only after inflation, so before that there is nothing to run.
        if (textViewStub.getBinding() != null) {
            executeBindingsOn(textViewStub.getBinding());
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): prepareFastTransmission
        flag 1 (0x2L): largeHeadTextGroup
        flag 2 (0x4L): appbarLayout
        flag 3 (0x8L): progressPopupGroup
        flag 4 (0x10L): null
    flag mapping end*/
}

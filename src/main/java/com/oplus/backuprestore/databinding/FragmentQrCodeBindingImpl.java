/*
 * Builds the QR code screen binding from a 6-slot array filled by mapBindings. The root at slot 0
 * includes the app bar into slot 1, and slots 2 to 5 come from view ids. The app bar is the only
 * observed local field and sets bit 0x1 on change, while invalidateAll uses bit 0x2.
 * executeBindings clears the flags, runs the app bar's pending bindings, then runs those of
 * whichever stubs have already been inflated.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

public class FragmentQrCodeBindingImpl extends FragmentQrCodeBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The size 6 must equal the slot count passed to mapBindings below.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {1},
            new int[] { R.layout.appbar_with_divider_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.qr_code_container_layout, 2);
        sViewsWithIds.put(R.id.qrcode_stub_android, 3);
        sViewsWithIds.put(R.id.qrcode_stub_android_other, 4);
        sViewsWithIds.put(R.id.qrcode_stub_iphone, 5);
    }
    // views
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;

    public FragmentQrCodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public FragmentQrCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The stubs in slots 3, 4 and 5 are wrapped in new ViewStubProxy objects in that order,
        // matching qrcodeStubAndroid, qrcodeStubAndroidOther and qrcodeStubIphone.
        super(bindingComponent, root, 1
            , (com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[3])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[4])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[5])
            );
        // Makes the app bar forward its rebind requests to this binding.
        this.setContainedBinding(this.appbarLayout);
        this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Each proxy gets this binding as its container, so a binding created when its stub
        // inflates is linked back here.
        this.qrcodeStubAndroid.setContainingBinding(this);
        this.qrcodeStubAndroidOther.setContainingBinding(this);
        this.qrcodeStubIphone.setContainingBinding(this);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the whole-binding bit 0x2, so hasPendingBindings returns true until
                // the next executeBindings.
                mDirtyFlags = 0x2L;
        }
        appbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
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
        appbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onAppbarWithDividerChange((com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onAppbarWithDividerChange(com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding AppbarWithDivider, int fieldId) {
        // A change with field id 0 sets 0x1 and returns true; with any other id the flags stay as
        // they were and false is returned.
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

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Reset before the children run, so a change during the pass marks the binding dirty
            // again.
            mDirtyFlags = 0;
        }
        executeBindingsOn(appbarLayout);
        // Stubs not yet inflated have no binding and are skipped. For example, if only the
        // qrcodeStubIphone stub was inflated, only its binding runs after the app bar's.
        if (qrcodeStubAndroid.getBinding() != null) {
            executeBindingsOn(qrcodeStubAndroid.getBinding());
        }
        if (qrcodeStubAndroidOther.getBinding() != null) {
            executeBindingsOn(qrcodeStubAndroidOther.getBinding());
        }
        if (qrcodeStubIphone.getBinding() != null) {
            executeBindingsOn(qrcodeStubIphone.getBinding());
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): appbarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}

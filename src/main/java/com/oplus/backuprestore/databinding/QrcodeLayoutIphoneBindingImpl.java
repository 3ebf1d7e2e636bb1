package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

/**
 * Binding of the views of QrcodeLayoutIphoneBinding; it has no variables, so binding only clears the flag.
 */
public class QrcodeLayoutIphoneBindingImpl extends QrcodeLayoutIphoneBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.qrcode_image_iphone, 1);
        sViewsWithIds.put(R.id.qrcode_loading_iphone, 2);
        sViewsWithIds.put(R.id.qrcode_main_title_iphone, 3);
        sViewsWithIds.put(R.id.qrcode_tips_background_iphone, 4);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_content_iphone, 5);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_number_iphone, 6);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_title_iphone, 7);
        sViewsWithIds.put(R.id.text_view_qrcode_method_2_content_iphone, 8);
        sViewsWithIds.put(R.id.text_view_qrcode_method_2_number_iphone, 9);
        sViewsWithIds.put(R.id.text_view_qrcode_method_2_title_iphone, 10);
        sViewsWithIds.put(R.id.text_view_qrcode_tips_iphone, 11);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public QrcodeLayoutIphoneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private QrcodeLayoutIphoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

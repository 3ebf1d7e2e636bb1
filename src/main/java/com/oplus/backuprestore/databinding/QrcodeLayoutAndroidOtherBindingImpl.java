package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.realme.backuprestore.R;

/**
 * Binding of the views of QrcodeLayoutAndroidOtherBinding; it has no variables, so binding only clears the flag.
 */
public class QrcodeLayoutAndroidOtherBindingImpl extends QrcodeLayoutAndroidOtherBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.qrcode_image_google_play, 1);
        sViewsWithIds.put(R.id.qrcode_image_group, 2);
        sViewsWithIds.put(R.id.qrcode_image_other, 3);
        sViewsWithIds.put(R.id.qrcode_loading_google_play, 4);
        sViewsWithIds.put(R.id.qrcode_loading_other, 5);
        sViewsWithIds.put(R.id.qrcode_main_title, 6);
        sViewsWithIds.put(R.id.qrcode_tips_container_a, 7);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_content, 8);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_number, 9);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_number_os, 10);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_tips_os, 11);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_title, 12);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_title_os, 13);
        sViewsWithIds.put(R.id.text_view_qrcode_method_1_url_android_other_os, 14);
        sViewsWithIds.put(R.id.text_view_qrcode_method_2_content, 15);
        sViewsWithIds.put(R.id.text_view_qrcode_method_2_number, 16);
        sViewsWithIds.put(R.id.text_view_qrcode_method_2_number_os, 17);
        sViewsWithIds.put(R.id.text_view_qrcode_method_2_tips_os, 18);
        sViewsWithIds.put(R.id.text_view_qrcode_method_2_title, 19);
        sViewsWithIds.put(R.id.text_view_qrcode_method_2_title_os, 20);
        sViewsWithIds.put(R.id.text_view_qrcode_tips_content_android_2, 21);
        sViewsWithIds.put(R.id.tips_background_one, 22);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public QrcodeLayoutAndroidOtherBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private QrcodeLayoutAndroidOtherBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.LinearLayout) bindings[22]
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

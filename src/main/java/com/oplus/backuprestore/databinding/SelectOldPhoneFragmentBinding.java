package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the old-phone type selection screen.
 */
public abstract class SelectOldPhoneFragmentBinding extends ViewDataBinding {
    @NonNull
    public final com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding appbar;

    @NonNull
    public final android.widget.FrameLayout selectCardLayout;

    @NonNull
    public final com.coui.appcompat.grid.COUIPercentWidthRelativeLayout tvLayout;

    @NonNull
    public final android.widget.TextView tvSelectOldPhone;

    protected SelectOldPhoneFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding appbar, @NonNull android.widget.FrameLayout selectCardLayout, @NonNull com.coui.appcompat.grid.COUIPercentWidthRelativeLayout tvLayout, @NonNull android.widget.TextView tvSelectOldPhone) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.selectCardLayout = selectCardLayout;
        this.tvLayout = tvLayout;
        this.tvSelectOldPhone = tvSelectOldPhone;
    }
}

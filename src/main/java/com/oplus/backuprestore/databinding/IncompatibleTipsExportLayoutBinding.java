package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the tips shown when the old phone cannot export its data.
 */
public abstract class IncompatibleTipsExportLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView incompatibleViewBackground;

    @NonNull
    public final android.widget.TextView tipsSummary;

    @NonNull
    public final android.widget.TextView tipsTitle;

    @NonNull
    public final android.widget.TextView tipsWay1;

    @NonNull
    public final android.widget.TextView tipsWay2;

    protected IncompatibleTipsExportLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull android.widget.ImageView incompatibleViewBackground, @NonNull android.widget.TextView tipsSummary, @NonNull android.widget.TextView tipsTitle, @NonNull android.widget.TextView tipsWay1, @NonNull android.widget.TextView tipsWay2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.incompatibleViewBackground = incompatibleViewBackground;
        this.tipsSummary = tipsSummary;
        this.tipsTitle = tipsTitle;
        this.tipsWay1 = tipsWay1;
        this.tipsWay2 = tipsWay2;
    }
}

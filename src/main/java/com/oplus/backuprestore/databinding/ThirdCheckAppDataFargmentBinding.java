package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the app data check screen; the root holds the snack bar.
 */
public abstract class ThirdCheckAppDataFargmentBinding extends ViewDataBinding {
    @NonNull
    public final com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding appbar;

    @NonNull
    public final android.widget.TextView btnOnlyBasic;

    @NonNull
    public final com.coui.appcompat.button.COUIButton btnToAppCheck;

    @NonNull
    public final android.widget.ScrollView llBackupItemDetail;

    @NonNull
    public final android.widget.RelativeLayout llOptBtns;

    @NonNull
    public final android.widget.RelativeLayout snackBarContainer;

    @NonNull
    public final android.widget.TextView stateText;

    @NonNull
    public final android.widget.TextView title;

    @NonNull
    public final android.widget.TextView tvOpenCheckLabel;

    @NonNull
    public final android.widget.TextView tvSelectData;

    @NonNull
    public final android.widget.TextView tvSelectDataDesc;

    protected ThirdCheckAppDataFargmentBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding appbar, @NonNull android.widget.TextView btnOnlyBasic, @NonNull com.coui.appcompat.button.COUIButton btnToAppCheck, @NonNull android.widget.ScrollView llBackupItemDetail, @NonNull android.widget.RelativeLayout llOptBtns, @NonNull android.widget.RelativeLayout snackBarContainer, @NonNull android.widget.TextView stateText, @NonNull android.widget.TextView title, @NonNull android.widget.TextView tvOpenCheckLabel, @NonNull android.widget.TextView tvSelectData, @NonNull android.widget.TextView tvSelectDataDesc) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.btnOnlyBasic = btnOnlyBasic;
        this.btnToAppCheck = btnToAppCheck;
        this.llBackupItemDetail = llBackupItemDetail;
        this.llOptBtns = llOptBtns;
        this.snackBarContainer = snackBarContainer;
        this.stateText = stateText;
        this.title = title;
        this.tvOpenCheckLabel = tvOpenCheckLabel;
        this.tvSelectData = tvSelectData;
        this.tvSelectDataDesc = tvSelectDataDesc;
    }
}

package com.oplus.backuprestore.common.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The app bar shared by the screens: a toolbar with a back button above a divider line.
 */
public abstract class AppbarWithDividerLayoutBinding extends ViewDataBinding {
    @NonNull
    public final com.google.android.material.appbar.AppBarLayout appBarLayout;

    @NonNull
    public final android.widget.ImageView backButton;

    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;

    @NonNull
    public final android.view.View dividerLine;

    @NonNull
    public final com.coui.appcompat.toolbar.COUIToolbar toolbar;

    protected AppbarWithDividerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull com.google.android.material.appbar.AppBarLayout appBarLayout, @NonNull android.widget.ImageView backButton, @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout, @NonNull android.view.View dividerLine, @NonNull com.coui.appcompat.toolbar.COUIToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.backButton = backButton;
        this.coordinatorLayout = coordinatorLayout;
        this.dividerLine = dividerLine;
        this.toolbar = toolbar;
    }
}

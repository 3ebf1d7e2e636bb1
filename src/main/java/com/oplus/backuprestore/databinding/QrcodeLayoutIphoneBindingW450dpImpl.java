package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of the layout-w450dp variant of the layout; the variant holds the same views, so it
 * binds as the default one does.
 */
public class QrcodeLayoutIphoneBindingW450dpImpl extends QrcodeLayoutIphoneBindingImpl {
    public QrcodeLayoutIphoneBindingW450dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}

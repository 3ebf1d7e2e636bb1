package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The progress popup group of the data progress page; it binds no views of its own.
 */
public abstract class ProgressPopupGroupLayoutBinding extends ViewDataBinding {
    protected ProgressPopupGroupLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}

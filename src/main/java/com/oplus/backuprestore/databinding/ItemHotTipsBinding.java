/*
 * Holds the four views of a hot-tips row: an icon, the tip text, its container and an ignore
 * button text. The constructor stores them once as final fields.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ItemHotTipsBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView hotTipIcon;
    @NonNull
    public final TextView hotTips;
    @NonNull
    public final ConstraintLayout hotTipsLayout;
    @NonNull
    public final TextView tipsIgnoreButton;

    /**
     * A subclass passes the views in the order icon, tip text, container, ignore button.
     */
    public ItemHotTipsBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull AppCompatImageView hotTipIcon, @NonNull TextView hotTips, @NonNull ConstraintLayout hotTipsLayout, @NonNull TextView tipsIgnoreButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.hotTipIcon = hotTipIcon;
        this.hotTips = hotTips;
        this.hotTipsLayout = hotTipsLayout;
        this.tipsIgnoreButton = tipsIgnoreButton;
    }
}

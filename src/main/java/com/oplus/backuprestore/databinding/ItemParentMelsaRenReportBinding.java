/*
 * Holds the views of a report group header row and the group item behind it. The views are a
 * rotate view, title layout, selectable background, round icon, text container, three text views
 * and an update button. The constructor stores the views once as final fields. A subclass
 * implements setItem to change the bound item, and getItem returns the current mItem.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.imageview.COUIRoundImageView;
import com.coui.appcompat.rotateview.COUIRotateView;
import com.oplus.foundation.activity.adapter.bean.IReportGroupItem;
import com.oplus.foundation.activity.view.CardSelectedItemView;

public abstract class ItemParentMelsaRenReportBinding extends ViewDataBinding {
    @NonNull
    public final COUIRotateView rotateView;
    @NonNull
    public final RelativeLayout titleLayout;
    @NonNull
    public final CardSelectedItemView selectedItemView;
    @NonNull
    public final COUIRoundImageView reportItemIcon;
    @NonNull
    public final LinearLayout textLayout;
    @NonNull
    public final TextView reportItemSubtitle;
    @NonNull
    public final TextView reportItemSubMessage;
    @NonNull
    public final TextView reportItemTitle;
    @NonNull
    public final COUIButton reportItemUpdateButton;
    @Bindable
    public IReportGroupItem mItem;

    /**
     * Views must be passed in this order: rotate view, title layout, background, icon, text
     * layout, subtitle, sub-message, title, update button. _localFieldCount goes to the parent
     * unchanged.
     */
    public ItemParentMelsaRenReportBinding(Object _bindingComponent, View _root, int _localFieldCount, COUIRotateView rotateView, RelativeLayout titleLayout, CardSelectedItemView selectedItemView, COUIRoundImageView reportItemIcon, LinearLayout textLayout, TextView reportItemSubtitle, TextView reportItemSubMessage, TextView reportItemTitle, COUIButton reportItemUpdateButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rotateView = rotateView;
        this.titleLayout = titleLayout;
        this.selectedItemView = selectedItemView;
        this.reportItemIcon = reportItemIcon;
        this.textLayout = textLayout;
        this.reportItemSubtitle = reportItemSubtitle;
        this.reportItemSubMessage = reportItemSubMessage;
        this.reportItemTitle = reportItemTitle;
        this.reportItemUpdateButton = reportItemUpdateButton;
    }
    /**
     * Replaces the bound group item. Null is allowed by the annotation.
     */
    public abstract void setItem(@Nullable IReportGroupItem item);
    /**
     * Returns mItem as it stands, which is null until an item has been assigned.
     */
    @Nullable
    public IReportGroupItem getItem() {
        return mItem;
    }
}

/*
 * Holds the views of an expandable detail group row and the group item it shows. The views are a
 * check box, layouts, a selectable background, status, detail and title texts, and a rotate view
 * with its container. The constructor stores them once. A subclass implements setItem, and getItem
 * reads back the current mItem.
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

import com.coui.appcompat.checkbox.COUICheckBox;
import com.coui.appcompat.rotateview.COUIRotateView;
import com.oplus.foundation.activity.adapter.bean.IDetailGroupItem;
import com.oplus.foundation.activity.view.CardSelectedItemView;

public abstract class ItemDetailGroupLayoutBinding extends ViewDataBinding {
    @NonNull
    public final COUICheckBox checkBox;
    @NonNull
    public final RelativeLayout contentLayout;
    @NonNull
    public final RelativeLayout groupTitleLayout;
    @NonNull
    public final CardSelectedItemView selectedItemView;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final COUIRotateView rotateView;
    @NonNull
    public final LinearLayout rotateImageLayout;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView titleText;
    @Bindable
    public IDetailGroupItem mItem;

    /**
     * Views must arrive in this order: check box, content layout, title layout, background, status
     * text, rotate view, rotate container, detail text, title text.
     */
    public ItemDetailGroupLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, COUICheckBox checkBox, RelativeLayout contentLayout, RelativeLayout groupTitleLayout, CardSelectedItemView selectedItemView, TextView statusText, COUIRotateView rotateView, LinearLayout rotateImageLayout, TextView detailText, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.contentLayout = contentLayout;
        this.groupTitleLayout = groupTitleLayout;
        this.selectedItemView = selectedItemView;
        this.statusText = statusText;
        this.rotateView = rotateView;
        this.rotateImageLayout = rotateImageLayout;
        this.detailText = detailText;
        this.titleText = titleText;
    }
    /**
     * The implementation stores the item, sets its dirty bit and schedules executeBindings. A null
     * item is accepted.
     */
    public abstract void setItem(@Nullable IDetailGroupItem item);
    /**
     * Returns mItem as it stands, which is null until an item has been assigned.
     */
    @Nullable
    public IDetailGroupItem getItem() {
        return mItem;
    }
}

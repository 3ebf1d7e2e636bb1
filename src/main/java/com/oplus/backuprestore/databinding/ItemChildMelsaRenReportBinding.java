/*
 * Holds the views of a report child row and the item shown in it. The views are an outer
 * constraint layout, a selectable background, a round icon, three text views and a text container.
 * The constructor stores the views once. A subclass supplies setItem, which writes mItem and
 * drives the rebind that copies the item's values into the views.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.grid.COUIPercentWidthConstraintLayout;
import com.coui.appcompat.imageview.COUIRoundImageView;
import com.oplus.foundation.activity.adapter.bean.IItem;
import com.oplus.foundation.activity.view.CardSelectedItemView;

public abstract class ItemChildMelsaRenReportBinding extends ViewDataBinding {
    @NonNull
    public final COUIPercentWidthConstraintLayout itemLayout;
    @NonNull
    public final CardSelectedItemView itemBackground;
    @NonNull
    public final COUIRoundImageView itemIcon;
    @NonNull
    public final TextView itemTitle;
    @NonNull
    public final TextView itemTips;
    @NonNull
    public final TextView itemSummary;
    @NonNull
    public final LinearLayoutCompat textLayout;
    @Bindable
    public IItem mItem;

    /**
     * A subclass must pass the views in this order: layout, background, icon, title, tips,
     * summary, text layout.
     */
    public ItemChildMelsaRenReportBinding(Object _bindingComponent, View _root, int _localFieldCount, COUIPercentWidthConstraintLayout itemLayout, CardSelectedItemView itemBackground, COUIRoundImageView itemIcon, TextView itemTitle, TextView itemTips, TextView itemSummary, LinearLayoutCompat textLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemLayout = itemLayout;
        this.itemBackground = itemBackground;
        this.itemIcon = itemIcon;
        this.itemTitle = itemTitle;
        this.itemTips = itemTips;
        this.itemSummary = itemSummary;
        this.textLayout = textLayout;
    }
    /**
     * In ItemChildMelsaRenReportBindingImpl this stores the item, sets its dirty bit and schedules
     * a rebind. A null item is accepted.
     */
    public abstract void setItem(@Nullable IItem item);
}

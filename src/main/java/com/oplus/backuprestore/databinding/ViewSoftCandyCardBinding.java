package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The old phone, new phone and third card of the main page.
 */
public abstract class ViewSoftCandyCardBinding extends ViewDataBinding {
    @NonNull
    public final com.oplus.melsaren.widget.SoftCandyCard newPhoneCard;

    @NonNull
    public final com.oplus.melsaren.widget.SoftCandyCard oldPhoneCard;

    @NonNull
    public final com.oplus.melsaren.widget.SoftCandyCard thirdPhoneCard;

    @NonNull
    public final android.widget.ImageView ivNewPhone;

    @NonNull
    public final android.widget.ImageView ivNewPhoneThird;

    @NonNull
    public final android.widget.ImageView ivOldPhone;

    @NonNull
    public final android.widget.LinearLayout llCardContainer;

    @NonNull
    public final android.widget.TextView tvNewPhone;

    @NonNull
    public final android.widget.TextView tvNewPhoneSub;

    @NonNull
    public final android.widget.TextView tvNewPhoneSubThird;

    @NonNull
    public final android.widget.TextView tvNewPhoneThird;

    @NonNull
    public final android.widget.TextView tvOldPhone;

    @NonNull
    public final android.widget.TextView tvOldPhoneSub;

    protected ViewSoftCandyCardBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull com.oplus.melsaren.widget.SoftCandyCard newPhoneCard, @NonNull com.oplus.melsaren.widget.SoftCandyCard oldPhoneCard, @NonNull com.oplus.melsaren.widget.SoftCandyCard thirdPhoneCard, @NonNull android.widget.ImageView ivNewPhone, @NonNull android.widget.ImageView ivNewPhoneThird, @NonNull android.widget.ImageView ivOldPhone, @NonNull android.widget.LinearLayout llCardContainer, @NonNull android.widget.TextView tvNewPhone, @NonNull android.widget.TextView tvNewPhoneSub, @NonNull android.widget.TextView tvNewPhoneSubThird, @NonNull android.widget.TextView tvNewPhoneThird, @NonNull android.widget.TextView tvOldPhone, @NonNull android.widget.TextView tvOldPhoneSub) {
        super(_bindingComponent, _root, _localFieldCount);
        this.newPhoneCard = newPhoneCard;
        this.oldPhoneCard = oldPhoneCard;
        this.thirdPhoneCard = thirdPhoneCard;
        this.ivNewPhone = ivNewPhone;
        this.ivNewPhoneThird = ivNewPhoneThird;
        this.ivOldPhone = ivOldPhone;
        this.llCardContainer = llCardContainer;
        this.tvNewPhone = tvNewPhone;
        this.tvNewPhoneSub = tvNewPhoneSub;
        this.tvNewPhoneSubThird = tvNewPhoneSubThird;
        this.tvNewPhoneThird = tvNewPhoneThird;
        this.tvOldPhone = tvOldPhone;
        this.tvOldPhoneSub = tvOldPhoneSub;
    }
}

package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The QR code page for an Android old phone with the app installed.
 */
public abstract class QrcodeLayoutAndroidBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView qrcodeImage;

    @NonNull
    public final android.widget.FrameLayout qrcodeLoadingContainer;

    @NonNull
    public final android.widget.TextView qrcodeMainTitle;

    @NonNull
    public final android.widget.TextView subTitle;

    @NonNull
    public final android.widget.TextView textViewQrcodeLinkAndroid;

    @NonNull
    public final android.widget.TextView textViewQrcodeTipsContentAndroid1;

    protected QrcodeLayoutAndroidBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull android.widget.ImageView qrcodeImage, @NonNull android.widget.FrameLayout qrcodeLoadingContainer, @NonNull android.widget.TextView qrcodeMainTitle, @NonNull android.widget.TextView subTitle, @NonNull android.widget.TextView textViewQrcodeLinkAndroid, @NonNull android.widget.TextView textViewQrcodeTipsContentAndroid1) {
        super(_bindingComponent, _root, _localFieldCount);
        this.qrcodeImage = qrcodeImage;
        this.qrcodeLoadingContainer = qrcodeLoadingContainer;
        this.qrcodeMainTitle = qrcodeMainTitle;
        this.subTitle = subTitle;
        this.textViewQrcodeLinkAndroid = textViewQrcodeLinkAndroid;
        this.textViewQrcodeTipsContentAndroid1 = textViewQrcodeTipsContentAndroid1;
    }
}

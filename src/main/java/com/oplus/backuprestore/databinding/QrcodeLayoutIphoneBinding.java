package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The QR code page for an iPhone as old phone.
 */
public abstract class QrcodeLayoutIphoneBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView qrcodeImageIphone;

    @NonNull
    public final android.widget.FrameLayout qrcodeLoadingIphone;

    @NonNull
    public final android.widget.TextView qrcodeMainTitleIphone;

    @NonNull
    public final android.widget.LinearLayout qrcodeTipsBackgroundIphone;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1ContentIphone;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1NumberIphone;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1TitleIphone;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod2ContentIphone;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod2NumberIphone;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod2TitleIphone;

    @NonNull
    public final android.widget.TextView textViewQrcodeTipsIphone;

    protected QrcodeLayoutIphoneBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull android.widget.ImageView qrcodeImageIphone, @NonNull android.widget.FrameLayout qrcodeLoadingIphone, @NonNull android.widget.TextView qrcodeMainTitleIphone, @NonNull android.widget.LinearLayout qrcodeTipsBackgroundIphone, @NonNull android.widget.TextView textViewQrcodeMethod1ContentIphone, @NonNull android.widget.TextView textViewQrcodeMethod1NumberIphone, @NonNull android.widget.TextView textViewQrcodeMethod1TitleIphone, @NonNull android.widget.TextView textViewQrcodeMethod2ContentIphone, @NonNull android.widget.TextView textViewQrcodeMethod2NumberIphone, @NonNull android.widget.TextView textViewQrcodeMethod2TitleIphone, @NonNull android.widget.TextView textViewQrcodeTipsIphone) {
        super(_bindingComponent, _root, _localFieldCount);
        this.qrcodeImageIphone = qrcodeImageIphone;
        this.qrcodeLoadingIphone = qrcodeLoadingIphone;
        this.qrcodeMainTitleIphone = qrcodeMainTitleIphone;
        this.qrcodeTipsBackgroundIphone = qrcodeTipsBackgroundIphone;
        this.textViewQrcodeMethod1ContentIphone = textViewQrcodeMethod1ContentIphone;
        this.textViewQrcodeMethod1NumberIphone = textViewQrcodeMethod1NumberIphone;
        this.textViewQrcodeMethod1TitleIphone = textViewQrcodeMethod1TitleIphone;
        this.textViewQrcodeMethod2ContentIphone = textViewQrcodeMethod2ContentIphone;
        this.textViewQrcodeMethod2NumberIphone = textViewQrcodeMethod2NumberIphone;
        this.textViewQrcodeMethod2TitleIphone = textViewQrcodeMethod2TitleIphone;
        this.textViewQrcodeTipsIphone = textViewQrcodeTipsIphone;
    }
}

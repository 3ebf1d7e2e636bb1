package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The QR code page for an Android old phone that first downloads the app.
 */
public abstract class QrcodeLayoutAndroidOtherBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView qrcodeImageGooglePlay;

    @NonNull
    public final android.widget.FrameLayout qrcodeImageGroup;

    @NonNull
    public final android.widget.ImageView qrcodeImageOther;

    @NonNull
    public final android.widget.FrameLayout qrcodeLoadingGooglePlay;

    @NonNull
    public final android.widget.FrameLayout qrcodeLoadingOther;

    @NonNull
    public final android.widget.TextView qrcodeMainTitle;

    @NonNull
    public final android.widget.LinearLayout qrcodeTipsContainerA;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1Content;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1Number;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1NumberOs;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1TipsOs;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1Title;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1TitleOs;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod1UrlAndroidOtherOs;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod2Content;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod2Number;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod2NumberOs;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod2TipsOs;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod2Title;

    @NonNull
    public final android.widget.TextView textViewQrcodeMethod2TitleOs;

    @NonNull
    public final android.widget.TextView textViewQrcodeTipsContentAndroid2;

    @NonNull
    public final android.widget.LinearLayout tipsBackgroundOne;

    protected QrcodeLayoutAndroidOtherBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull android.widget.ImageView qrcodeImageGooglePlay, @NonNull android.widget.FrameLayout qrcodeImageGroup, @NonNull android.widget.ImageView qrcodeImageOther, @NonNull android.widget.FrameLayout qrcodeLoadingGooglePlay, @NonNull android.widget.FrameLayout qrcodeLoadingOther, @NonNull android.widget.TextView qrcodeMainTitle, @NonNull android.widget.LinearLayout qrcodeTipsContainerA, @NonNull android.widget.TextView textViewQrcodeMethod1Content, @NonNull android.widget.TextView textViewQrcodeMethod1Number, @NonNull android.widget.TextView textViewQrcodeMethod1NumberOs, @NonNull android.widget.TextView textViewQrcodeMethod1TipsOs, @NonNull android.widget.TextView textViewQrcodeMethod1Title, @NonNull android.widget.TextView textViewQrcodeMethod1TitleOs, @NonNull android.widget.TextView textViewQrcodeMethod1UrlAndroidOtherOs, @NonNull android.widget.TextView textViewQrcodeMethod2Content, @NonNull android.widget.TextView textViewQrcodeMethod2Number, @NonNull android.widget.TextView textViewQrcodeMethod2NumberOs, @NonNull android.widget.TextView textViewQrcodeMethod2TipsOs, @NonNull android.widget.TextView textViewQrcodeMethod2Title, @NonNull android.widget.TextView textViewQrcodeMethod2TitleOs, @NonNull android.widget.TextView textViewQrcodeTipsContentAndroid2, @NonNull android.widget.LinearLayout tipsBackgroundOne) {
        super(_bindingComponent, _root, _localFieldCount);
        this.qrcodeImageGooglePlay = qrcodeImageGooglePlay;
        this.qrcodeImageGroup = qrcodeImageGroup;
        this.qrcodeImageOther = qrcodeImageOther;
        this.qrcodeLoadingGooglePlay = qrcodeLoadingGooglePlay;
        this.qrcodeLoadingOther = qrcodeLoadingOther;
        this.qrcodeMainTitle = qrcodeMainTitle;
        this.qrcodeTipsContainerA = qrcodeTipsContainerA;
        this.textViewQrcodeMethod1Content = textViewQrcodeMethod1Content;
        this.textViewQrcodeMethod1Number = textViewQrcodeMethod1Number;
        this.textViewQrcodeMethod1NumberOs = textViewQrcodeMethod1NumberOs;
        this.textViewQrcodeMethod1TipsOs = textViewQrcodeMethod1TipsOs;
        this.textViewQrcodeMethod1Title = textViewQrcodeMethod1Title;
        this.textViewQrcodeMethod1TitleOs = textViewQrcodeMethod1TitleOs;
        this.textViewQrcodeMethod1UrlAndroidOtherOs = textViewQrcodeMethod1UrlAndroidOtherOs;
        this.textViewQrcodeMethod2Content = textViewQrcodeMethod2Content;
        this.textViewQrcodeMethod2Number = textViewQrcodeMethod2Number;
        this.textViewQrcodeMethod2NumberOs = textViewQrcodeMethod2NumberOs;
        this.textViewQrcodeMethod2TipsOs = textViewQrcodeMethod2TipsOs;
        this.textViewQrcodeMethod2Title = textViewQrcodeMethod2Title;
        this.textViewQrcodeMethod2TitleOs = textViewQrcodeMethod2TitleOs;
        this.textViewQrcodeTipsContentAndroid2 = textViewQrcodeTipsContentAndroid2;
        this.tipsBackgroundOne = tipsBackgroundOne;
    }
}

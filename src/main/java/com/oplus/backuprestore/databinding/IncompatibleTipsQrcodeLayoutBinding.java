/*
 * Holds the three views of a QR-code tips layout: an image, a summary text and a title text. They
 * are stored once as final fields by the constructor.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class IncompatibleTipsQrcodeLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ImageView qrcodeImage;
    @NonNull
    public final TextView tipsSummaryText;
    @NonNull
    public final TextView tipsTitleText;

    /**
     * The views come in the order image, summary, title, so a subclass must pass them in that
     * order. _localFieldCount goes to the parent unchanged.
     */
    public IncompatibleTipsQrcodeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull ImageView qrcodeImage, @NonNull TextView tipsSummaryText, @NonNull TextView tipsTitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.qrcodeImage = qrcodeImage;
        this.tipsSummaryText = tipsSummaryText;
        this.tipsTitleText = tipsTitleText;
    }
}

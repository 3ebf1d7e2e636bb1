/*
 * Abstract base that exposes a FrameLayout and a Lottie animation view as public final fields. A
 * subclass locates the two views and passes them, with its local field count, to the constructor,
 * which stores them.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ViewMainPageAnimLayoutBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout animFrame;
    @NonNull
    public final com.airbnb.lottie.LottieAnimationView mainPageAnimView;

    public ViewMainPageAnimLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout animFrame, com.airbnb.lottie.LottieAnimationView mainPageAnimView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.animFrame = animFrame;
        this.mainPageAnimView = mainPageAnimView;
    }
}

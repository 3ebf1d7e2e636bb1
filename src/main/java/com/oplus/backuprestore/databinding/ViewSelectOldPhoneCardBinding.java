/*
 * Abstract base that holds the views of a card-selection layout as public final fields: four
 * SoftCandyCard cards, two icon and two text views, a Lottie animation view, a card layout view
 * and an optional scroll view. The subclasses look the views up and pass them to the constructor,
 * which stores each one in its field.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ViewSelectOldPhoneCardBinding extends ViewDataBinding {
    @NonNull
    public final com.oplus.melsaren.widget.SoftCandyCard selectAndroid;
    @NonNull
    public final com.airbnb.lottie.LottieAnimationView selectAnimView;
    @NonNull
    public final com.oplus.melsaren.widget.SoftCandyCard selectCloud;
    @NonNull
    public final android.widget.ImageView selectCloudIcon;
    @NonNull
    public final android.widget.TextView selectCloudText;
    @NonNull
    public final com.oplus.melsaren.widget.SoftCandyCard selectIphone;
    @NonNull
    public final com.oplus.melsaren.widget.SoftCandyCard selectOplus;
    @NonNull
    public final android.widget.ImageView selectOplusIcon;
    @NonNull
    public final android.widget.TextView selectOplusTv;
    @NonNull
    public final android.view.View cardLayout;
    /**
     * Marked nullable because the default implementation passes null here, so any code that uses
     * it must check before dereferencing.
     */
    @Nullable
    public final com.coui.appcompat.scrollview.COUINestedScrollView scrollView;

    /**
     * The arguments come in a different order from the field declarations, and several of them
     * share a type (four SoftCandyCard, two ImageView, two TextView). A swapped argument therefore
     * still compiles but binds the wrong view.
     */
    public ViewSelectOldPhoneCardBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View cardLayout, com.coui.appcompat.scrollview.COUINestedScrollView scrollView, com.oplus.melsaren.widget.SoftCandyCard selectAndroid
        , com.airbnb.lottie.LottieAnimationView selectAnimView, com.oplus.melsaren.widget.SoftCandyCard selectCloud
        , android.widget.ImageView selectCloudIcon, android.widget.TextView selectCloudText
        , com.oplus.melsaren.widget.SoftCandyCard selectIphone, com.oplus.melsaren.widget.SoftCandyCard selectOplus
        , android.widget.ImageView selectOplusIcon, android.widget.TextView selectOplusTv
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardLayout = cardLayout;
        this.scrollView = scrollView;
        this.selectAndroid = selectAndroid;
        this.selectAnimView = selectAnimView;
        this.selectCloud = selectCloud;
        this.selectCloudIcon = selectCloudIcon;
        this.selectCloudText = selectCloudText;
        this.selectIphone = selectIphone;
        this.selectOplus = selectOplus;
        this.selectOplusIcon = selectOplusIcon;
        this.selectOplusTv = selectOplusTv;
    }
}

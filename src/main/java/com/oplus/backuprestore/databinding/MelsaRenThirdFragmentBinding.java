/*
 * Declares the view references of a third fragment layout as public final fields: an included app
 * bar binding, a start button, two frame containers, an animation view, an options layout and two
 * tip texts. The constructor passes component, root and local field count to ViewDataBinding and
 * stores each argument unchanged. A subclass must supply them in this order.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.coui.appcompat.button.COUIButton;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;

public abstract class MelsaRenThirdFragmentBinding extends ViewDataBinding{
	@NonNull
    public final AppbarWithDividerLayoutBinding appbarLayout;
    @NonNull
    public final COUIButton startButton;
    @NonNull
    public final FrameLayout optionsContainer;
    @NonNull
    public final LottieAnimationView mainPageAnimView;
    @NonNull
    public final FrameLayout thirdFragmentContainer;
    @NonNull
    public final RelativeLayout optionsLayout;
    @NonNull
    public final TextView mainTips;
    @NonNull
    public final TextView subTips;

    /**
     * Argument order is fixed by this signature, and the subclass casts its slots to match, so
     * reordering parameters means changing both.
     */
    public MelsaRenThirdFragmentBinding(Object component, View view, int localFieldCount, AppbarWithDividerLayoutBinding appbarLayout, COUIButton startButton, FrameLayout optionsContainer, LottieAnimationView mainPageAnimView, FrameLayout thirdFragmentContainer, RelativeLayout optionsLayout, TextView mainTips, TextView subTips) {
        super(component, view, localFieldCount);
        this.appbarLayout = appbarLayout;
        this.startButton = startButton;
        this.optionsContainer = optionsContainer;
        this.mainPageAnimView = mainPageAnimView;
        this.thirdFragmentContainer = thirdFragmentContainer;
        this.optionsLayout = optionsLayout;
        this.mainTips = mainTips;
        this.subTips = subTips;
    }
}

package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the phone clone rest screen (progress header and footer tips).
 */
public abstract class ActivityMelsaRenRestBinding extends ViewDataBinding {
    @NonNull
    public final com.oplus.melsaren.widget.CircleProgressView circleProgress;

    @NonNull
    public final android.widget.TextView footTips;

    @NonNull
    public final android.widget.LinearLayout footer;

    @NonNull
    public final android.widget.TextView headMainTitle;

    @NonNull
    public final android.widget.RelativeLayout headProgressLayout;

    @NonNull
    public final android.widget.TextView headProgressNum;

    @NonNull
    public final android.widget.TextView headProgressUnit;

    @NonNull
    public final android.widget.TextView headSubTitle;

    @NonNull
    public final android.widget.RelativeLayout header;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    @NonNull
    public final android.widget.TextView topTitle;

    protected ActivityMelsaRenRestBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull com.oplus.melsaren.widget.CircleProgressView circleProgress, @NonNull android.widget.TextView footTips, @NonNull android.widget.LinearLayout footer, @NonNull android.widget.TextView headMainTitle, @NonNull android.widget.RelativeLayout headProgressLayout, @NonNull android.widget.TextView headProgressNum, @NonNull android.widget.TextView headProgressUnit, @NonNull android.widget.TextView headSubTitle, @NonNull android.widget.RelativeLayout header, @NonNull androidx.constraintlayout.widget.ConstraintLayout rootLayout, @NonNull android.widget.TextView topTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.circleProgress = circleProgress;
        this.footTips = footTips;
        this.footer = footer;
        this.headMainTitle = headMainTitle;
        this.headProgressLayout = headProgressLayout;
        this.headProgressNum = headProgressNum;
        this.headProgressUnit = headProgressUnit;
        this.headSubTitle = headSubTitle;
        this.header = header;
        this.rootLayout = rootLayout;
        this.topTitle = topTitle;
    }
}

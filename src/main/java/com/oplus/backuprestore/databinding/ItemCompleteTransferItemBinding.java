package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of one tips card on the transfer complete page.
 */
public abstract class ItemCompleteTransferItemBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat panelItemDesc;

    @NonNull
    public final android.widget.ImageView panelItemIcon;

    @NonNull
    public final android.widget.TextView panelItemSummary;

    @NonNull
    public final android.widget.TextView panelItemTitle;

    @NonNull
    public final android.widget.ImageView phoneCloneQuestionnaire;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout reportTipsPanel;

    @NonNull
    public final android.widget.ImageView rightArrowIcon;

    protected ItemCompleteTransferItemBinding(Object _bindingComponent, View _root, int _localFieldCount, @NonNull androidx.appcompat.widget.LinearLayoutCompat panelItemDesc, @NonNull android.widget.ImageView panelItemIcon, @NonNull android.widget.TextView panelItemSummary, @NonNull android.widget.TextView panelItemTitle, @NonNull android.widget.ImageView phoneCloneQuestionnaire, @NonNull androidx.constraintlayout.widget.ConstraintLayout reportTipsPanel, @NonNull android.widget.ImageView rightArrowIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.panelItemDesc = panelItemDesc;
        this.panelItemIcon = panelItemIcon;
        this.panelItemSummary = panelItemSummary;
        this.panelItemTitle = panelItemTitle;
        this.phoneCloneQuestionnaire = phoneCloneQuestionnaire;
        this.reportTipsPanel = reportTipsPanel;
        this.rightArrowIcon = rightArrowIcon;
    }
}

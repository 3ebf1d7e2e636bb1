/*
 * Declares the view references of a select-all screen layout as public final fields for callers to
 * use directly. The nine views are two titles, a divider, a recycler list, a start button inside
 * its own layout, an unsupported tip text, a bottom divider and a percent-width container. The
 * constructor only stores the views it is given and passes the component, root and local field
 * count to ViewDataBinding. A subclass must look the views up and supply them in this order.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.grid.COUIPercentWidthConstraintLayout;
import com.oplus.foundation.activity.view.DividerView;
import com.oplus.foundation.activity.view.TransferRecyclerView;

public abstract class MelsaRenSelectAllLayoutBinding extends ViewDataBinding{
	@NonNull
    public final View bottomDivider;
    @NonNull
    public final DividerView dividerView;
    @NonNull
    public final TextView mainTitle;
    @NonNull
    public final TextView mainTitleTips;
    @NonNull
    public final TransferRecyclerView recyclerView;
    @NonNull
    public final COUIButton startButton;
    @NonNull
    public final RelativeLayout startButtonLayout;
    @NonNull
    public final COUIPercentWidthConstraintLayout tvLayout;
    @NonNull
    public final TextView tvUnsupportedTip;

    /**
     * Every view argument is expected non-null per the field annotations. Argument order is fixed
     * here, and the subclass casts its slots to match.
     */
    public MelsaRenSelectAllLayoutBinding(Object component, View view, int localFieldCount, View bottomDivider, DividerView dividerView, TextView mainTitle, TextView mainTitleTips, TransferRecyclerView recyclerView, COUIButton startButton, RelativeLayout startButtonLayout, COUIPercentWidthConstraintLayout tvLayout, TextView tvUnsupportedTip) {
        super(component, view, localFieldCount);
		this.bottomDivider = bottomDivider;
        this.dividerView = dividerView;
        this.mainTitle = mainTitle;
        this.mainTitleTips = mainTitleTips;
        this.recyclerView = recyclerView;
        this.startButton = startButton;
        this.startButtonLayout = startButtonLayout;
        this.tvLayout = tvLayout;
        this.tvUnsupportedTip = tvUnsupportedTip;
    }
}

/*
 * Declares a binding that exposes the two text views of a prepare-fast-transmission layout, a main
 * title and a subtitle, storing them after passing component, root and local field count to
 * ViewDataBinding.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class PrepareFastTransmissionLayoutBinding extends ViewDataBinding{
	@NonNull
    public final TextView mainTitle;
    @NonNull
    public final TextView subTitle;

    public PrepareFastTransmissionLayoutBinding(Object component, View view, int localFieldCount, TextView mainTitle, TextView subTitle) {
        super(component, view, localFieldCount);
        this.mainTitle = mainTitle;
        this.subTitle = subTitle;
    }
}

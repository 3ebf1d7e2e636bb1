/*
 * Declares a details-screen binding that exposes only the binding of its included large-head text
 * group, stored by the constructor after passing component, root and local field count to
 * ViewDataBinding.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MelsaRenSelectDetailsLayoutBinding extends ViewDataBinding{
	@NonNull
    public final LargeHeadTextGroupLayoutBinding largeHeadTextGroup;
    
    public MelsaRenSelectDetailsLayoutBinding(Object component, View view, int localFieldCount, LargeHeadTextGroupLayoutBinding largeHeadTextGroup) {
        super(component, view, localFieldCount);
        this.largeHeadTextGroup = largeHeadTextGroup;
    }
}

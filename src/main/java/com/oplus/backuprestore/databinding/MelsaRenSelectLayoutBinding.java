/*
 * Declares a selection screen binding that exposes two included bindings, the select-all part and
 * the select-details part, as public final fields. The constructor stores them after passing
 * component, root and local field count to ViewDataBinding.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MelsaRenSelectLayoutBinding extends ViewDataBinding{
	@NonNull
    public final MelsaRenSelectAllLayoutBinding selectAll;
    @NonNull
    public final MelsaRenSelectDetailsLayoutBinding selectDetails;
    
    public MelsaRenSelectLayoutBinding(Object component, View view, int localFieldCount, MelsaRenSelectAllLayoutBinding selectAll, MelsaRenSelectDetailsLayoutBinding selectDetails) {
        super(component, view, localFieldCount);
        this.selectAll = selectAll;
        this.selectDetails = selectDetails;
    }
}

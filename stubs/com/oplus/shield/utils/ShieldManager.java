// Stands in for the vendor app platform's access shield (com.oplus.shield.utils.ShieldManager):
// the shield is on once it has been set up in the platform's own process, off before.
package com.oplus.shield.utils;

import android.content.Context;

public final class ShieldManager {
    private static final ShieldManager INSTANCE = new ShieldManager();

    private volatile Context mContext;

    private ShieldManager() {
    }

    public static ShieldManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }

    public boolean isDisabled() {
        return mContext == null;
    }
}

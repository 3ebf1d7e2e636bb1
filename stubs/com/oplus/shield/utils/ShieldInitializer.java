// Stands in for the vendor app platform's start-up hook (com.oplus.shield.utils.ShieldInitializer):
// it hands the application context to the access shield.
package com.oplus.shield.utils;

import android.content.Context;

public final class ShieldInitializer {
    private ShieldInitializer() {
    }

    public static void init(Context context) {
        ShieldManager.getInstance().init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}

// Stand-in for the vendor flexible-window (floating window) manager: it packs the extra bundle into
// the activity options' bundle, and a configuration suits a flexible window on large screens.
package com.oplus.flexiblewindow;

import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.os.Bundle;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    public Bundle setExtraBundle(ActivityOptions options, Bundle extraBundle) {
        Bundle bundle = options.toBundle();
        bundle.putAll(extraBundle);
        return bundle;
    }

    public static boolean isFlexibleActivitySuitable(Configuration configuration) {
        return configuration.smallestScreenWidthDp >= 600;
    }
}

// Stand-in for the vendor feature-config service: a feature is present when the package manager
// reports it as a system feature.
package com.oplus.content;

import android.app.ActivityThread;
import android.content.Context;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        Context context = ActivityThread.currentApplication();
        return context != null && context.getPackageManager().hasSystemFeature(name);
    }
}

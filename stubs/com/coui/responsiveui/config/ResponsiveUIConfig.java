// Stand-in for the vendor UI library's ResponsiveUIConfig (com.coui.responsiveui.config), which no
// registry serves: holds the current UIConfig as LiveData and updates it on configuration changes.
// Plain Android tells no fold state; a screen at least 600dp on its short side counts as unfolded.
package com.coui.responsiveui.config;

import android.content.Context;
import android.content.res.Configuration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class ResponsiveUIConfig {
    private static final int UNFOLD_MIN_DP = 600;
    private static volatile ResponsiveUIConfig sDefault;

    private final MutableLiveData<UIConfig> mUiConfig = new MutableLiveData<>();

    private ResponsiveUIConfig(Context context) {
        mUiConfig.setValue(toUIConfig(context.getResources().getConfiguration()));
    }

    public static ResponsiveUIConfig getDefault(Context context) {
        if (sDefault == null) {
            synchronized (ResponsiveUIConfig.class) {
                if (sDefault == null) {
                    sDefault = new ResponsiveUIConfig(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return sDefault;
    }

    public LiveData<UIConfig> getUiConfig() {
        return mUiConfig;
    }

    public void onActivityConfigChanged(Configuration configuration) {
        UIConfig config = toUIConfig(configuration);
        if (!config.equals(mUiConfig.getValue())) {
            mUiConfig.setValue(config);
        }
    }

    private static UIConfig toUIConfig(Configuration configuration) {
        UIConfig.Status status = configuration.smallestScreenWidthDp >= UNFOLD_MIN_DP
                ? UIConfig.Status.UNFOLD : UIConfig.Status.FOLD;
        return new UIConfig(status, configuration.orientation,
                configuration.screenWidthDp, configuration.screenHeightDp);
    }
}

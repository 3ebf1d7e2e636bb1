package com.oplus.compat.net.wifi;

import android.net.wifi.WifiEnterpriseConfig;

import app.log.ReflectUtils2;

/**
 * The SIM number of an enterprise config, a hidden WifiEnterpriseConfig field of Android Q.
 */
public class WifiEnterpriseConfigNativeOplusCompat {
    private WifiEnterpriseConfigNativeOplusCompat() {
    }

    public static Object getSimNumCompat(WifiEnterpriseConfig config) {
        return ReflectUtils2.invokeMethodWithNoParams(config, WifiEnterpriseConfig.class.getName(), "getSimNum");
    }

    public static void setSimNumCompat(WifiEnterpriseConfig config, int simNum) {
        ReflectUtils2.invokeMethodWithParams(config, WifiEnterpriseConfig.class.getName(), "setSimNum",
                new Class<?>[]{int.class}, new Object[]{simNum});
    }
}

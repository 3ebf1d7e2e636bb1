/*
 * Controls access to the SIM-number getter and setter of a WifiEnterpriseConfig based on the
 * platform version. Only when the device is not Android R and is Android Q does a call reach the
 * private @OplusCompatibleMethod helpers, which forward to WifiEnterpriseConfigNativeOplusCompat.
 * Every other version throws UnSupportedApiVersionException.
 */
package com.oplus.compat.net.wifi;

import android.net.wifi.WifiEnterpriseConfig;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;

import app.backup.util2.VersionUtils;
/**
 * WifiEnterpriseConfigNative native methods for all the application.
 */
@Deprecated
public class WifiEnterpriseConfigNative {
    private WifiEnterpriseConfigNative() {
    }

    /**
     * Get the SIM number that enterprise config using.
     */
    @Deprecated
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String getSimNum(WifiEnterpriseConfig config)
            throws UnSupportedApiVersionException {
        // The R check runs first, so R gets its own message. Any version that is neither R nor Q
        // falls through to the exception with no message at the end.
        if (VersionUtils.isAndroidR()) {
            throw new UnSupportedApiVersionException("not supported in R");
        } else if (VersionUtils.isAndroidQ()) {
            // The helper returns Object, so this cast expects the forwarded value to be a String
            // or null. Any other type throws ClassCastException.
            return (String) getSimNumCompat(config);
        }
        throw new UnSupportedApiVersionException();
    }

    /**
     * Set the SIM number that enterprise would like to use.
     */
    @Deprecated @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void setSimNum(WifiEnterpriseConfig config, int simNum)
            throws UnSupportedApiVersionException {
        // Same order as getSimNum: R is rejected with a message, and only Q reaches the helper.
        if (VersionUtils.isAndroidR()) {
            throw new UnSupportedApiVersionException("not supported in R");
        } else if (VersionUtils.isAndroidQ()) {
            setSimNumCompat(config, simNum);
            return;
        }
        throw new UnSupportedApiVersionException();
    }


    @OplusCompatibleMethod
    private static Object getSimNumCompat(WifiEnterpriseConfig config) {
        return WifiEnterpriseConfigNativeOplusCompat.getSimNumCompat(config);
    }

    @OplusCompatibleMethod
    private static void setSimNumCompat(WifiEnterpriseConfig config, int simNum) {
        WifiEnterpriseConfigNativeOplusCompat.setSimNumCompat(config, simNum);
    }
}

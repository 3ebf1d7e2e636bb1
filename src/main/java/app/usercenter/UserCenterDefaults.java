/*
 * Static fallback values for UserCenterConfig. The config and context arguments are ignored in
 * every method shown. Device ID, open-ID bean, headers, SIM info and open ID come back as null, so
 * callers must check for it. Region and device name come back as "" and the version code as 0L.
 */
package app.usercenter;

import android.content.Context;

import com.platform.usercenter.network.data.HeaderOpenIdBean;
import com.platform.usercenter.tools.sim.TelEntity;

import java.util.Map;

/**
 * @description: 一些默认实现。
 */
public final class UserCenterDefaults {

    public static String defaultDeviceId(UserCenterConfig userCenterConfig,Context context){
        return null;
    }


    /**
     * The region is an empty string rather than null, so callers can append it without a null
     * check.
     */
    public static String defaultRegion(UserCenterConfig userCenterConfig){
        return "";
    }


    public static HeaderOpenIdBean defaultOpenIdBean(UserCenterConfig userCenterConfig,Context context) {
        return null;
    }

    /**
     * Used as the device name by UserCenterConfigImpl.
     */
    public static String defaultDeviceName(UserCenterConfig userCenterConfig, Context context)   {
        return "";
    }


    public static long defaultVersionCode(UserCenterConfig userCenterConfig,Context context) {
        return 0L;
    }



    public static Map<String, String> defaultHeaders(UserCenterConfig userCenterConfig) {
        return null;
    }


    public static TelEntity defaultSimInfo(UserCenterConfig userCenterConfig,Context context, int simIndex) {
        return null;
    }


    public static String defaultOpenId(UserCenterConfig userCenterConfig) {
        return null;
    }

}

/*
 * Implements UserCenterConfig, passing itself to UserCenterDefaults for most values, which as
 * shown return null, "" or 0. The secret and the token are null and the app key is "". The package
 * name comes from the caller's context. The base path comes instead from
 * SdkBaseApplication.appContext, which must be set before getBasePath is called.
 */
package app.usercenter;

import android.content.Context;

import com.platform.usercenter.network.data.HeaderOpenIdBean;
import com.platform.usercenter.tools.sim.TelEntity;

import java.util.Map;

import com.oplus.backuprestore.compat.SdkBaseApplication;

import app.tools.PackageUtils;

public class UserCenterConfigImpl implements UserCenterConfig {
    @Override
    public String getSecret() {
        return null;
    }

    @Override
    public HeaderOpenIdBean getOpenIdBean(Context context) {
        return UserCenterDefaults.defaultOpenIdBean(this,context);
    }

    @Override
    public String getToken() {
        return null;
    }


    @Override
    public String getDeviceId(Context context) {
        return UserCenterDefaults.defaultDeviceId(this,context);
    }

    @Override
    public String getOpenId() {
        return UserCenterDefaults.defaultOpenId(this);
    }

    @Override
    public String getRegion() {
        return UserCenterDefaults.defaultRegion(this);
    }

    @Override
    public String getDeviceName(Context mContext) {
        // The device name comes from defaultDeviceName, which always returns "".
        return UserCenterDefaults.defaultDeviceName(this,mContext);
    }

    @Override
    public long getVersionCode(Context mContext) {
        return UserCenterDefaults.defaultVersionCode(this,mContext);
    }


    @Override
    public String getPackageName(Context mContext) {
        return mContext.getPackageName();
    }

    @Override
    public Map getHeaders() {
        return UserCenterDefaults.defaultHeaders(this);
    }

    @Override
    public TelEntity getSimInfo(Context context, int simIndex) {
        return UserCenterDefaults.defaultSimInfo(this,context, simIndex);
    }

    @Override
    public int checkPermission(Context context, String permission) {
        // The returned int is whatever PackageUtils.getPermissionState reports for this context
        // and permission.
        return PackageUtils.getPermissionState(context, permission);
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getBasePath() {
        // Built as "/" + user dir name + "/" + package name: for user dir "d" and package "p.q"
        // the result is "/d/p.q".
        return "/" + PackageUtils.getUserDirName(SdkBaseApplication.appContext)
                + "/" + SdkBaseApplication.appContext.getPackageName();
    }

}

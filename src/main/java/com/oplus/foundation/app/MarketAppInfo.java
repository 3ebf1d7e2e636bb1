/*
 * A plain holder for an app's version code, version name and package name. Gson fills and writes
 * the private fields under the JSON keys named in their SerializedName annotations, and the
 * accessors only read and set those fields, with getAppVersion returning the version name.
 */
package com.oplus.foundation.app;

import com.google.gson.annotations.SerializedName;

public class MarketAppInfo {
    @SerializedName("appVersionCode")
    private long mAppVersionCode;
    @SerializedName("appVersion")
    private String mAppVersionName;
    @SerializedName("packageName")
    private String mPackageName;

    public long getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getAppVersion() {
        return mAppVersionName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppVersionCode(long versionCode) {
        mAppVersionCode = versionCode;
    }

    public void setAppVersion(String versionName) {
        mAppVersionName = versionName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}

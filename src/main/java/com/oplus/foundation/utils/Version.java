/*
 * Holds one device's version and capability record: model, Android and OS versions, app and
 * transfer versions, battery, free space, IDs, serial number, supported plugin IDs, feature flags
 * and config, brand, client ID and an oversea flag. toCompactString, also reached through
 * toSummary and serialize, writes 22 comma-separated fields in a fixed order, and parse reads them
 * back by position into the same object, so the two must change together. The compare methods
 * decide which device is newer from Android version prefixes, grouped OS version numbers and
 * transfer main versions. fillSupportPlugins and generateRandomId fill local fields before the
 * string is built.
 */
package com.oplus.foundation.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.clone.filter.DebugFlags;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.compat.OSCompatBase;
import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.melsaren.feature.FeatureConfig;

import app.settingitem.SettingItemsRestoreManager;

import app.util.CloneCacheUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup.util2.VersionUtils;
import backup.StringEncoder;

import app.log.Logger;

import melsaren.send.PluginProcessFactory;

/**
 * Version class.
 */
public class Version {

    private static final String TAG = "Version";
    public int mAndroidSdk;
    public String mAndroidVersion;
    public int mAppVersionCode;
    public String mBuildNumber;
    public long mAvailableSize;
    public int mBatteryLevel;
    public boolean mEnabled;
    public String mImei = "";
    public int mOsVersionInt;
    public String mOsVersion;
    public String mModel;
    public String mDeviceName;
    public int mTransferVersion;
    public boolean mFlagged;
    /**
     * INVALID marks "no random ID yet". generateRandomId only creates an ID while this value is
     * held, and resetRandomId restores it.
     */
    public String mRandomID = "INVALID";
    public String mSerialNumber = "";
    /**
     * The list and the dash-joined string hold the same plugin IDs. setSupportPlugins builds the
     * string from a list, and parse builds the list from a string.
     */
    public ArrayList<String> mSupportPluginList;
    public String mSupportPlugins;
    public String mFeatureConfig;
    // The brand travels in the encoded form detectBrand() compares with; it is never decoded.
    public String mBrand = "";
    public String mClientId = "";
    public boolean mIsOversea;

    /**
     * A bit set that hasFeatureFlag tests against.
     */
    public int mFeatureFlags = 0;

    /**
     * Brand define
     */
    public enum Brand {
        OPLUS_GREEN,
        OPLUS_RED,
        CHRYSANTHEMUM_DAD,
        CHRYSANTHEMUM_SON,
        MI,
        BLUE_V,
        THREE_STAR,
        /**
         * OTHER is the fallback when the encoded brand matches none of the known values.
         */
        OTHER,
    }

    /**
     * detect brands on source device
     *
     * @return detect brand
     */
    public static Brand detectBrand() {

        // Build.BRAND is encoded and compared with fixed encoded strings, and a null encoding
        // leaves the result at OTHER.
        String mBrand = CloneCacheUtils.getBase64EncodeString(Build.BRAND, true, false);
        Brand brand = Brand.OTHER;

        if (mBrand != null) {
            // The first exact, case-sensitive match on the encoded text decides the brand.
            if (mBrand.equals("b3Bwbw")) {
                brand = Brand.OPLUS_GREEN;
            } else if (mBrand.equals("b25lcGx1cw")) {
                brand = Brand.OPLUS_RED;
            } else if (mBrand.equals("aHVhd2Vp")) {
                brand = Brand.CHRYSANTHEMUM_DAD;
            } else if (mBrand.equals("aG9ub3I")) {
                brand = Brand.CHRYSANTHEMUM_SON;
            } else if (mBrand.equals("eGlhb21p")) {
                brand = Brand.MI;
            } else if (mBrand.equals("dml2bw")) {
                brand = Brand.BLUE_V;
            } else if (mBrand.equals("c2Ftc3VuZw")) {
                brand = Brand.THREE_STAR;
            }
        }

        return brand;
    }

    public String toCompactString(boolean shouldReplaceTargetOsVersionAsAosp) {
        StringBuilder os = new StringBuilder();
        // The OS version number sent at index 11 can differ from the stored one when the AOSP
        // replacement below applies.
        int targetOsVersion = mOsVersionInt;
        // Below Android R the OS version string is sent as is. From R on, "V7" is followed by the
        // number; for example, 23 gives "V723", and on an AOSP build with the flag set it gives
        // "V730", since R is 30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            os.append(mOsVersion);
        } else {
            if (DeviceUtilCompat.IS_AOSP && shouldReplaceTargetOsVersionAsAosp) {
                targetOsVersion = Build.VERSION_CODES.R;
            }
            os.append("V7").append(targetOsVersion);
        }

        // Fields are joined in the order parse reads them, indexes 0 to 21. A comma inside any
        // value would shift every later field, and a null string is written as "null". Only the
        // serial number is encoded here, and parse decodes it at index 16.
        return mModel + "," + mAndroidVersion + "," + os + "," + mAppVersionCode +
               "," + mBuildNumber + "," + mTransferVersion + "," + mBatteryLevel +
               "," + mAvailableSize + "," + mEnabled + "," + mImei +
               "," + mRandomID + "," + targetOsVersion +
               "," + mFeatureFlags + "," + mSupportPlugins + "," + mAndroidSdk +
               "," + mFlagged + "," +
               CloneCacheUtils.getBase64EncodeString(mSerialNumber, true, false) +
               "," + mDeviceName + "," + mFeatureConfig +
               "," + mBrand + "," + mClientId + "," + mIsOversea;
    }

    /**
     * The summary of this phone's version, in the form parse() reads back.
     */
    public String toSummary() {
        return toCompactString(false);
    }

    /**
     * Compare the major part of android/coloros version.
     *
     * @param right right version
     * @param left left version
     * @return 0 for equal
     */
    public final int compareMajorPrefix(String right, String left) {
        /* Only the first three characters are compared. */
        if (right.length() >= 3) {
            // Only the first three characters take part. For example, "11.0" and "10" become "11."
            // and "10", so this is a text comparison, not a numeric one.
            right = right.substring(0, 3);
        }
        if (left.length() >= 3) {
            left = left.substring(0, 3);
        }
        // The result is positive when right sorts after left, ignoring case, and 0 when the
        // prefixes match.
        return right.compareToIgnoreCase(left);
    }

    /**
     * Get major OS version, grouping neighbouring OS version numbers.
     *
     * @return major OS version number.
     */
    public int getOsMajorVersion() {
        int majorOsVersion;
        // Neighbouring numbers fold to one value: 9–11 give 9, 12–14 give 12, 15–17 give 16, 19–22
        // give 19, 23–25 give 23, 26–29 give 26. Any other value, below 9 or above 29, is returned
        // unchanged.
        if (mOsVersionInt >= 9 && mOsVersionInt <= 11) {
            majorOsVersion = 9;
        } else if (mOsVersionInt >= 12 && mOsVersionInt <= 14) {
            majorOsVersion = 12;
        } else if (mOsVersionInt >= 15 && mOsVersionInt <= 17) {
            majorOsVersion = 16;
        } else if (mOsVersionInt == 18) {
            if (mAndroidSdk < Build.VERSION_CODES.R) {
                majorOsVersion = 16;
            } else {
                majorOsVersion = 19;
            }
        } else if (mOsVersionInt >= 19 && mOsVersionInt <= 22) {
            majorOsVersion = 19;
        } else if (mOsVersionInt >= 23 && mOsVersionInt <= 25) {
            majorOsVersion = 23;
        } else if (mOsVersionInt >= 26 && mOsVersionInt <= 29) {
            majorOsVersion = 26;
        } else {
            majorOsVersion = mOsVersionInt;
        }

        final String tagLog = "getOSMajorVersion, osVersionInt = " + mOsVersionInt +
                ", androidSdk = " + mAndroidSdk + ", result = " + majorOsVersion;
        Logger.log(TAG, tagLog);
        return majorOsVersion;
    }

    /**
     * Check whether the major OS version of the current device is higher than that of the paired device.
     *
     * @param pairedVersion paired device version.
     * @return true for currOSVersion higher                                 ( > )
     *         false for currOSVersion same or lower than paired device       ( <= )
     *         true if pairedVersion is null
     */
    public final boolean isCurrOsVersionHigher(Version pairedVersion) {
        boolean ret = true;

        if (pairedVersion != null) {
            int pairedOsVersion = pairedVersion.getOsVersionInt();
            int majorCurrOSVersion = getOsMajorVersion();
            int majorPairedOSVersion = pairedVersion.getOsMajorVersion();
            // Grouped values are compared, so 22 against 19 is equal (both 19) and gives false,
            // while 23 against 22 gives true.
            ret = majorCurrOSVersion > majorPairedOSVersion;

            String tagLog = "isCurrOSVersionHigherThanPaired" + ret
                    + ", currOSVersion = " + mOsVersionInt
                    + ", pairedOSVersion = " + pairedOsVersion;
            Logger.print(TAG, tagLog);
        } else {
            Logger.w(TAG, "isCurrOSVersionHigherThanPaired, pairedVersion is null");
        }

        return ret;
    }

    /**
     * Check currVersion higher than paired device.
     *
     * @param pairedVersion paired device information.
     * @return true for currVersion higher                                  ( > )
     *         false for currVersion same or lower than paired version      ( <= )
     *         true if pairedVersion is null or incomplete
     */
    public boolean isCurrVersionHigher(Version pairedVersion) {

        if (pairedVersion == null) {
            Logger.w(TAG, "isCurrVersionHigherThanPaired, pairedVersion is null");
            return true;
        }

        String pairedAndroidVersion = pairedVersion.getAndroidVersion();
        String pairedOsVersion = pairedVersion.getOsVersion();
        Logger.log(TAG, "isCurrVersionHigherThanPaired, pairedAndroidVersion = " +
                pairedAndroidVersion + ", pairedOsVersion = " + pairedOsVersion);
        // If the paired device's Android or OS version string is missing, this device counts as
        // higher.
        if (pairedAndroidVersion != null && pairedOsVersion != null) {
            // A higher Android prefix decides at once. Otherwise the grouped OS version decides,
            // so a lower Android prefix with a higher OS group still returns true.
            if (compareMajorPrefix(mAndroidVersion, pairedAndroidVersion) > 0) {
                return true;
            }

            if (isCurrOsVersionHigher(pairedVersion)) {
                return true;
            }

            return false;
        }
        return true;
    }

    /**
     * Parse version string;
     *
     * @param version version string.
     * @return Version object.
     */
    public Version parse(String version) {
        // Fills this object in place and returns this, even when parsing stops part-way.
        try {
            final String separator = ",";
            // split drops trailing empty strings, and a string with fewer fields leaves the later
            // fields at their current values, so shorter strings still parse.
            String[] versionStrings = version.split(separator);
            for (int i = 0, length = versionStrings.length; i < length; i++) {
                String versionString = versionStrings[i];

                switch (i) {
                    case 0:
                        setModel(versionString);
                        break;
                    case 1:
                        setAndroidVersion(versionString);
                        break;
                    case 2:
                        // Stored as received, so this may be the "V7" plus number form that
                        // toCompactString writes from Android R on.
                        setOsVersion(versionString);
                        break;
                    case 3:
                        setAppVersionCode(Integer.parseInt(versionString));
                        break;
                    case 4:
                        setBuildNumber(versionString);
                        break;
                    case 5:
                        setTransferVersion(Integer.parseInt(versionString));
                        break;
                    case 6:
                        setBatteryLevel(Integer.parseInt(versionString));
                        break;
                    case 7:
                        setAvailableSize(Long.parseLong(versionString));
                        break;
                    case 8:
                        // parseBoolean gives true only for "true", ignoring case, and false for
                        // anything else; indexes 15 and 21 behave the same.
                        setEnabled(Boolean.parseBoolean(versionString));
                        break;
                    case 9:
                        setImei(versionString);
                        break;
                    case 10:
                        setRandomId(versionString);
                        break;
                    case 11:
                        // May hold R (30) instead of the sender's real number when the AOSP
                        // replacement was applied.
                        setOsVersionInt(Integer.parseInt(versionString));
                        break;
                    case 12:
                        setFeatureFlags(Integer.parseInt(versionString));
                        break;
                    case 13:
                        mSupportPlugins = versionString;
                        Logger.d(TAG, "parse, mSupportPlugins = " + mSupportPlugins);
                        if (mSupportPlugins != null) {
                            // An existing list object is cleared and refilled in place rather than
                            // replaced. An empty field yields a list holding one empty string.
                            String[] pluginsArray = mSupportPlugins.split("-");
                            if (pluginsArray != null) {
                                if (null == mSupportPluginList) {
                                    mSupportPluginList = new ArrayList<>();
                                }
                                mSupportPluginList.clear();
                                mSupportPluginList.addAll(Arrays.asList(pluginsArray));
                            }
                        }
                        break;
                    case 14:
                        try {
                            // A bad SDK number is swallowed so that parsing goes on to the later
                            // fields, and mAndroidSdk keeps its previous value.
                            setAndroidSdk(Integer.parseInt(versionString));
                        } catch (Exception e) {
                            // do nothing
                        }
                        break;
                    case 15: {
                        boolean flagged = false;
                        try {
                            flagged = Boolean.parseBoolean(versionString);
                        } catch (Exception e) {
                            Logger.e(TAG, "parse , exception:" + e);
                        }
                        setFlagged(flagged);
                        break;
                    }
                    case 16:
                        // The serial number arrives encoded, matching the encoding toCompactString
                        // applies.
                        String decodeSerialNumber =
                                CloneCacheUtils.getBase64DecodeString(versionString, false);
                        setSerialNumber(decodeSerialNumber);
                        break;
                    case 17:
                        setDeviceName(versionString);
                        break;
                    case 18: {
                        setFeatureConfig(versionString);
                        FeatureConfig featureConfig = FeatureConfig.INSTANCE;
                        // Besides storing the string, this pushes the received config into the
                        // global FeatureConfig, so parsing any version string changes that shared
                        // state.
                        FeatureConfig.setFeatureConfig(versionString);
                        break;
                    }
                    case 19:
                        setBrand(versionString);
                        break;
                    case 20:
                        setClientId(versionString);
                        break;
                    case 21:
                        setOversea(Boolean.parseBoolean(versionString));
                        break;
                    default:
                        // Indexes beyond 21 are logged and ignored, so extra fields sent by a
                        // newer peer do not fail parsing.
                        Logger.w(TAG, "invalid version string" + versionString);
                        break;
                }
            }
        } catch (RuntimeException e) {
            // Reached when a numeric field other than index 14 fails to parse, or when version is
            // null. Fields before the bad one keep their new values, later ones keep their old
            // values, and this is still returned.
            Logger.e(TAG, "parse version error, RuntimeException =" + e.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, "version string do not match!!!");
        }
        return this;
    }

    public void setRandomId(String randomId) {
        // Every random ID assignment, including those from parse, resetRandomId and
        // generateRandomId, also calls reportPairedBrand.
        this.mRandomID = randomId;

        VersionUtils.reportPairedBrand();
    }

    public void setSupportPlugins(ArrayList<String> supportPluginList) {
        if (supportPluginList != null) {
            Logger.d(TAG, "setSupportPlugins, supportPluginList = "
                    + Arrays.toString(supportPluginList.toArray()));
        }

        // The given list itself is kept, not a copy. For example, ["16", "950"] gives "16-950" and
        // an empty list gives "". A null list clears the list field but leaves mSupportPlugins as
        // it was.
        this.mSupportPluginList = supportPluginList;
        if (mSupportPluginList != null) {
            StringBuilder support = new StringBuilder();
            for (int i = 0, size = supportPluginList.size(); i < size; i++) {
                if (i == 0) {
                    support.append(supportPluginList.get(i));
                } else {
                    support.append("-").append(supportPluginList.get(i));
                }
            }

            mSupportPlugins = support.toString();
        }
    }

    /**
     * Get the supported plugin list.
     */
    public ArrayList<String> getSupportPlugins() {
        if (mSupportPluginList != null) {
            Logger.d(TAG, "getSupportPlugins, mSupportPluginList = "
                    + Arrays.toString(mSupportPluginList.toArray()));
        }

        // Returns the stored list itself, the same object getPluginList returns.
        return mSupportPluginList;
    }

    public boolean isFlagged() {
        return mFlagged;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setAndroidSdk(int androidSdk) {
        this.mAndroidSdk = androidSdk;
    }

    public void setAndroidVersion(String androidVersion) {
        this.mAndroidVersion = androidVersion;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.mAppVersionCode = appVersionCode;
    }

    public void setBuildNumber(String buildNumber) {
        this.mBuildNumber = buildNumber;
    }

    public void setAvailableSize(long availableSize) {
        this.mAvailableSize = availableSize;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.mBatteryLevel = batteryLevel;
    }

    public void setSerialNumber(String mSerialNumber) {
        this.mSerialNumber = mSerialNumber;
    }

    public void setFeatureConfig(String featureConfig) {
        this.mFeatureConfig = featureConfig;
    }

    public void setFeatureFlags(int mFeatureFlags) {
        this.mFeatureFlags = mFeatureFlags;
    }

    /**
     * return true if all bits of @featureFlag are set in the feature flags of @version.
     *
     * @param version source version instance
     * @param featureFlag a flag of feature to compare
     * @return true if all bits are set
     */
    public static boolean hasFeatureFlag(Version version, int featureFlag) {
        if (version == null) {
            return false;
        }
        // For example, flags 0b0110 with featureFlag 0b0010 give true, and with 0b0011 give false.
        // A featureFlag of 0 is true for any non-null version.
        return (version.getFeatureFlags() & featureFlag) == featureFlag;
    }

    public void setFlagged(boolean flagged) {
        this.mFlagged = flagged;
    }

    public void setImei(String imei) {
        this.mImei = imei;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public void setOsVersionInt(int osVersionInt) {
        this.mOsVersionInt = osVersionInt;
    }

    public void setOsVersion(String osVersion) {
        this.mOsVersion = osVersion;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public void setTransferVersion(int transferVersion) {
        this.mTransferVersion = transferVersion;
    }

    public void resetRandomId() {
        // Going back to INVALID lets generateRandomId create a fresh ID next time, and like any
        // setRandomId call it triggers reportPairedBrand.
        setRandomId("INVALID");
    }

    public int getAndroidSdk() {
        return mAndroidSdk;
    }

    public String getAndroidVersion() {
        return mAndroidVersion;
    }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getBuildNumber() {
        return mBuildNumber;
    }

    public long getAvailableSize() {
        return mAvailableSize;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        this.mBrand = brand;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        this.mClientId = clientId;
    }

    public boolean isOversea() {
        return mIsOversea;
    }

    public void setOversea(boolean oversea) {
        this.mIsOversea = oversea;
    }

    /**
     * The app's version name travels as the build number (createLocalVersion sets it from
     * versionName).
     */
    public String getAppVersionName() {
        return mBuildNumber;
    }

    public ArrayList<String> getPluginList() {
        return mSupportPluginList;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public int getFeatureFlags() {
        return mFeatureFlags;
    }

    public String getImei() {
        return mImei;
    }

    public String getModel() {
        return mModel;
    }

    public int getOsVersionInt() {
        return mOsVersionInt;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getRandomId() {
        return mRandomID;
    }

    public int getTransferVersion() {
        return mTransferVersion;
    }

    public String serialize() {
        return toCompactString(false);
    }

    /**
     * 获取只含应用版本号和传输版本号的Version字符串
     *
     * @return 只含应用版本号和传输版本号的Version字符串
     */
    public String toPartialString() {
        // Puts the app version code at index 3 and the transfer version at index 5, the positions
        // parse reads. For example, code 100 and transfer 1005 give ",,,100,,1005", and parsing
        // that sets the model, both version strings and the build number to empty strings.
        return ",,," + mAppVersionCode + ",," + mTransferVersion;
    }

    /**
     * Convert version to bundle.
     *
     * @return version in bundle.
     */
    public Bundle toBundle() {
        // Only ten fields go into the bundle. The two OS version keys come from ConstantCompat,
        // and the rest are fixed names.
        Bundle bundle = new Bundle();
        bundle.putString(ConstantCompat.getInstance().getOsVersionStrKey(), getOsVersion());
        bundle.putInt(ConstantCompat.getInstance().getOsVersionIntKey(), getOsVersionInt());
        bundle.putString("AndroidVersion", getAndroidVersion());
        bundle.putString("IMEI", getImei());
        bundle.putString("Model", getModel());
        bundle.putInt("AppVersionCode", getAppVersionCode());
        bundle.putLong("AvailableSize", getAvailableSize());
        bundle.putInt("BatteryLevel", getBatteryLevel());
        bundle.putInt("TransferVersion", getTransferVersion());
        bundle.putString("RandomID", getRandomId());
        return bundle;
    }

    /**
     * Compare the local device transfer version with the other device
     *
     * @param versionInNewPhone versionInNewPhone
     * @return difference of the main transfer versions; 1 if either version cannot be split;
     *         0 if versionInNewPhone is null
     */
    public int compareTransferVersion(Version versionInNewPhone) {
        if (versionInNewPhone != null) {
            int newVersion = versionInNewPhone.getTransferVersion();
            // Only the main parts are compared. For example, local 1203 and paired 1105 split to
            // 12 and 11, giving 1, and the minor parts never matter.
            int[] local = splitVersionCode(mTransferVersion);
            int[] other = splitVersionCode(newVersion);
            if (local != null && other != null) {
                return local[0] - other[0];
            }
            // Returned when either transfer version is 1000 or less and cannot be split.
            return 1;
        }
        Logger.w(TAG, "versionInNewPhone == null");
        return 0;

    }

    /**
     * A version of the old transfer protocol: its transfer version has no main/minor parts (1000
     * or less, see splitVersionCode).
     */
    public boolean isLegacyVersion() {
        return splitVersionCode(mTransferVersion) == null;
    }

    public final int[] splitVersionCode(int versionCode) {
        // Values above 1000 split into value / 100 and value % 100; for example, 1203 gives {12,
        // 3}. Values of 1000 and below give null, which isLegacyVersion reads as the old protocol.
        if (versionCode <= 1000) {
            return null;
        }
        int mainVer = versionCode / 100;
        int secondVer = versionCode % 100;
        return new int[] {mainVer, secondVer};
    }


    /**
     * 填充当前设备所支持的插件
     */
    public void fillSupportPlugins(Context context) {
        PluginInfo info = null;
        // Starts from every plugin PluginProcessFactory lists and keeps, in the returned order,
        // the IDs that pass each filter below.
        List<PluginInfo> pluginInfos = PluginProcessFactory.create(context, 0).getPluginInfoList();
        ArrayList<String> supportList = new ArrayList<>();
        for (int j = 0, size = pluginInfos.size(); j < size; j++) {
            info = pluginInfos.get(j);
            /*
             * Native 互传下，如果开关没有打开，不支持搜狗输入法插件
             */
            if (VersionUtils.isLocalMode()
                    && String.valueOf(950).equals(info.getUniqueID())
                    && !DebugFlags.isSogouEnabled()) {
                Logger.log(TAG,"fillSupportPlugins skip sogou InputMethod");
                continue;
            }

            /*
             * Native 互传下，如果开关没有打开，不支持该搜狗输入法插件
             */
            if (VersionUtils.isLocalMode()
                    && String.valueOf(960).equals(info.getUniqueID())
                    && !DebugFlags.isSogouCustomEnabled()) {
                Logger.log(TAG,"fillSupportPlugins skip sogou InputMethod");
                continue;
            }

            /*
             * Native 互传下，如果开关没有打开，不支持科大输入法插件
             */
            if (VersionUtils.isLocalMode()
                    && String.valueOf(1320).equals(info.getUniqueID())
                    && !DebugFlags.isIflyEnabled()) {
                Logger.log(TAG,"fillSupportPlugins skip ifly InputMethod");
                continue;
            }

            /*
             * 是否支持三方设置项插件的迁移
             */
            if (String.valueOf(1290).equals(info.getUniqueID())
                    && !SettingItemsRestoreManager.getInstance().isSupported(false, false)) {
                Logger.log(TAG,"fillSupportPlugins skip third setting item config");
                continue;
            }

            /*
             * 如果兼容库不支持该插件，则跳过
             */
            boolean isTypeSupported = OSCompatBase.getInstance().isTypeSupported(
                    info.getUniqueID(), VersionUtils.isLocalMode());
            if (!isTypeSupported) {
                continue;
            }

            supportList.add(info.getUniqueID());
        }
        // Replaces both the list and the dash-joined string, so the next toCompactString sends the
        // new set at index 13.
        setSupportPlugins(supportList);
    }

    /**
     * 生成随机ID
     */
    public void generateRandomId() {
        // An ID, once set, is kept until resetRandomId puts INVALID back.
        if (!"INVALID".equals(mRandomID)) {
            return;
        }

        SecureRandom random = new SecureRandom();
        byte [] macAddress = new byte[6];
        String macAddressString = "";
        StringBuilder sb = new StringBuilder();
        // Six random bytes become two hex digits each, joined by colons; for example, 0x0a and
        // 0xff start the text as "0a:ff". Negative bytes format as their unsigned value.
        random.nextBytes(macAddress);

        for(byte b : macAddress) {
            sb.append(macAddressString);
            sb.append(String.format("%02x", b));
            macAddressString=":";
        }

        // The colon-joined text is passed through StringEncoder.encode, and the encoded form is
        // what gets stored and sent.
        macAddressString = StringEncoder.encode(sb.toString());

        Logger.log(TAG, "generateRandomID randomID:" + macAddressString);
        setRandomId(macAddressString);
    }
}

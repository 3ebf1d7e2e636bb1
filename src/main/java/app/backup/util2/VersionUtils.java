/*
 * Holds the static pairing state for a transfer: this phone's Version, the paired phone's Version,
 * the connection mode, and cached brand strings. initVersion or getLocalVersion must run first
 * because they set appContext, which other methods dereference. createLocalVersion builds this
 * phone's Version, including a bitmask of feature flags. The bothSupport and bothHaveFlag helpers
 * test one bit on both sides. setPairedVersion stores the peer's Version and clears the brand
 * caches that getBrandName and getBrandBase64 rebuild from it.
 */
package app.backup.util2;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.backup.util.StatisticsHelper;
import app.backup.util.StorageSizeUtils;
import app.clone.filter.DebugFlags;
import app.log.Logger;
import app.util.CloneCacheUtils;

import com.oplus.backuprestore.compat.feature.FeatureCompat;
import com.oplus.backuprestore.compat.os.OSVersionCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.foundation.utils.Version;
import com.oplus.melsaren.feature.FeatureConfig;
import com.realme.backuprestore.R;

import java.nio.charset.StandardCharsets;

public class VersionUtils {
    private static final String LOG_TAG = "VersionUtils";

    /**
     * Set by initVersion and by getLocalVersion. getPackageName, setPairedPkgName, getBrandName
     * and createLocalVersion read it without a null check.
     */
    public static Context appContext;

    // 0 mean pair mode, 1 mean local mode, -1 init value
    public static int connectionMode = -1;
    /**
     * Built once by createLocalVersion and refreshed in place on later initVersion calls.
     */
    public static Version localVersion;

    /**
     * Null until setPairedVersion. Most readers go through getPairedVersion, which replaces null
     * with an empty Version.
     */
    public static Version pairedVersion;

    public static void setLocalMode() {
        connectionMode = 1;
    }

    public static void setPairedMode() {
        connectionMode = 0;
    }

    public static boolean isLocalMode() {
        return connectionMode == 1;
    }

    public static boolean isPairedMode() {
        return connectionMode == 0;
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    public static String getOsName() {
        return OSVersionCompat.getInstance().getOsVersionName();
    }

    /**
     * Only above SDK 28 is the release prefixed. A release "11" becomes "a11", while SDK 28
     * returns its release unchanged.
     */
    public static String getAndroidRelease() {
        if (Build.VERSION.SDK_INT > 28) {
            return "a" + Build.VERSION.RELEASE;
        }
        return Build.VERSION.RELEASE;
    }

    public static String getPairedPkgName() {
        return pairedPkgName;
    }

    public static String pairedPkgName;

    /**
     * Null or empty input falls back to a default name from resources, so appContext must already
     * be set.
     */
    public static void setPairedPkgName(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            pairedPkgName = appContext.getString(R.string.default_paired_pkg_name);
            return;
        }
        pairedPkgName = pkgName;
    }

    /**
     * Cache for getBrandBase64. setPairedVersion clears it.
     */
    public static String brandBase64;

    /**
     * Cache for getBrandName. setPairedVersion clears it.
     */
    public static String brandName;

    /**
     * Encodes the lowercased brand name as UTF-8 Base64 with no padding and no line wraps. The
     * result is cached until the next setPairedVersion.
     */
    public static String getBrandBase64() {
        if (brandBase64 != null) {
            return brandBase64;
        }
        brandBase64 = Base64.encodeToString(getBrandName().toLowerCase().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP);
        return brandBase64;
    }

    /**
     * Uses the paired Version's serial number, which createLocalVersion fills with the lowercased
     * device brand, and uppercases it, so "abc" becomes "ABC". When that field is empty, the
     * resource brand name is used only if the paired model contains it, ignoring case. Otherwise
     * the result is "OTHER".
     */
    public static String getBrandName() {
        if (brandName != null) {
            return brandName;
        }
        String brandNameDevice = getPairedVersion().getSerialNumber();
        if (TextUtils.isEmpty(brandNameDevice)) {
            brandNameDevice = appContext.getResources().getString(R.string.phone_clone_use_tips_brand_name_iphone);
            String deviceName = getPairedVersion().getModel();
            if (TextUtils.isEmpty(deviceName) || !deviceName.toLowerCase().contains(brandNameDevice.toLowerCase())) {
                brandNameDevice = "OTHER";
            }
        }
        brandName = brandNameDevice.toUpperCase();
        return brandName;
    }

    /**
     * A missing service or any exception yields false.
     */
    public static boolean isKeyguardSecure(final Context context) {
        boolean isSecure = false;
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) {
                isSecure = km.isKeyguardSecure();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "isKeyguardSecure " + e);
        }
        return isSecure;
    }

    /**
     * Never returns null. When no paired version is set, a new empty Version is returned each time
     * and not stored, so changes made to it are lost.
     */
    public static Version getPairedVersion() {
        Version version = pairedVersion;
        if (version == null) {
            Logger.info(LOG_TAG, "sPairedVersion == null, not init");
            version = new Version();
        }
        return version;
    }

    /**
     * Clears both brand caches so the next getBrandName call reads the new peer's fields.
     */
    public static void setPairedVersion(final Version version) {
        pairedVersion = version;
        brandName = null;
        brandBase64 = null;
    }

    /**
     * Resets appContext from the application's global context on every call, then returns the
     * cached local version or builds it.
     */
    public static Version getLocalVersion() {
        appContext = BackupRestoreApplication.getGlobalContext();
        if (localVersion != null) {
            return localVersion;
        } else {
            return initVersion(appContext);
        }
    }

    /**
     * Synchronized so concurrent first calls do not both build the local version. Repeat calls
     * only refresh the keyguard flag, and FeatureConfig.init runs every time.
     */
    public static synchronized Version initVersion(final Context context) {
        appContext = context.getApplicationContext();
        FeatureConfig.init();
        if (null == localVersion) {
            localVersion = createLocalVersion();
        } else {
            localVersion.setFlagged(isKeyguardSecure(appContext));
        }
        return localVersion;
    }

    /**
     * True only when both are non-null, both report isEnabled false, and both have an OS version
     * number above 0.
     */
    public static boolean areBothValid(Version local, Version other) {
        return (null != local && !local.isEnabled() && local.getOsVersionInt() > 0)
                && (null != other && !other.isEnabled() && other.getOsVersionInt() > 0);
    }

    /**
     * Always returns false.
     */
    public static boolean isUnsupported() {
        return false;
    }


    /**
     * Tests bit 0x80. Flags 0x180 pass both this check and the 0x100 check.
     */
    public static boolean hasFlag128(Version version) {
        if (version == null) {
            return false;
        }

        return ((version.getFeatureFlags() & 0x80) == 0x80);

    }

    public static boolean hasFlag256(Version version) {
        if (version == null) {
            return false;
        }

        return ((version.getFeatureFlags() & 0x100) == 0x100);

    }

    /**
     * getLocalVersion may build the local version here. getPairedVersion is never null, so when
     * unpaired the result depends on the flags of an empty Version.
     */
    public static boolean bothSupport512() {
        Version localVersion = getLocalVersion();
        Version pairedVersion = getPairedVersion();

        boolean isLocalSupport = localVersion != null ? ((localVersion.getFeatureFlags() & 0x200) == 0x200) : false;
        boolean isRemoteSupport = pairedVersion != null ? ((pairedVersion.getFeatureFlags() & 0x200) == 0x200) : false;

        return isLocalSupport && isRemoteSupport;
    }

    public static boolean bothSupport8192() {
        Version localVersion = getLocalVersion();
        Version pairedVersion = getPairedVersion();

        boolean isLocalSupport = localVersion != null ? ((localVersion.getFeatureFlags() & 0x2000) == 0x2000) : false;
        boolean isRemoteSupport = pairedVersion != null ? ((pairedVersion.getFeatureFlags() & 0x2000) == 0x2000) : false;

        return isLocalSupport && isRemoteSupport;
    }

    public static boolean bothSupport16384() {
        Version localVersion = getLocalVersion();
        Version pairedVersion = getPairedVersion();

        boolean isLocalSupport = localVersion != null ? ((localVersion.getFeatureFlags() & 0x4000) == 0x4000) : false;
        boolean isRemoteSupport = pairedVersion != null ? ((pairedVersion.getFeatureFlags() & 0x4000) == 0x4000) : false;

        return isLocalSupport && isRemoteSupport;
    }

    public static boolean bothSupport32() {
        Version localVersion = getLocalVersion();
        Version pairedVersion = getPairedVersion();

        boolean isLocalSupport = (localVersion != null ? (localVersion.getFeatureFlags() & 0x20) == 0x20 : false);
        boolean isRemoteSupport = (pairedVersion != null ? (pairedVersion.getFeatureFlags() & 0x20) == 0x20 : false);

        return isLocalSupport && isRemoteSupport;
    }

    /**
     * Unlike the bothSupport methods, these take both versions as arguments, and a null argument
     * counts as not set.
     */
    public static boolean bothHaveFlag1024(Version local, Version remote) {
        boolean isLocalSupport = local != null ? ((local.getFeatureFlags() & 0x400) == 0x400) : false;
        boolean isRemoteSupport = remote != null ? ((remote.getFeatureFlags() & 0x400) == 0x400) : false;

        return isLocalSupport && isRemoteSupport;
    }

    public static boolean bothHaveFlag64(Version local, Version remote) {
        boolean isLocalSupport = local != null ? ((local.getFeatureFlags() & 0x40) == 0x40) : false;
        boolean isRemoteSupport = remote != null ? ((remote.getFeatureFlags() & 0x40) == 0x40) : false;

        return isLocalSupport && isRemoteSupport;
    }

    /**
     * Needs appContext set, which initVersion does first. If the package lookup fails, the build
     * number becomes "0.0.1" and the version code 0. Transfer version 1012 is the threshold that
     * isPairedSupportFusion checks on the peer.
     */
    public static synchronized Version createLocalVersion() {
        Version localVersion = new Version();
        localVersion.setModel(Build.MODEL);
        localVersion.setAndroidVersion(getAndroidRelease());
        localVersion.setAndroidSdk(Build.VERSION.SDK_INT);
        localVersion.setOsVersion(getOsName());
        localVersion.setTransferVersion(1012);
        localVersion.setOsVersionInt(OSVersionCompat.getInstance().getApiLevel());
        try {
            PackageInfo pf = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            localVersion.setBuildNumber(pf.versionName);
            localVersion.setAppVersionCode(pf.versionCode);
        } catch (Exception e) {
            localVersion.setBuildNumber("0.0.1");
            localVersion.setAppVersionCode(0);
        }

        localVersion.setFlagged(isKeyguardSecure(appContext));

        localVersion.setAvailableSize(StorageSizeUtils.getSdCardAvailableSize());
        localVersion.setEnabled(DeviceUtilCompat.getInstance().isRemotePackageAvailable());
        // Flags start from the new Version's own value ORed with 0x1. 0x2 and 0x4 depend on device
        // features, and 0x1000 needs debug on and tablet layout disallowed. All other bits are
        // added every time. Starting from 0 with no optional features, the result is 0xEFE1.
        int featureFlags = localVersion.getFeatureFlags() | 0x1;
        if (FeatureCompat.getInstance().supportVerifyCodeCheck()) {
            featureFlags |= 0x2;
        }
        if (FeatureCompat.getInstance().supportEncodeDecode()) {
            featureFlags |= 0x4;
        }
        featureFlags |= 0x20 | 0x40 | 0x200 | 0x2000 | 0x80 | 0x100 | 0x800;
        if (DebugFlags.isEnabled() && !DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            featureFlags |= 0x1000;
        }
        featureFlags |= 0x4000 | 0x8000 | 0x400;
        localVersion.setFeatureFlags(featureFlags);
        localVersion.setSerialNumber(Build.BRAND.toLowerCase());
        localVersion.setBrand(CloneCacheUtils.getBase64EncodeString(Build.BRAND, true, false));
        localVersion.setOversea(DeviceUtilCompat.getInstance().isOversea());
        localVersion.setDeviceName(appContext.getPackageName());
        localVersion.setFeatureConfig(FeatureConfig.INSTANCE.getFeatureConfig());
        return localVersion;
    }

    /**
     * Reads the fields directly without lazy init, and returns 1 when either version is missing.
     */
    public static int comparePairedVersion() {
        if (localVersion != null && pairedVersion != null) {
            return localVersion.compareTransferVersion(pairedVersion);
        }
        return 1;
    }

    /**
     * Treats a missing local or paired version as compatible.
     */
    public static boolean isVersionCompatible() {
        if (localVersion != null && pairedVersion != null) {
            return localVersion.isCurrVersionHigher(pairedVersion);
        }
        return true;
    }

    /**
     * The flag is stored through setBatteryLevel. Nothing happens while appContext is null.
     * Otherwise initVersion creates the local version first so the setter has a target.
     */
    public static void setLocalTransferFlag(int flag) {
        if (appContext != null) {
            if (localVersion != null) {
                localVersion.setBatteryLevel(flag);
            } else {
                VersionUtils.initVersion(appContext);
                localVersion.setBatteryLevel(flag);
            }
        }
    }

    /**
     * The mode picks whose random ID to report. In the initial mode -1 an empty string is
     * reported.
     */
    public static void reportPairedBrand() {
        String randomId = "";
        if (VersionUtils.isPairedMode()) {
            Version pairedVersion = VersionUtils.getPairedVersion();
            if (pairedVersion != null) {
                randomId = pairedVersion.getRandomId();
            }
        } else if (VersionUtils.isLocalMode()) {
            Version version = VersionUtils.getLocalVersion();
            if (version != null) {
                randomId = version.getRandomId();
            }
        }
        StatisticsHelper.reportRandomId(randomId);
    }

    /**
     * Encodes the paired serial number without lowercasing, unlike getBrandBase64, and compares it
     * with two fixed encoded values.
     */
    public static boolean isPairedSpecialBrand() {
        String brandName = getPairedVersion().getSerialNumber();
        String brand = Base64.encodeToString(brandName.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP);
        return brand.equals("aHVhd2Vp") || brand.equals("aG9ub3I");
    }

    /**
     * Needs a non-empty serialized form and an Android version field that starts with "ios",
     * ignoring case.
     */
    public static boolean isPairedIos() {
        Version version = getPairedVersion();
        if (version == null) {
            return false;
        }
        String serial = version.serialize();
        if (!TextUtils.isEmpty(serial)) {
            String androidVersion = version.getAndroidVersion();
            if (!TextUtils.isEmpty(androidVersion)) {
                return androidVersion.toLowerCase().startsWith("ios");
            }
        }
        return false;
    }


    /**
     * A peer whose transfer version is at least 1012, the value createLocalVersion sends, counts
     * as supporting it.
     */
    public static boolean isPairedSupportFusion() {
        int pairedTransferVersion = getPairedVersion().getTransferVersion();
        Logger.info(LOG_TAG, "isPairedSupportFusion pairedTransferVersion = " + pairedTransferVersion);
        return pairedTransferVersion >= 1012;
    }

    // ---- the forms the callers use ----

    /** This phone's version (same as getLocalVersion). */
    public static Version getVersion() {
        return getLocalVersion();
    }

    public static Version getSelfVersion() {
        return getLocalVersion();
    }

    /**
     * Means R or later, not exactly R.
     */
    public static boolean isAndroidR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Means Q or later, not exactly Q.
     */
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Delegates to isPairedSpecialBrand, so it checks the paired phone, not this one.
     */
    public static boolean isHuaweiBrand() {
        return isPairedSpecialBrand();
    }

    /**
     * The time rule message needs both sides to report flag 0x8000, which createLocalVersion sets
     * together with the remaining-time flag 0x4000.
     */
    public static boolean isTimeRuleEnabled() {
        // Reads the cached fields without initialising them, so this is false until the local
        // version is built and setPairedVersion has run.
        boolean isLocalSupport = localVersion != null && (localVersion.getFeatureFlags() & 0x8000) == 0x8000;
        boolean isRemoteSupport = pairedVersion != null && (pairedVersion.getFeatureFlags() & 0x8000) == 0x8000;
        return isLocalSupport && isRemoteSupport;
    }

    /** Paired mode is chosen on the old phone, so there this phone is the old one. */
    public static Version getOldPhoneVersion() {
        // In local mode or the initial mode this returns getPairedVersion, which is never null.
        return isPairedMode() ? getLocalVersion() : getPairedVersion();
    }

    public static Version getNewPhoneVersion() {
        // Returns the raw field in paired mode, which is null before setPairedVersion, unlike
        // getPairedVersion.
        return isPairedMode() ? pairedVersion : getLocalVersion();
    }
}

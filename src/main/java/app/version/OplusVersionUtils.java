/*
 * Detects a vendor ROM and vendor feature flags through platform classes reached by reflection.
 * The ROM check reads a system property through SystemProperties.get, looks for two markers, falls
 * back to a package-manager system feature, and also requires SdkVersions.isAtLeastNougatMr1().
 * isFeatureSupported resolves a named int constant on OpFeatures and passes it to isSupport; any
 * reflection failure gives false.
 */
package app.version;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.log.Logger;
import app.log.ReflectUtils2;
import app.log.SdkVersions;

public class OplusVersionUtils {
    public static boolean hasOnePlusSystemFeature(Context context) {
        return context.getPackageManager().hasSystemFeature("com.ixlalor.software.oos");
    }

    public static boolean isOnePlusRom(Context context) {
        String propertiesClass = "android.os.SystemProperties";
        String romBuildVersion = (String) ReflectUtils2.invokeMethodWithParams(null, propertiesClass, "get", new Class[]{String.class}, new String[]{"persist.sys.version.ota"});
        Logger.info("OplusVersionUtils", "romBuild = " + romBuildVersion);
        // The SDK check is ANDed with the whole expression, so even a matching property returns
        // false when that check fails. A null or empty property leaves the decision to the
        // system-feature lookup, which is skipped when the property already matches.
        return ((!TextUtils.isEmpty(romBuildVersion) && (romBuildVersion.contains("OnePlus") || romBuildVersion.contains("P7819"))) || hasOnePlusSystemFeature(context)) && (SdkVersions.isAtLeastNougatMr1());
    }

    // Reads the named constant from OpFeatures by reflection and asks isSupport for it
    public static boolean isFeatureSupported(String featureName) {
        // featureName must name a static int field on OpFeatures; a missing class, field or
        // method, or a failed invoke, is logged and leaves supported false.
        boolean supported = false;
        try {
            Class<?> opFeaturesClass = Class.forName("android.util.OpFeatures");
            Method isSupportMethod = opFeaturesClass.getDeclaredMethod("isSupport", int[].class);
            Field s = opFeaturesClass.getDeclaredField(featureName);
            isSupportMethod.setAccessible(true);
            s.setAccessible(true);
            int[] featureIds = new int[1];
            featureIds[0] = s.getInt(null);
            // Wrapping featureIds in an Object[] passes the int[] as the single argument instead
            // of letting varargs spread it.
            supported = (Boolean) isSupportMethod.invoke(null, new Object[]{featureIds});
        } catch (Exception e) {
            Logger.w("OplusVersionUtils", featureName + " is not supported. " + e);
        }
        return supported;
    }

    public static boolean isUsvModeSupported() {
        return isFeatureSupported("OP_FEATURE_USV_MODE");
    }
}

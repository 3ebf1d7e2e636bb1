/*
 * Picks the platform package name. It returns a fixed name when ShieldStatus reports that
 * platform, and otherwise asks HeytapPlatform for its constant.
 */
package app.platform.access;

import com.oplus.compatsdk.annotation.OplusCompatibleMethod;
import com.oplus.shield.utils.ShieldStatus;

public class PlatformConfig {
    public static long sessionTimeoutMillis = 7200000;
    public static int defaultLimit = 40;

    /**
     * 获取appplatform的包名
     *
     * @return 包名
     */
    public static String getPlatformPackage() {
        if (ShieldStatus.isOplusPlatform()) {
            return "com.oplus.appplatform";
        } else {
            // The cast holds because getFallbackPackage only passes through HeytapPlatform's
            // String constant.
            return (String) getFallbackPackage();
        }
    }

    @OplusCompatibleMethod
    public static Object getFallbackPackage() {
        return HeytapPlatform.getHeytapPackage();
    }
}

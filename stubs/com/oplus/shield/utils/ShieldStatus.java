// Stands in for the vendor app platform's status checks (com.oplus.shield.utils.ShieldStatus):
// which platform this phone runs, read from the vendor OS version (0 on a plain Android phone).
package com.oplus.shield.utils;

import com.oplus.os.OplusBuild;

public final class ShieldStatus {
    private ShieldStatus() {
    }

    /** The vendor's own OS. */
    public static boolean isOplusPlatform() {
        return OplusBuild.getOplusOSVERSION() > 0;
    }

    /** The system-core flavour of the platform; only a vendor OS build that names it has it. */
    public static boolean isSystemCorePlatform() {
        return isOplusPlatform() && "systemcore".equals(android.os.SystemProperties.get("ro.oplus.platform.type", ""));
    }
}

// Stand-in for the vendor OS build information class: the vendor OS API level comes from system
// properties (0 where the vendor OS is absent, as on plain Android).
package com.oplus.os;

import android.os.SystemProperties;

public class OplusBuild {
    static final String PROP_SDK_VERSION = "ro.build.version.oplus.api";
    static final String PROP_SDK_SUB_VERSION = "ro.build.version.oplus.sub_api";

    public static int getOplusOSVERSION() {
        return SystemProperties.getInt(PROP_SDK_VERSION, 0);
    }

    public static class VERSION {
        public static final int SDK_VERSION = SystemProperties.getInt(PROP_SDK_VERSION, 0);
        public static final int SDK_SUB_VERSION = SystemProperties.getInt(PROP_SDK_SUB_VERSION, 0);
    }
}

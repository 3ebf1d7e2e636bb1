package version;

import app.log.Logger;
import com.oplus.os.OplusBuild;

public class VersionUtils {
    /**
     * Get System OS Version to verify needed OS Data are supported
     */
    public static synchronized boolean isOplusOsVersionSupported() {
        // Catching Throwable also covers a missing OplusBuild class or method on other builds, so
        // those devices report unsupported instead of crashing.
        try {
            int currentOAMVersion = OplusBuild.getOplusOSVERSION();
            // Versions below 22, or any failure reading the version, count as unsupported.
            return currentOAMVersion >= 22;
        } catch (Throwable throwable) {
            Logger.warn("VersionUtils", "Get OsVersion Exception : " + throwable.toString());
        }
        return false;
    }

}

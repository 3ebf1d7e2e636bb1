/*
 * Supplies the fallback platform package name as a plain string constant.
 */
package app.platform.access;

public class HeytapPlatform {

    public static Object getHeytapPackage() {
        return "com.heytap.appplatform";
    }
}

/*
 * Returns two fixed package name strings, typed as Object, for the app platform and its
 * dispatcher.
 */
package app.platform2;

public class AppPlatformPackages {
    public static Object getAppPlatformPackage() {
        return "com.heytap.appplatform";
    }

    public static Object getDispatcherPackage() {
        return "com.heytap.appplatform.dispatcher";
    }
}

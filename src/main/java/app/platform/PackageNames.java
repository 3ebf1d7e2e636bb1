package app.platform;

public  class PackageNames {

    /**
     * These return Object, so callers needing a String must cast.
     */
    public static Object getAppPlatformPackage() {
        return "com.heytap.appplatform";
    }

    public static Object getEponaBinderPackage(){
        return "com.heytap.epona.binder";
    }

    public static Object getEponaExtBinderPackage() {
        return "com.heytap.epona.ext_binder";
    }

    /**
     * The package whose name app paths carry before they are converted (as in PathConvertCompatProxy).
     */
    public static String getMainPackage() {
        return "com.coloros.backuprestore";
    }

}

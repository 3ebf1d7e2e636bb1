/*
 * Supplies a fixed permission-name string and a token obtained from `PermissionToken`.
 */
package app.security;

public class PermissionConstants {
    public static Object getSecurityPermission() {
        return "com.oppo.permission.safe.SECURITY";
    }

    public static Object getPermissionToken() {
        return PermissionToken.get();
    }
}

/*
 * Checks whether the running application's package name matches the one `PackageIdentity` reports,
 * and calls `SettingItemWriter.write` when it differs.
 */
package app.security;

import android.content.Context;

import identity.PackageIdentity;

public class PackageVerifier {
    public static void verifyPackage(Context context) {
        if (!context.getApplicationInfo().packageName.equals(PackageIdentity.getPackageName())) {
            SettingItemWriter.write(context);
        }
    }
}

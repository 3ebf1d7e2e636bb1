@file:JvmName("PackageManagerCompatFactory")

package app.telmelor

import app.log.SdkVersions
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.content.pm.IPackageManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompatV113
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompatVL
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompatVR
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompatVS
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Creates an instance of the appropriate IPackageManagerCompat implementation based on the Android and OS version.
 *
 * @return An instance of IPackageManagerCompat suitable for the current version.
 */
fun createPackageManagerCompat(): IPackageManagerCompat {
    // Order matters: S is checked before the OS target, which is checked before R, so newer SDKs
    // win even on a matching OS version.
    return when {
        SdkVersions.isAtLeastS() -> PackageManagerCompatVS(SdkCompatO2OSApplication.getInstance())
        // Used below S when the OS reports its target version, ahead of the plain R and older
        // implementations.
        OSVersionCompat.getInstance().isAtLeastTarget() -> PackageManagerCompatV113(SdkCompatO2OSApplication.getInstance())
        SdkVersions.isAtLeastR() -> PackageManagerCompatVR(SdkCompatO2OSApplication.getInstance())
        else -> PackageManagerCompatVL(SdkCompatO2OSApplication.getInstance())
    }
}

/*
 * Picks the IUsbEnvironmentCompat implementation by SDK level on each create call and returns a
 * new instance.
 */
package app.compat2

import app.log.SdkVersions
import com.oplus.backuprestore.compat.os.IUsbEnvironmentCompat
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompatVL
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompatVR
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompatVS

object UsbEnvironmentCompatProvider {

    @JvmStatic
    fun create(): IUsbEnvironmentCompat {
        // The checks run from newest to oldest, so an S device gets the VS class even though
        // isAtLeastR also holds; anything below R gets VL.
        return when {
            SdkVersions.isAtLeastS() -> UsbEnvironmentCompatVS()
            SdkVersions.isAtLeastR() -> UsbEnvironmentCompatVR()
            else -> UsbEnvironmentCompatVL()
        }
    }
}

/*
 * Holds an in-memory provision flag and reads the system DEVICE_PROVISIONED setting. The flag and
 * the setting are separate: setProvisionFlag never changes what isSetupIncomplete reports.
 */
package app.backup.util2

import android.content.Context

object DeviceSetupState {
    /**
     * Process-wide and not persisted, so it starts as false each time the process starts.
     */
    private var provisionFlag = false
    
    @JvmStatic
    fun getProvisionFlag(): Boolean {
        return provisionFlag
    }
    
    @JvmStatic
    fun setProvisionFlag(flag: Boolean) {
        provisionFlag = flag
    }
    
    fun isSetupIncomplete(context: Context?): Boolean {
        // The default of 1 makes a missing setting count as provisioned, so setup is reported
        // incomplete only when the stored value differs from 1.
        val provisioned = android.provider.Settings.Global.getInt(
            context?.contentResolver,
            android.provider.Settings.Global.DEVICE_PROVISIONED, 1
        )
        return provisioned != 1
    }

    /** The setup wizard is running while the device is not provisioned yet. */
    @JvmStatic
    fun isInSetupWizard(context: Context?): Boolean = isSetupIncomplete(context)
}

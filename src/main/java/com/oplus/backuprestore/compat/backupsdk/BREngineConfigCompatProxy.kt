/*
 * Keeps the paired phone OS version as an int under one fixed Bundle key.
 */
package com.oplus.backuprestore.compat.backupsdk

import android.os.Bundle

class BREngineConfigCompatProxy : IBREngineConfigCompat {

    override fun getPairedPhoneOsVersion(engineConfig: Bundle): Int {
        // Bundle.getInt returns 0 when the key is absent.
        return engineConfig.getInt("paired_phone_os_version")
    }

    override fun setPairedPhoneOsVersion(engineConfig: Bundle, osversion: Int) {
        engineConfig.putInt("paired_phone_os_version", osversion)
    }

}

/*
 * Contract for reading and writing the paired phone OS version in an engine config Bundle.
 */
package com.oplus.backuprestore.compat.backupsdk

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IBREngineConfigCompat : ReflectClassNameInstance {

    fun getPairedPhoneOsVersion(engineConfig: Bundle): Int

    fun setPairedPhoneOsVersion(engineConfig: Bundle, osversion: Int)

}

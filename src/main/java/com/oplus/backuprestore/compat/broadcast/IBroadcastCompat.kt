/*
 * Declares the restore broadcast hooks that each variant supplies; extending
 * ReflectClassNameInstance matches the type used when the wrapper loads one by class name.
 */
package com.oplus.backuprestore.compat.broadcast

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IBroadcastCompat : ReflectClassNameInstance {
    fun sendRestoreAppStartBroadcast()

    fun sendRestoreEndBroadcast(bundle: Bundle, extraInfoBundle: Bundle)

    fun sendRestoreAppEndBroadcast()

    fun onPreRestore()

    fun sendProcessorStartBroadcast()
}

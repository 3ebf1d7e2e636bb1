/*
 * Implements every broadcast hook as an empty method, so code given this variant sends nothing and
 * needs no context or permission.
 */
package com.oplus.backuprestore.compat.broadcast

import android.os.Bundle

class BroadcastCompatVL : IBroadcastCompat {
    override fun sendRestoreAppStartBroadcast() {
    }

    override fun sendRestoreEndBroadcast(bundle: Bundle, extraInfoBundle: Bundle) {
    }

    override fun sendRestoreAppEndBroadcast() {
    }

    override fun onPreRestore() {
    }

    override fun sendProcessorStartBroadcast() {
    }
}

/*
 * Static pass-throughs that forward ConnectivityManager ARP-file and tethering calls to
 * ConnectivityManagerWrapper, turning its start-tethering callback into two plain Runnables.
 */
package com.oplus.compat.net;

import android.net.ConnectivityManager;
import android.os.Handler;

import com.color.inner.net.ConnectivityManagerWrapper;

public class ConnectivityManagerNativeOplusCompat {

    /**
     * Returns the wrapper's result as a plain Object, so callers must cast it themselves.
     */
    public static Object readArpFileCompat(ConnectivityManager connectivityManager) {
        return ConnectivityManagerWrapper.readArpFile(connectivityManager);
    }

    public static void stopTetheringQCompat(ConnectivityManager connectivityManager, int tethertype) {
        ConnectivityManagerWrapper.stopTethering(connectivityManager, tethertype);
    }

    /**
     * The argument order differs from the wrapper's: tethertype and showProvisioningUi come after
     * the callbacks here but before them in the wrapped call.
     */
    public static void startTetheringCompat(ConnectivityManager connectivityManager, Runnable started, Runnable failed, Handler handler, int tethertype, boolean showProvisioningUi) {
        ConnectivityManagerWrapper.startTethering(connectivityManager, tethertype, showProvisioningUi, new ConnectivityManagerWrapper.OnStartTetheringCallbackWrapper() {

            @Override // com.color.inner.net.ConnectivityManagerWrapper.OnStartTetheringCallbackWrapper
            public void onTetheringStarted() {
                // started and failed must be non-null, because each is run without a null check.
                started.run();
            }

            @Override // com.color.inner.net.ConnectivityManagerWrapper.OnStartTetheringCallbackWrapper
            public void onTetheringFailed() {
                failed.run();
            }
        }, handler);
    }
}

// Stands in for the vendor's ConnectivityManager wrapper (com.color.inner.net): tethering through
// the platform ConnectivityManager, and the ARP table read from /proc/net/arp.
package com.color.inner.net;

import android.net.ConnectivityManager;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public final class ConnectivityManagerWrapper {
    private ConnectivityManagerWrapper() {
    }

    public abstract static class OnStartTetheringCallbackWrapper {
        public void onTetheringStarted() {
        }

        public void onTetheringFailed() {
        }
    }

    /** IP address -> hardware address of the neighbours in the ARP table; empty when unreadable. */
    public static HashMap<String, String> readArpFile(ConnectivityManager connectivityManager) {
        HashMap<String, String> table = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            reader.readLine(); // column titles
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4) {
                    table.put(cols[0], cols[3]);
                }
            }
        } catch (IOException e) {
            // no ARP table
        }
        return table;
    }

    public static void stopTethering(ConnectivityManager connectivityManager, int type) {
        connectivityManager.stopTethering(type);
    }

    public static void startTethering(ConnectivityManager connectivityManager, int type, boolean showProvisioningUi,
                                      OnStartTetheringCallbackWrapper callback, Handler handler) {
        connectivityManager.startTethering(type, showProvisioningUi, new ConnectivityManager.OnStartTetheringCallback() {
            @Override
            public void onTetheringStarted() {
                callback.onTetheringStarted();
            }

            @Override
            public void onTetheringFailed() {
                callback.onTetheringFailed();
            }
        }, handler);
    }
}

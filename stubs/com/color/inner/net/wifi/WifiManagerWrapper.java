// Stands in for the vendor's WifiManager wrapper (com.color.inner.net.wifi): what plain Android's
// WifiManager has (connect, forget, soft-AP configuration and state, 5 GHz, Wi-Fi 6, Passpoint) goes
// to it; the vendor's own features (dual STA, SLA, MPTCP, certificates, Wi-Fi sharing, hotspot
// client blocking) do not exist on this phone and answer "unsupported" / nothing.
package com.color.inner.net.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public final class WifiManagerWrapper {
    private WifiManagerWrapper() {
    }

    public abstract static class ActionListenerWrapper {
        public void onSuccess() {
        }

        public void onFailure(int reason) {
        }
    }

    private static WifiManager.ActionListener toListener(ActionListenerWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        return new WifiManager.ActionListener() {
            @Override
            public void onSuccess() {
                wrapper.onSuccess();
            }

            @Override
            public void onFailure(int reason) {
                wrapper.onFailure(reason);
            }
        };
    }

    public static void connect(WifiManager wifiManager, WifiConfiguration config, ActionListenerWrapper listener) {
        wifiManager.connect(config, toListener(listener));
    }

    public static void connect(WifiManager wifiManager, int networkId, ActionListenerWrapper listener) {
        wifiManager.connect(networkId, toListener(listener));
    }

    public static void forget(WifiManager wifiManager, int networkId, ActionListenerWrapper listener) {
        wifiManager.forget(networkId, toListener(listener));
    }

    public static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
        return wifiManager.getWifiApConfiguration();
    }

    public static boolean setWifiApConfiguration(WifiManager wifiManager, WifiConfiguration config) {
        return wifiManager.setWifiApConfiguration(config);
    }

    public static int getWifiApState(WifiManager wifiManager) {
        return wifiManager.getWifiApState();
    }

    public static boolean isDualBandSupported(WifiManager wifiManager) {
        return wifiManager.is5GHzBandSupported();
    }

    public static boolean isWIFI6Supported(WifiManager wifiManager) {
        return wifiManager.isWifiStandardSupported(ScanResult.WIFI_STANDARD_11AX);
    }

    public static boolean isPasspointFeatureSupport(WifiManager wifiManager) {
        return wifiManager.isPasspointSupported();
    }

    // The vendor's dual-STA (a second station connection)

    public static boolean isDualStaSupported(WifiManager wifiManager) {
        return false;
    }

    public static boolean enableDualSta(WifiManager wifiManager) {
        return false;
    }

    public static boolean enableDualStaByForce(WifiManager wifiManager, boolean enabledByForce) {
        return false;
    }

    public static void disableDualSta(WifiManager wifiManager) {
    }

    public static List<String> getAllDualStaApps(WifiManager wifiManager) {
        return new ArrayList<>();
    }

    public static WifiInfo getOppoSta2ConnectionInfo(WifiManager wifiManager) {
        return null;
    }

    // The vendor's SLA (per-app link acceleration) and MPTCP

    public static boolean isSlaSupported(WifiManager wifiManager) {
        return false;
    }

    public static List<String> getAllSlaAcceleratedApps(WifiManager wifiManager) {
        return new ArrayList<>();
    }

    public static List<String> getAllSlaAppsAndStates(WifiManager wifiManager) {
        return new ArrayList<>();
    }

    public static boolean getSlaAppState(WifiManager wifiManager, String packageName) {
        return false;
    }

    public static boolean setSlaAppState(WifiManager wifiManager, String packageName, boolean enabled) {
        return false;
    }

    public static boolean isMptcpSupported(WifiManager wifiManager) {
        return false;
    }

    // The vendor's certificate store and Passpoint extensions

    public static boolean isCertificateExist(WifiManager wifiManager, String certName) {
        return false;
    }

    public static boolean isCertificateExpired(WifiManager wifiManager, String certName) {
        return false;
    }

    public static boolean isCertificatePreInstalled(WifiManager wifiManager, String certName) {
        return false;
    }

    public static boolean passpointANQPScanResults(WifiManager wifiManager, List<ScanResult> list) {
        return false;
    }

    public static boolean setPasspointCertifiedState(WifiManager wifiManager, String carrierType) {
        return false;
    }

    // The vendor's Wi-Fi sharing hotspot and its client list

    public static WifiConfiguration getWifiSharingConfiguration(WifiManager wifiManager) {
        return null;
    }

    public static void setWifiSharingConfiguration(WifiManager wifiManager, WifiConfiguration config) {
    }

    public static List<Object> getHotspotClients(WifiManager wifiManager) {
        return new ArrayList<>();
    }

    public static List<Object> getBlockedHotspotClients(WifiManager wifiManager) {
        return new ArrayList<>();
    }

    public static boolean blockClient(WifiManager wifiManager, Object config) {
        return false;
    }

    public static boolean unblockClient(WifiManager wifiManager, Object client) {
        return false;
    }
}

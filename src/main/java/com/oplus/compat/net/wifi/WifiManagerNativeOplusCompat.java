/*
 * Passes a WifiManager's connect, forget, dual-STA, SLA, hotspot, certificate, passpoint and AP
 * configuration calls straight through to static WifiManagerWrapper methods, and returns their
 * results as Object. Three hotspot-client methods instead call RefMethod handles held in the
 * nested ReflectWrapperInfo, whose static block binds them against WifiManagerWrapper when that
 * class first initializes. The connect and forget methods wrap a Runnable and a Consumer<Integer>
 * in a WifiManagerWrapper.ActionListenerWrapper. The three init methods return fixed values and
 * make no WifiManager call.
 */
package com.oplus.compat.net.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import androidx.annotation.RequiresApi;

import com.color.inner.net.wifi.WifiManagerWrapper;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefMethod;

import java.util.List;
import java.util.function.Consumer;

public class WifiManagerNativeOplusCompat {
    /**
     * A listener is built only when both callbacks are non-null. If either is null, null is passed
     * as the listener and neither callback is ever run.
     */
    public static void connectCompat(WifiManager wifiManager, WifiConfiguration config, final Runnable onSuccess, final Consumer<Integer> onFailure) {
        WifiManagerWrapper.ActionListenerWrapper listenerWrapper = null;
        if (onSuccess != null && onFailure != null) {
            listenerWrapper = new WifiManagerWrapper.ActionListenerWrapper() {
                public void onSuccess() {
                    onSuccess.run();
                }

                @RequiresApi(api = 24)
                public void onFailure(int reason) {
                    onFailure.accept(reason);
                }
            };
        }

        WifiManagerWrapper.connect(wifiManager, config, listenerWrapper);
    }

    /**
     * Same listener rule as connectCompat: both callbacks are wrapped, or no listener is passed at
     * all.
     */
    public static void forgetCompat(WifiManager wifiManager, int netId, final Runnable onSuccess, final Consumer<Integer> onFailure) {
        WifiManagerWrapper.ActionListenerWrapper listenerWrapper = null;
        if (onSuccess != null && onFailure != null) {
            listenerWrapper = new WifiManagerWrapper.ActionListenerWrapper() {
                public void onSuccess() {
                    onSuccess.run();
                }

                @RequiresApi(api = 24)
                public void onFailure(int reason) {
                    onFailure.accept(reason);
                }
            };
        }

        WifiManagerWrapper.forget(wifiManager, netId, listenerWrapper);
    }

    /**
     * Overload that takes a saved network id instead of a WifiConfiguration, with the listener
     * built under the same both-or-none rule.
     */
    public static void connectCompat(WifiManager wifiManager, int networkId, final Runnable onSuccess, final Consumer<Integer> onFailure) {
        WifiManagerWrapper.ActionListenerWrapper listenerWrapper = null;
        if (onSuccess != null && onFailure != null) {
            listenerWrapper = new WifiManagerWrapper.ActionListenerWrapper() {
                public void onSuccess() {
                    onSuccess.run();
                }

                @RequiresApi(api = 24)
                public void onFailure(int reason) {
                    onFailure.accept(reason);
                }
            };
        }

        WifiManagerWrapper.connect(wifiManager, networkId, listenerWrapper);
    }

    public static Object blockClientCompat(WifiManager wifiManager, Object config) {
        // Passes null as the call target and puts wifiManager first in the argument array, so the
        // bound method receives the manager as a parameter. The Boolean result is returned as
        // Object.
        return ReflectWrapperInfo.blockClient.call((Object)null, new Object[]{wifiManager, config});
    }

    public static void disableDualStaCompat(WifiManager wifiManager) {
        WifiManagerWrapper.disableDualSta(wifiManager);
    }

    /**
     * The force flag is passed through unchanged, and the wrapper's result is returned boxed as
     * Object.
     */
    public static Object enableDualStaByForceCompat(WifiManager wifiManager, boolean enabledByForce) {
        return WifiManagerWrapper.enableDualStaByForce(wifiManager, enabledByForce);
    }

    public static Object enableDualStaCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.enableDualSta(wifiManager);
    }

    public static Object getAllDualStaAppsCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.getAllDualStaApps(wifiManager);
    }

    public static Object getAllSlaAcceleratedAppsCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.getAllSlaAcceleratedApps(wifiManager);
    }

    public static Object getAllSlaAppsAndStatesCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.getAllSlaAppsAndStates(wifiManager);
    }

    public static Object getBlockedHotspotClientsCompat(WifiManager wifiManager) {
        // Same null-target call shape as blockClientCompat. The field types the result as
        // List<Object>, but it is returned as plain Object.
        return ReflectWrapperInfo.getBlockedHotspotClients.call((Object)null, new Object[]{wifiManager});
    }

    public static Object getHotspotClientsCompat(WifiManager wifiManager) {
        return ReflectWrapperInfo.getHotspotClients.call((Object)null, new Object[]{wifiManager});
    }

    public static Object getOplusSta2ConnectionInfoCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.getOppoSta2ConnectionInfo(wifiManager);
    }

    public static Object getSlaAppStateCompat(WifiManager wifiManager, String packageName) {
        return WifiManagerWrapper.getSlaAppState(wifiManager, packageName);
    }

    public static Object getWifiApConfigurationCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.getWifiApConfiguration(wifiManager);
    }

    public static Object getWifiApStateCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.getWifiApState(wifiManager);
    }

    public static Object getWifiSharingConfigurationCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.getWifiSharingConfiguration(wifiManager);
    }

    /**
     * Returns the same String key as an Object on every call.
     */
    public static Object initExtraWifiApState() {
        return "wifi_state";
    }

    public static Object initWifiApStateEnabled() {
        // Autoboxes 13 to an Integer, so callers must cast or unbox the returned Object.
        return 13;
    }

    /**
     * Autoboxes 14 to an Integer, in the same way as initWifiApStateEnabled.
     */
    public static Object initWifiApStateFailed() {
        return 14;
    }

    public static Object isCertificateExistCompat(WifiManager wifiManager, String certName) {
        return WifiManagerWrapper.isCertificateExist(wifiManager, certName);
    }

    public static Object isCertificateExpiredCompat(WifiManager wifiManager, String certName) {
        return WifiManagerWrapper.isCertificateExpired(wifiManager, certName);
    }

    public static Object isCertificatePreInstalledCompat(WifiManager wifiManager, String certName) {
        return WifiManagerWrapper.isCertificatePreInstalled(wifiManager, certName);
    }

    public static Object isDualBandSupportedCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.isDualBandSupported(wifiManager);
    }

    public static Object isDualStaSupportedCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.isDualStaSupported(wifiManager);
    }

    public static Object isMptcpSupportedCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.isMptcpSupported(wifiManager);
    }

    public static Object isPasspointFeatureSupportCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.isPasspointFeatureSupport(wifiManager);
    }

    public static Object isSlaSupportedCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.isSlaSupported(wifiManager);
    }

    public static Object isWIFI6SupportedCompat(WifiManager wifiManager) {
        return WifiManagerWrapper.isWIFI6Supported(wifiManager);
    }

    public static Object passpointANQPScanResultsCompat(WifiManager wifiManager, List<ScanResult> list) {
        return WifiManagerWrapper.passpointANQPScanResults(wifiManager, list);
    }

    public static Object setPasspointCertifiedStateCompat(WifiManager wifiManager, String carrierType) {
        return WifiManagerWrapper.setPasspointCertifiedState(wifiManager, carrierType);
    }

    public static Object setSlaAppStateCompat(WifiManager wifiManager, String pkgName, boolean enabled) {
        return WifiManagerWrapper.setSlaAppState(wifiManager, pkgName, enabled);
    }

    public static Object setWifiApConfigurationCompat(WifiManager wifiManager, WifiConfiguration config) {
        return WifiManagerWrapper.setWifiApConfiguration(wifiManager, config);
    }

    /**
     * Unlike most methods here, this returns nothing, so any result from the wrapper is dropped.
     */
    public static void setWifiSharingConfigurationCompat(WifiManager wifiManager, WifiConfiguration wifiConfigurationPriv) {
        WifiManagerWrapper.setWifiSharingConfiguration(wifiManager, wifiConfigurationPriv);
    }

    public static Object unblockClientCompat(WifiManager wifiManager, Object wifiClient) {
        // Mirrors blockClientCompat: same null target and argument order, with wifiClient in place
        // of config.
        return ReflectWrapperInfo.unblockClient.call((Object)null, new Object[]{wifiManager, wifiClient});
    }

    /**
     * Holds the RefMethod handles used by the three hotspot-client methods and
     * unblockClientCompat. Its fields are assigned only through RefClass.load in the static block,
     * so they hold whatever that load binds.
     */
    public static class ReflectWrapperInfo {
        public static RefMethod<Boolean> blockClient;
        public static RefMethod<List<Object>> getBlockedHotspotClients;
        public static RefMethod<List<Object>> getHotspotClients;
        public static RefMethod<Boolean> unblockClient;

        static {
            // Runs when this class first initializes, which happens on the first access to one of
            // its fields. The handles are therefore bound before any Compat method calls through
            // them.
            RefClass.load(ReflectWrapperInfo.class, new Class[]{WifiManagerWrapper.class});
        }

        /**
         * Private constructor: the class only carries static handles and is never instantiated.
         */
        private ReflectWrapperInfo() {
        }
    }
}

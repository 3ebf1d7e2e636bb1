/*
 * Captures the device's Wi-Fi, hotspot, mobile-data and smart-WLAN switch state before a session
 * and puts it back afterwards, through one shared process-wide instance. `backup2` fills a
 * `WifiStateRecord`, persists the smart-WLAN value in default shared preferences and hands a
 * `Bundle` of the record to `AppServiceCompat`. `restore` replays the record and clears
 * `mBackedUp`, so calls must alternate: a second `backup2` before `restore` changes nothing. In
 * legacy mode the full hotspot configuration is restored asynchronously through `WifiAp`, whose
 * callback may then switch Wi-Fi back on. Otherwise only the Wi-Fi switch is saved and restored.
 */
package app.wifistate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import wlan.ApConfig;
import wlan.SimpleApConfig;
import app.log.Logger;
import com.oplus.backuprestore.compat.appservice.AppServiceCompat;
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat;
import com.oplus.backuprestore.compat.status.StatusManagerCompat;
import com.oplus.backuprestore.compat.telephony.TelephonyManagerCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.melsaren.connect.WifiAp;
import com.oplus.melsaren.connect.manager.WifiApUtils;

public class WifiStateKeeper {
    private static final String AUTHORITY = "StateKeeper";
    /**
     * Volatile so the double-checked locking in `getInstance` never publishes a partly built
     * instance.
     */
    public static volatile WifiStateKeeper sInstance = null;
    public Context mContext;
    public WifiStateRecord mRecord;
    /**
     * True when tablet layout is not allowed; it selects the full capture path in `backup2` and
     * `restore`.
     */
    public boolean mLegacyMode = false;
    /**
     * Set only by a completed `backup2` and cleared by `restore`, so one backup is replayed at
     * most once.
     */
    public boolean mBackedUp = false;
    public boolean mEnabled = false;
    public boolean mDirty = false;

    public interface RestoreListener {
        void onResult(boolean result);
    }

    public static WifiStateKeeper getInstance() {
        if (sInstance == null) {
            synchronized (WifiStateKeeper.class) {
                if (sInstance == null) {
                    sInstance = new WifiStateKeeper(BackupRestoreApplication.getGlobalContext());
                }
            }
        }
        return sInstance;
    }

    public WifiStateKeeper(Context context) {
        this.mContext = context;
        // `^ true` negates the flag: for example, `isTabletLayoutAllowed()` returning false gives
        // legacy mode true.
        this.mLegacyMode = DeviceUtilCompat.getInstance().isTabletLayoutAllowed() ^ true;
    }

    public static int getSmartWlanStatus(Context context) {
        // -1 means nothing is stored, because `saveSmartWlanStatus` writes only 0 or 1.
        int status = PreferenceManager.getDefaultSharedPreferences(context).getInt("key_smart_wlan_sp", -1);
        Logger.w(AUTHORITY, "getSmartWlanStatusFromSP status:" + status);
        return status;
    }

    public static void removeSmartWlanStatus(Context context) {
        Logger.w(AUTHORITY, "removeSmartWlanStatusSP");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("key_smart_wlan_sp");
        editor.apply();
    }

    /**
     * Re-applies a smart-WLAN value left in preferences, for example one saved by a backup whose
     * `restore` never ran.
     */
    public static void restoreSmartWlanStatus(Context context) {
        Logger.w(AUTHORITY, "restoreSmartWlanStatusFromSP");
        int restore = getSmartWlanStatus(context);
        Logger.w(AUTHORITY, "smartWlanFromSP:" + restore);
        if (restore != -1) {
            // Only a stored 1 is written back; a stored 0 is just cleared without touching the
            // switch.
            if (restore == 1) {
                StatusManagerCompat.getInstance().setWifiAutoSwitch(restore);
            }
            removeSmartWlanStatus(context);
        }
    }

    public static void saveSmartWlanStatus(Context context, int status) {
        Logger.w(AUTHORITY, "setSmartWlanStatusToSP status:" + status);
        // Values other than 0 and 1, such as an unknown -1, are logged and never persisted.
        if (status == 1 || status == 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("key_smart_wlan_sp", status);
            editor.apply();
            return;
        }
        Logger.w(AUTHORITY, "setSmartWlanStatusToSP invalid status");
    }

    /**
     * Snapshot of one backup; every int field uses -1 and the strings use an empty value to mean
     * not captured.
     */
    public static class WifiStateRecord {
        public String mSSID;
        public String mPassword;
        public int mChipType;
        public int mWifiEnable;
        public int mWifiApEnable;
        public int mMobileDataEnable;
        public int mApBand;
        public int mSmartWlanStatus;
        public boolean mWifi6Enabled;

        public WifiStateRecord() {
            reset();
        }

        public void reset() {
            this.mSSID = "";
            this.mPassword = "";
            this.mChipType = -1;
            this.mWifiEnable = -1;
            this.mWifiApEnable = -1;
            this.mMobileDataEnable = -1;
            this.mApBand = -1;
            this.mSmartWlanStatus = -1;
            this.mWifi6Enabled = false;
        }

        @Override
        public String toString() {
            return "Record :mSSID =" + Logger.mask(this.mSSID) + ",mWifiEnable =" + this.mWifiEnable + ",mWifiApEnable =" + this.mWifiApEnable + ",mMobileDataEnable =" + this.mMobileDataEnable + ",mChipType=" + this.mChipType + ",mApBand=" + this.mApBand + ", mWifi6Enabled = " + this.mWifi6Enabled;
        }
    }

    /**
     * Takes a snapshot once per backup/restore cycle; `synchronized` keeps it from overlapping
     * `restore`.
     */
    public synchronized void backup2() {
        if (this.mBackedUp) {
            return;
        }
        if (this.mRecord == null) {
            this.mRecord = new WifiStateRecord();
        }
        // Reusing the record requires a reset so values from an earlier cycle never leak into this
        // one.
        this.mRecord.reset();
        WifiManagerCompat instance = WifiManagerCompat.getInstance();
        if (this.mLegacyMode) {
            this.mRecord.mSmartWlanStatus = StatusManagerCompat.getInstance().getWifiAutoSwitch(this.mContext);
            saveSmartWlanStatus(this.mContext, this.mRecord.mSmartWlanStatus);
            SimpleApConfig config = instance.getSimpleApConfig(instance.getWifiApConfiguration());
            // Returning here leaves `mBackedUp` false and the record reset, so `restore` acts only
            // if called with a connected pipe.
            if (config == null) {
                Logger.w(AUTHORITY, "backupWifiApConfig is null");
                return;
            }
            this.mRecord.mSSID = config.getSsid();
            this.mRecord.mPassword = config.getPassword();
            this.mRecord.mApBand = config.getBand();
            this.mRecord.mChipType = config.getPasswordType();
            // Mobile data is stored as 1 when enabled and 0 otherwise, matching the Wi-Fi and
            // hotspot flags above.
            int i = 1;
            this.mRecord.mWifiEnable = instance.isWifiEnabled(true) ? 1 : 0;
            this.mRecord.mWifiApEnable = instance.isWifiApEnabled(true) ? 1 : 0;
            WifiStateRecord wifiStateRecord = this.mRecord;
            if (!TelephonyManagerCompat.getInstance().isDataEnabled2()) {
                i = 0;
            }
            wifiStateRecord.mMobileDataEnable = i;
        } else {
            // Non-legacy devices record only the Wi-Fi switch; the other fields stay -1, so
            // `restore` skips mobile data.
            this.mRecord.mWifiEnable = instance.isWifiEnabled(true) ? 1 : 0;
        }
        // A missing setting reads as 0, so Wi-Fi 6 counts as enabled only when the stored value is
        // exactly 1.
        int isWifi6Enable = Settings.Global.getInt(this.mContext.getContentResolver(), "soft_ap_wifi6_state", 0);
        Logger.d(AUTHORITY, "wifi6State = " + isWifi6Enable);
        boolean z = true;
        if (isWifi6Enable != 1) {
            z = false;
        }
        this.mRecord.mWifi6Enabled = z;
        this.mBackedUp = true;
        Logger.d(AUTHORITY, "backup() mRecord =" + this.mRecord);
        // The previous preparation is released before the new record's bundle is handed over.
        AppServiceCompat.getInstance().release();
        AppServiceCompat.getInstance().prepare(buildBundle(this.mRecord));
    }

    /**
     * Returns null for a null record; the smart-WLAN and Wi-Fi 6 fields are not included in the
     * bundle.
     */
    public final Bundle buildBundle(WifiStateRecord record) {
        Bundle extras = null;
        if (record != null) {
            extras = new Bundle();
            extras.putString("ssid", record.mSSID);
            extras.putString("password", record.mPassword);
            extras.putInt("password_type", record.mChipType);
            extras.putInt("wifi_switch", record.mWifiEnable);
            extras.putInt("wifiap_switch", record.mWifiApEnable);
            extras.putInt("network_switch", record.mMobileDataEnable);
            extras.putInt("band", record.mApBand);
        }
        return extras;
    }

    /**
     * A connected pipe allows a restore even without a completed backup, provided a record exists.
     */
    public synchronized void restore(boolean isPipeConnected) {
        if ((this.mBackedUp || isPipeConnected) && this.mRecord != null) {
            if (this.mLegacyMode) {
                // This writes the recorded value as is, which is -1 if the backup stopped before
                // capturing it.
                StatusManagerCompat.getInstance().setWifiAutoSwitch(this.mRecord.mSmartWlanStatus);
                removeSmartWlanStatus(this.mContext);
                // A reset record (hotspot config was null in backup2) holds no Wi-Fi or hotspot state.
                if (this.mRecord.mWifiEnable != -1) {
                    restoreWifiAp();
                }
            } else {
                WifiApUtils.getInstance().setWifiEnabled(this.mRecord.mWifiEnable == 1);

            }
            boolean ret = true;
            // -1 means mobile data was never captured, so its switch is left untouched.
            boolean networkNotSet = this.mRecord.mMobileDataEnable == -1;
            if (this.mLegacyMode && !networkNotSet) {
                TelephonyManagerCompat instance = TelephonyManagerCompat.getInstance();
                // Any recorded value other than 1 turns mobile data off.
                if (this.mRecord.mMobileDataEnable != 1) {
                    ret = false;
                }
                instance.setDataEnabled2(ret);
            }
            // Clearing the flag lets the next `backup2` take a fresh snapshot.
            this.mBackedUp = false;
            Logger.d(AUTHORITY, "restore() mRecord =" + this.mRecord);
        }
    }

    /**
     * Callback for the hotspot restore: Wi-Fi is set back to its recorded state only when the
     * hotspot did not end up open.
     */
    public static void restoreApSettings(boolean ret, boolean isOpen) {
        if (!isOpen) {
            Logger.d(AUTHORITY, "onApRestore -> disabled. restore wifi begin.");
            WifiApUtils.getInstance().setWifiEnabled(ret);
        }
    }

    public final void restoreWifiAp() {
        ApConfig config = new ApConfig();
        boolean isWifiEnabled = this.mRecord.mWifiEnable == 1;
        boolean isApEnabled = this.mRecord.mWifiApEnable == 1;
        // Hotspot state 2 is requested when the hotspot was on and 1 otherwise; for example,
        // `mWifiApEnable` 1 gives 2.
        config.setApState(isApEnabled ? 2 : 1);
        config.setSsid(this.mRecord.mSSID);
        config.setPassword(this.mRecord.mPassword);
        config.setPasswordType(this.mRecord.mChipType);
        config.setBand(this.mRecord.mApBand);
        config.setWifi6Enabled(this.mRecord.mWifi6Enabled);
        // The result is delivered asynchronously, so the Wi-Fi switch may change after `restore`
        // has already returned.
        WifiAp.getInstance().restore(config, (result) -> restoreApSettings(isWifiEnabled, result));

    }

    public boolean getEnabled() {
        return this.mEnabled;
    }

    public void setEnabled(boolean value) {
        this.mEnabled = value;
    }
}

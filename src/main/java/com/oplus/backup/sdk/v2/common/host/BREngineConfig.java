package com.oplus.backup.sdk.v2.common.host;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings of one session (backup or restore, who asked for it, where the data goes). The
 * host sends them to every plugin as the "config" bundle of the run config; {@link #fromBundle}
 * rebuilds them on the plugin side.
 */
public class BREngineConfig {
    /** 0 backup, 1 restore. */
    private int brType = -1;
    private String source;
    private int sourceFlag;
    private String backupRootPath;
    private String restoreRootPath;
    private int logLevel;
    private ArrayList<String> features = new ArrayList<>();
    private int oldPhoneOSVersionInt;
    private String oldPhoneAndroidVersion;
    private boolean supportMigration;
    private Bundle bundle = new Bundle();

    public BREngineConfig() {
    }

    /** The config as a plugin gets it (keys of the host's run config). */
    public static BREngineConfig fromBundle(Bundle config) {
        BREngineConfig c = new BREngineConfig();
        if (config == null) {
            return c;
        }
        c.bundle = config;
        c.brType = config.getInt("br_type", -1);
        c.source = config.getString("source");
        c.sourceFlag = config.getInt("source_flag");
        c.backupRootPath = config.getString("backup_root_path");
        c.restoreRootPath = config.getString("restore_root_path");
        c.logLevel = config.getInt("log_level");
        c.oldPhoneOSVersionInt = config.getInt("paired_phone_os_version");
        c.oldPhoneAndroidVersion = config.getString("paired_phone_android_version");
        c.supportMigration = config.getBoolean("support_dir_migration");
        ArrayList<String> f = config.getStringArrayList("features");
        if (f != null) {
            c.features = f;
        }
        return c;
    }

    public int getBRType() {
        return brType;
    }

    public void setBRType(int brType) {
        this.brType = brType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getSourceFlag() {
        return sourceFlag;
    }

    public void setSourceFlag(int sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    public String getBackupRootPath() {
        return backupRootPath;
    }

    public void setBackupRootPath(String backupRootPath) {
        this.backupRootPath = backupRootPath;
    }

    public String getRestoreRootPath() {
        return restoreRootPath;
    }

    public void setRestoreRootPath(String restoreRootPath) {
        this.restoreRootPath = restoreRootPath;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public ArrayList<String> getFeatures() {
        return features;
    }

    public void setFeatures(String... features) {
        this.features = new ArrayList<>(Arrays.asList(features));
    }

    public int getOldPhoneOSVersionInt() {
        return oldPhoneOSVersionInt;
    }

    public void setOldPhoneOSVersionInt(int version) {
        this.oldPhoneOSVersionInt = version;
    }

    public String getOldPhoneAndroidVersion() {
        return oldPhoneAndroidVersion;
    }

    public void setOldPhoneAndroidVersion(String version) {
        this.oldPhoneAndroidVersion = version;
    }

    public boolean getSupportMigration() {
        return supportMigration;
    }

    public void setSupportMigration(boolean supportMigration) {
        this.supportMigration = supportMigration;
    }

    /** The run config bundle this config was read from (empty on the host side). */
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return "BREngineConfig{type=" + brType + ", source=" + source + ", flag=" + sourceFlag
                + ", backupRoot=" + backupRootPath + ", restoreRoot=" + restoreRootPath + "}";
    }
}

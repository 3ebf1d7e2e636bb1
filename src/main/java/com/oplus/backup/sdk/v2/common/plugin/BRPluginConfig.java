package com.oplus.backup.sdk.v2.common.plugin;

import android.os.Bundle;

import java.util.Arrays;

/**
 * One plugin as its service declares it in the manifest's meta-data (keys below). The host sends
 * the configs of a plugin to its service as bundles ("plugins"); the service picks its own in
 * BRPluginService.onLoad and builds the plugin class the config names.
 */
public class BRPluginConfig {
    public static final String UNIQUE_ID = "uniqueID";
    public static final String PARENT_ID = "parentID";
    public static final String VERSION = "version";
    public static final String BACKUP_CLASS = "backupClass";
    public static final String RESTORE_CLASS = "restoreClass";
    public static final String BACKUP_FOLDER = "backupFolder";
    public static final String TARGET_PACKAGE = "targetPackage";

    private final Bundle bundle;

    public BRPluginConfig(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /** Reads a meta-data value whatever type the manifest parser gave it (numbers come as Integer). */
    public static String metaString(Bundle metaData, String key) {
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The config a service's meta-data declares, hosted by the given package. */
    public static BRPluginConfig fromMetaData(Bundle metaData, String servicePackage) {
        Bundle b = new Bundle();
        b.putString(UNIQUE_ID, metaString(metaData, UNIQUE_ID));
        b.putString(PARENT_ID, metaString(metaData, PARENT_ID));
        String version = metaString(metaData, VERSION);
        b.putInt(VERSION, version == null ? 0 : Integer.parseInt(version.trim()));
        b.putString(BACKUP_CLASS, metaString(metaData, BACKUP_CLASS));
        b.putString(RESTORE_CLASS, metaString(metaData, RESTORE_CLASS));
        b.putString(BACKUP_FOLDER, metaString(metaData, BACKUP_FOLDER));
        b.putStringArray(TARGET_PACKAGE, new String[]{servicePackage});
        return new BRPluginConfig(b);
    }

    public String getUniqueID() {
        return bundle.getString(UNIQUE_ID);
    }

    public String getParentID() {
        return bundle.getString(PARENT_ID);
    }

    public int getVersion() {
        return bundle.getInt(VERSION);
    }

    public String getBackupClassName() {
        return bundle.getString(BACKUP_CLASS);
    }

    public String getRestoreClassName() {
        return bundle.getString(RESTORE_CLASS);
    }

    public String getBackupFolder() {
        return bundle.getString(BACKUP_FOLDER);
    }

    /** The packages whose services host this plugin. */
    public String[] getTargetPackage() {
        return bundle.getStringArray(TARGET_PACKAGE);
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return "BRPluginConfig{id=" + getUniqueID() + ", version=" + getVersion() + ", backup=" + getBackupClassName()
                + ", restore=" + getRestoreClassName() + ", target=" + Arrays.toString(getTargetPackage()) + "}";
    }
}

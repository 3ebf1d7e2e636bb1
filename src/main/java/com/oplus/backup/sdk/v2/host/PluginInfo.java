package com.oplus.backup.sdk.v2.host;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

/**
 * A backup/restore plugin as the host sees it: what its service's meta-data declares (see
 * {@link BRPluginSource}), the intent that binds the service, and the state of the plugin in the
 * running session.
 */
public class PluginInfo {
    private String uniqueID;
    private String parentID;
    private String packageName;
    private String className;
    private int version;
    private int upgradeID;
    private int supportSourceFlag = -1;
    private int minSupportOsVersion = 0;
    private int maxSupportOsVersion = Integer.MAX_VALUE;
    private boolean thirdSupport;
    private boolean officialOSSupport = true;
    private long serviceTimeout = -1;
    private Intent intent;
    private Bundle metaData;
    private Bundle params;
    private String backupFolder;
    private String rootPath;
    private boolean included;
    private boolean isAdded;
    private volatile int taskState;
    private int priority;
    private int count;
    private long size;
    private ArrayList<String> dependentPluginUniqueIDList;
    private ArrayList<String> beDependentPluginUniqueIDList;

    public PluginInfo() {
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /** A plugin with no parent, or that is its own parent, is a parent (a data type of its own). */
    public boolean isParent() {
        return parentID == null || parentID.isEmpty() || parentID.equals(uniqueID);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getUpgradeID() {
        return upgradeID;
    }

    public void setUpgradeID(int upgradeID) {
        this.upgradeID = upgradeID;
    }

    public int getSupportSourceFlag() {
        return supportSourceFlag;
    }

    public void setSupportSourceFlag(int supportSourceFlag) {
        this.supportSourceFlag = supportSourceFlag;
    }

    /** Whether the plugin serves data of a phone of that OS version (its min and max bounds included). */
    public static boolean isPluginSupport(PluginInfo pluginInfo, int osVersion) {
        return pluginInfo != null && osVersion >= pluginInfo.getMinSupportOsVersion()
                && osVersion <= pluginInfo.getMaxSupportOsVersion();
    }

    public int getMinSupportOsVersion() {
        return minSupportOsVersion;
    }

    public void setMinSupportOsVersion(int minSupportOsVersion) {
        this.minSupportOsVersion = minSupportOsVersion;
    }

    public int getMaxSupportOsVersion() {
        return maxSupportOsVersion;
    }

    public void setMaxSupportOsVersion(int maxSupportOsVersion) {
        this.maxSupportOsVersion = maxSupportOsVersion;
    }

    public boolean isThirdSupport() {
        return thirdSupport;
    }

    public void setThirdSupport(boolean thirdSupport) {
        this.thirdSupport = thirdSupport;
    }

    public boolean isOfficialOSSupport() {
        return officialOSSupport;
    }

    public void setOfficialOSSupport(boolean officialOSSupport) {
        this.officialOSSupport = officialOSSupport;
    }

    public long getServiceTimeout() {
        return serviceTimeout;
    }

    public void setServiceTimeout(long serviceTimeout) {
        this.serviceTimeout = serviceTimeout;
    }

    /** The intent that binds the plugin's service. */
    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public void setMetaData(Bundle metaData) {
        this.metaData = metaData;
    }

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public String getBackupFolder() {
        return backupFolder;
    }

    public void setBackupFolder(String backupFolder) {
        this.backupFolder = backupFolder;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /** The plugin's own folder under the session's root path. */
    public String getBackupPath() {
        if (rootPath == null) {
            return null;
        }
        if (backupFolder == null || backupFolder.isEmpty()) {
            return rootPath;
        }
        return rootPath + File.separator + backupFolder;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The item count the plugin's preview reported. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The data size the plugin's preview reported. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public ArrayList<String> getDependentPluginUniqueIDList() {
        return dependentPluginUniqueIDList;
    }

    public void setDependentPluginUniqueIDList(ArrayList<String> list) {
        this.dependentPluginUniqueIDList = list;
    }

    public ArrayList<String> getBeDependentPluginUniqueIDList() {
        return beDependentPluginUniqueIDList;
    }

    public void setBeDependentPluginUniqueIDList(ArrayList<String> list) {
        this.beDependentPluginUniqueIDList = list;
    }

    @Override
    public String toString() {
        return "PluginInfo{id=" + uniqueID + ", parent=" + parentID + ", pkg=" + packageName
                + ", class=" + className + ", version=" + version + ", folder=" + backupFolder
                + ", root=" + rootPath + ", state=" + taskState + "}";
    }
}

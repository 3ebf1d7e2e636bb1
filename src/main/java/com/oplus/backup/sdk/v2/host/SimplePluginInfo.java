package com.oplus.backup.sdk.v2.host;

/**
 * The part of a {@link PluginInfo} one phone sends the other (as JSON), so each side knows which
 * plugins the other has.
 */
public class SimplePluginInfo {
    private String uniqueID;
    private String parentID;
    private String packageName;
    private String className;
    private int version;
    private int upgradeID;
    private boolean thirdSupport;
    private boolean officialOSSupport;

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

    @Override
    public String toString() {
        return "SimplePluginInfo{id=" + uniqueID + ", parent=" + parentID + ", pkg=" + packageName + ", version=" + version + "}";
    }
}

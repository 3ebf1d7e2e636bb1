/*
 * Holds one resumable restore as built by getReceiveRestoreData: the restore folder, plugin types,
 * app packages with their labels and APK paths at matching indexes, and the serialized paired
 * version. Fields are public and the getters return the same list objects, so changes through
 * either are shared.
 */
package app.util;

import java.util.ArrayList;

/**
 * 断点还原记录数据封装
 */
public class ReceiveRestoreData {
    public String folderName;
    /**
     * Plugin type strings, including 16 when any app is resumable.
     */
    public ArrayList<String> types;
    public ArrayList<String> packages;
    public ArrayList<String> labels;
    public String pairedVersion;
    public ArrayList<String> apkPaths;

    public ReceiveRestoreData(final String folderName,
                              final ArrayList<String> types,
                              final ArrayList<String> packages,
                              final ArrayList<String> labels,
                              final ArrayList<String> apkPaths,
                              final String pairedVersion) {
        this.folderName = folderName;
        this.types = types;
        this.packages = packages;
        this.labels = labels;
        this.apkPaths = apkPaths;
        this.pairedVersion = pairedVersion;
    }

    public ArrayList<String> getApkPaths() {
        return apkPaths;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public ArrayList<String> getPackages() {
        return packages;
    }

    public String getPairedVersion() {
        return pairedVersion;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<String> getTypes() {
        return types;
    }
}

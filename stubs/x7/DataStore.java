// Stands in for the app-platform SDK's DataStore (x7): it answers whether a caller may use the
// platform, which here means the calling uid really owns the package it names.
package x7;

import android.content.Context;

public class DataStore {
    public final Context context;

    public DataStore(Context context) {
        this.context = context;
    }

    public boolean checkAccess(String packageName, int uid) {
        if (packageName == null) {
            return false;
        }
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages == null) {
            return false;
        }
        for (String p : packages) {
            if (packageName.equals(p)) {
                return true;
            }
        }
        return false;
    }
}

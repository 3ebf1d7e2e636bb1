package app.clone.filter;

import android.content.pm.PackageManager;

import com.oplus.foundation.BackupRestoreApplication;

/**
 * Transfer features that depend on what the phone can do.
 */
public class CloneFeatureUtils {

    /**
     * The cable (MTP) transfer needs the phone to be a USB host.
     */
    public static boolean isMtpEnabled() {
        return BackupRestoreApplication.getGlobalContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }
}

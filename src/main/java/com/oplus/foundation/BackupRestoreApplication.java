/*
 * Runs the app's process-wide startup and keeps shared state for its screens. onCreate first
 * starts tracking live activities and sets the static application context. It then sets up MTP/USB
 * callbacks and starts a background thread for cleanup and one-shot jobs. Last, it installs the
 * crash handler and registers SD card and package broadcast receivers. The activity list and the
 * weak activity reference let other code close screens later through finishAll and
 * finishMelsaRenActivity. The two backup config databases are redirected into databaseDir, so
 * setDatabaseDir must be called before either of them is opened.
 */
package com.oplus.foundation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import app.clone.filter.DebugFlags;

import app.log.Logger;
import app.log.SdkVersions;
import app.optimize.OldPhoneOptimizer;
import app.crypto.CryptoFileUtils;
import app.util.MelsaRenReceiveBreakRestoreUtils;
import app.util.CloneCacheUtils;
import app.util.AppDisableManager;
import app.backup.util.StatisticsHelper;
import app.backup.util2.DeviceSetupState;
import app.wifistate.WifiStateKeeper;
import mtp.UsbDeviceListener;
import transfer.CrashHandler;

import com.oplus.backup.sdk.v2.common.utils.BRLog;
import com.oplus.backuprestore.SDCardReceiver;
import com.oplus.backuprestore.common.base.BaseApplication;
import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.feature.FeatureCompat;
import com.oplus.backuprestore.compat.hardware.usb.UsbManagerCompat;
import com.oplus.backuprestore.compat.media.MediaFileScanCompat;
import com.oplus.backuprestore.compat.os.OSVersionCompat;
import com.oplus.backuprestore.compat.status.StatusManagerCompat;
import com.oplus.backuprestore.compat.usb.otg.OtgCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.foundation.receiver.PackageReceiver;
import com.oplus.foundation.utils.CloudBackupUtil;
import com.oplus.mtp.MTPManager;
import com.oplus.melsaren.utils.StatisticsUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BackupRestoreApplication extends BaseApplication {
    private static final String TAG = "BackupRestoreApplication";
    /**
     * Null until onCreate assigns it; getAppContext and getGlobalContext return this field.
     */
    public static Context sAppContext;
    /**
     * Directory for the two backup config databases only; every other database name keeps the
     * default location.
     */
    public String databaseDir;
    /**
     * Held weakly so the application never keeps a finished activity alive; set by setActivityRef
     * and read by finishMelsaRenActivity.
     */
    public WeakReference<Activity> activityRef;
    /** Every activity created and not yet destroyed, for finishAll. */
    private final List<Activity> liveActivities = new ArrayList<>();

    /**
     * Clears the provision flag and makes the MTP manager re-read its state once no activity is
     * left open.
     */
    @Override
    public void onAllActivitiesClosed() {
        DeviceSetupState deviceSetupState = DeviceSetupState.INSTANCE;
        DeviceSetupState.setProvisionFlag(false);
        MTPManager.getInstance().refreshState();
    }

    @Override
    public File getDatabasePath(String name) {
        // Only these two exact names are redirected; any other name, including null, falls through
        // to the platform's default path.
        if (!"backup_config_new.db".equals(name) && !"backup_config.db".equals(name)) {
            return super.getDatabasePath(name);
        }
        // Plain concatenation: with databaseDir "/data/x" and name "backup_config.db" the file is
        // "/data/x/backup_config.db".
        String databaseFile = this.databaseDir + File.separator + name;
        return new File(databaseFile);
    }

    public final void dumpInfo() {
        // Builds a single log line that opens with "{" followed by comma-separated values in a
        // fixed order: model, the DeviceUtilCompat checks and region, SDK level, OS version name
        // and API level, fuse support, a constant string, and native optimise support.
        StringBuilder builder = new StringBuilder();
        builder.append("{").append(Build.MODEL).append(" ,")
            .append(DeviceUtilCompat.getInstance().isOplusOsAtLeast()).append(" ,")
            .append(DeviceUtilCompat.getInstance().isTabletLayoutAllowed()).append(" ,")
            .append(DeviceUtilCompat.getInstance().isRemotePackageAvailable()).append(" ,")
            .append(DeviceUtilCompat.getInstance().getRegion()).append(" ,")
            .append(DeviceUtilCompat.getInstance().isPadSupported()).append(" ,").append(Build.VERSION.SDK_INT)
            .append(" ,").append(OSVersionCompat.getInstance().getOsVersionName()).append(" ,")
            .append(OSVersionCompat.getInstance().getApiLevel()).append(" ,")
            .append(FeatureCompat.getInstance().supportFuseEnable()).append(" ,").append("brandAospPallExportAall").append(" ,")
            .append(OldPhoneOptimizer.INSTANCE.isNativeSupportOptimizeApp());
        Logger.d(TAG, "dumpInfo " + builder.toString());
    }


    /**
     * Does nothing if setActivityRef was never called or the activity has already been collected.
     */
    public void finishMelsaRenActivity() {
        Logger.w(TAG, "finishMelsaRenMainActivity");
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null) {
            Activity activity = weakReference.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public final void setupExceptionHandler() {
        // The same CrashHandler instance is installed by its own method and then set as the
        // JVM-wide default handler for uncaught exceptions.
        CrashHandler handler = CrashHandler.getInstance(this);
        handler.installDefaultHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Closes every activity of the app that is still open (e.g. before returning to an external
     * caller once its transfer has finished).
     */
    public void finishAll() {
        Logger.i(TAG, "finishAll " + liveActivities.size());
        // Loops over a copy, so the loop does not break when onActivityDestroyed removes entries
        // from liveActivities; activities that are already finishing are skipped.
        for (Activity activity : new ArrayList<>(liveActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first in onCreate so that every activity created afterwards is added to
        // liveActivities and removed again when it is destroyed.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                liveActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                liveActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }
        });
        // Tablet layouts below Android Q are held in light mode.
        if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed() && !SdkVersions.isAtLeastQ()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Each log level change is passed on to BRLog and makes DebugFlags read its settings
        // again.
        Logger.setLogListener(new Logger.LogListener() {
            @Override
            public void onLogLevelChanged(int level) {
                BRLog.setLogLevel(level);
                DebugFlags.init();
            }
        });
        Logger.i(TAG, "onCreate");
        getExternalCacheDirs();
        // Set before the background thread starts, so getAppContext() inside that thread returns
        // this context and not null.
        BackupRestoreApplication.sAppContext = getApplicationContext();
        StatisticsHelper.init(this);
        CloudBackupUtil.INSTANCE.init();
        // The callback gives MTPManager a context, a debug switch and a factory for USB listeners;
        // it is set before refreshState below runs.
        MTPManager.Companion.setCallback(new MTPManager.Callback() {
            @NonNull
            @Override
            public UsbDeviceListener createUsbDeviceListener() {
                return new UsbDeviceListener() {
                    @Override
                    public void onDetached() {
                        UsbManagerCompat.getInstance().setMode(1);
                    }

                    @Override
                    public void setUsbReady(boolean status) {
                        OtgCompat.getInstance().setChargeSwitchEnabled(status);
                    }

                    @NonNull
                    @Override
                    public String getDeviceName() {
                        // Maps null to an empty string so the method keeps its @NonNull contract.
                        String deviceName = OtgCompat.getInstance().getOtgSwitchState();
                        return  deviceName ==null?"":deviceName;
                    }

                    @Nullable
                    @Override
                    public String getDeviceSerial() {
                        // Unlike getDeviceName, may return null.
                        return OtgCompat.getInstance().getChargeSwitchState();
                    }

                    @Override
                    public void setMtpEnabled(boolean enabled) {
                        OtgCompat.getInstance().setOtgSwitchEnabled(enabled);
                    }

                    @Override
                    public void onDeviceAttached(@NonNull UsbDevice device, @NonNull String serialNumber) {
                        UsbManagerCompat.getInstance().grantPermission(device, serialNumber);
                    }
                };
            }

            @Override
            public boolean isDebugMode() {
                return DebugFlags.isDebugEnabled();
            }

            @NonNull
            @Override
            public Context getContext() {
                return BackupRestoreApplication.this;
            }
        });
        MTPManager.getInstance().refreshState();
        // Startup housekeeping runs off the main thread; any exception is logged, and the steps
        // after the failing one are skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StatusManagerCompat.getInstance().setChangeoverStatus("0");
                    WifiStateKeeper.restoreSmartWlanStatus(getAppContext());
                    DebugFlags.init(BackupRestoreApplication.this);
                    // App data and the temp crypto dir are cleared only when no receive-restore
                    // record is stored, so data needed to resume a broken restore is kept.
                    if (MelsaRenReceiveBreakRestoreUtils.getReceiveRestoreData(getAppContext()) == null) {
                        CloneCacheUtils.cleanAppData(BackupRestoreApplication.this);
                        CryptoFileUtils.clearTempDir();
                    }
                    boolean isNeedCreateNowNoMediaJob = CloneCacheUtils.getCreateWxNoMediaJobFlag(BackupRestoreApplication.this);
                    Logger.i(TAG, "onCreate getCreateWxNoMediaJobFlag " + isNeedCreateNowNoMediaJob);
                    // One-shot job: the flag is cleared once the work has run, so later launches
                    // skip it until the flag is set again.
                    if (isNeedCreateNowNoMediaJob) {
                        CloneCacheUtils.createWxNoMediaIfNeed(BackupRestoreApplication.this);
                        CloneCacheUtils.setCreateWxNoMediaJobFlag(BackupRestoreApplication.this, false);
                    }
                    // Likewise one-shot: the scan notification is sent once and the flag is then
                    // reset.
                    if (CloneCacheUtils.getScanAllFlag(BackupRestoreApplication.this)) {
                        MediaFileScanCompat.getInstance().notifyScanState(4);
                        CloneCacheUtils.setScanAllFlag(BackupRestoreApplication.this, false);
                    }
                    if (!SdkVersions.isAtLeastR()) {
                        AppDataServiceCompat.getInstance().stopService();
                    }
                    AppDisableManager.INSTANCE.uninstallDisablePkgIfNecessary();
                    dumpInfo();
                    // Runs last, so it is skipped if any earlier step throws.
                    ConstantCompat.setPackageName(getPackageName());
                } catch (Exception e) {
                    Logger.e(TAG, "onCreate, unexpected exception =" + e.getMessage());
                }
            }
        }).start();
        // Installed after the background thread has started.
        setupExceptionHandler();
        StatisticsUtils.commitLastRecord(this);


        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry file: URIs, so without this scheme the filter would match none of
        // these actions.
        filter.addDataScheme("file");
        registerReceiver(SDCardReceiver.getReceiver(), filter);

        IntentFilter filterPkg = new IntentFilter();
        filterPkg.addAction(Intent.ACTION_PACKAGE_ADDED);
        filterPkg.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filterPkg.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: URIs, so the filter needs this scheme to match them.
        filterPkg.addDataScheme("package");
        registerReceiver(new PackageReceiver(), filterPkg);
    }

    public void setDatabaseDir(String databaseDir) {
        this.databaseDir = databaseDir;
    }
    @Override
    public SQLiteDatabase openOrCreateDatabase(
            String name,
            int mode,
            SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        // Same name check as getDatabasePath; other names go straight to the platform.
        if (!"backup_config_new.db".equals(name) && !"backup_config.db".equals(name)) {
            return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        }
        // The base context resolves names with its own getDatabasePath and not this override, so
        // the full redirected path is passed to it.
        File file = getDatabasePath(name);
        String databseFilePath = file.getPath();
        return super.openOrCreateDatabase(databseFilePath, mode, factory, errorHandler);
    }


    public void setActivityRef(Activity activitf) {
        // Replaces any earlier reference; only the latest activity can be finished by
        // finishMelsaRenActivity.
        this.activityRef = new WeakReference<>(activitf);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static Context getGlobalContext() {
        return sAppContext;
    }
}

/*
 * Serves cloud backup and restore requests arriving through the BaseBackupService callbacks by
 * queueing type-4 ProcessTaskManager tasks that drive a shared CloudBrDataHelper. onProcessStart2
 * and getConfig2 each queue a task and block their caller on a private lock, for up to ten
 * minutes, until the helper's callback signals completion; then they remove the task and clear the
 * helper's processor. Progress callbacks stamp lastProgressTime, notify ProcessUpdateManager
 * listeners and forward the result through sendProgress. cancel2, reached directly or from the
 * local pause broadcast, stops the processor and may wait on processLock until background progress
 * has been silent for a minute. cloudTask, configBundle, lastProgressTime and processLock are
 * shared by all of these calls.
 */
package com.oplus.cloud;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.heytap.cloud.sdk.backup.BaseBackupService;
import com.oplus.backup.sdk.v2.common.utils.BRLog;
import com.oplus.foundation.BackupRestoreApplication;

import java.util.ArrayList;

import app.backup3.BackupRecord;

import app.clone.filter.DebugFlags;

import app.log.Logger;

import transfer.ProcessTaskManager;

public class CloudMobileMoveService extends BaseBackupService {
    private static final String TAG = "CloudMobileMoveService";

    /**
     * Updated on every progress callback; cancel2() reads it to judge whether a background task has gone
     * quiet.
     */
    public volatile long lastProgressTime;

    /**
     * Created lazily by whichever queued task runs first and reused by later calls, so backup,
     * restore and config all go through one helper.
     */
    public CloudBrDataHelper cloudTask;
    /**
     * Written by the loadConfig callback under the waitLock of getConfig2 and read after that
     * wait; each config task resets it to null first.
     */
    public Bundle configBundle = null;
    /**
     * Notified when a backup or restore completes and when a restore config arrives; cancel2 waits
     * on it in 5 second slices.
     */
    public Object processLock = new Object();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand, return START_NOT_STICKY");
        // The system will not recreate this service on its own after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onProcessStart2(boolean isBackup, Bundle bundle) {
        // Local to this call, so only this call's completion callbacks can wake its wait below.
        final Object lock = new Object();
        Logger.info(TAG, "onProcessStart type: " + isBackup);
        // Type 4 is the type cancel2 and onClientDied remove with removeTasksByType.
        ProcessTaskManager.ProcessTask task = new ProcessTaskManager.ProcessTask(4) {
            @Override
            public void execute() {
                // When the key is absent, itemList is null, the logging loop is skipped and null
                // is passed on to startBackup or startRestore.
                ArrayList<String> itemList = bundle
                        .getStringArrayList("extra_key_app_list");
                if (itemList != null) {
                    for (String data : itemList) {
                        if (data != null) {
                            // Parsed only for logging; items that fail to parse are still in the
                            // list handed to the helper.
                            BackupRecord item = BackupRecord.fromJson(data);
                            if (item != null) {
                                Logger.d(TAG, "onProcessStart onStart item : " + item.toJson());
                            }
                        }
                    }
                }
                if (isBackup) {
                    if (cloudTask == null) {
                        cloudTask = new CloudBrDataHelper(CloudMobileMoveService.this);
                    }
                    cloudTask.startBackup(itemList, new CloudBrDataHelper.ResultCallback() {
                        @Override
                        public void onResult(Bundle result) {
                            Logger.d(TAG, "onProgressChange : " + result);
                            // cancel2 measures its one-minute quiet window from this timestamp.
                            lastProgressTime = SystemClock.elapsedRealtime();
                            ProcessUpdateManager.Companion.getInstance().notifyListeners();
                            BaseBackupService.sendProgress("type_backup",
                                    result.getString("model"), result);
                            // Only the "methodAllCompleted" result ends the blocked
                            // onProcessStart2; every other result is treated as progress.
                            if ("methodAllCompleted".equals(result.getString("method"))) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The waiter is woken 500 ms after the final result
                                            // has been forwarded, so task removal and
                                            // clearProcessor in onProcessStart2 come only after
                                            // that delay.
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            Logger.w(TAG, "onProgressChange InterruptedException :" + e.getMessage());
                                        }
                                        synchronized (lock) {
                                            lock.notifyAll();
                                        }
                                        // Also wakes any cancel2() loop waiting on processLock.
                                        synchronized (processLock) {
                                            processLock.notifyAll();
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
                } else {
                    // The restore path takes its item list from the same "extra_key_app_list" key
                    // as backup.
                    Logger.info(TAG, "onProcessStart oldStr: " + bundle.getString("extra_key_support_info"));
                    if (cloudTask == null) {
                        cloudTask = new CloudBrDataHelper(CloudMobileMoveService.this);
                    }
                    cloudTask.startRestore(itemList, new CloudBrDataHelper.ResultCallback() {
                        @Override
                        public void onResult(Bundle result) {
                            Logger.d(TAG, "onProgressChange : " + result);
                            lastProgressTime = SystemClock.elapsedRealtime();
                            ProcessUpdateManager.Companion.getInstance().notifyListeners();
                            BaseBackupService.sendProgress("type_restore",
                                    result.getString("model"), result);
                            if ("methodAllCompleted".equals(result.getString("method"))) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            Logger.w(TAG, "onProgressChange InterruptedException :" + e.getMessage());
                                        }
                                        synchronized (lock) {
                                            lock.notifyAll();
                                        }
                                        synchronized (processLock) {
                                            processLock.notifyAll();
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
                }
            }
        };
        // The task is only queued here; this thread then blocks until a completion callback
        // notifies lock.
        ProcessTaskManager.getInstance().addTask(this, task);
        synchronized (lock) {
            try {
                // 1000 * 60 * 10 = 600000 ms; after that the method goes on whether or not
                // completion arrived.
                lock.wait(1000 * 60 * 10);
            } catch (InterruptedException e) {
                Logger.w(TAG, " InterruptedException :" + e.getMessage());
            }
        }
        // Task removal and clearProcessor run on both the notified and the timed-out paths.
        ProcessTaskManager.getInstance().removeTask(this, task);
        if (cloudTask != null) {
            cloudTask.clearProcessor();
        }
    }

    @Override
    public void onProcessEnd2(boolean isBackup) {
        Logger.info(TAG, "onProcessEnd type: " + isBackup);
    }

    @Override
    public Bundle getConfig2(String type, final Bundle bundle) {
        Logger.info(TAG, "getConfig " + type);
        final Object waitLock = new Object();
        // A one-element array lets the anonymous callbacks set the flag; it is read under waitLock
        // before waiting, so a result that arrives before the wait starts is not missed.
        final boolean[] configDone = new boolean[1];
        ProcessTaskManager.ProcessTask task = new ProcessTaskManager.ProcessTask(4) {
            @Override
            public void execute() {
                // Cleared so a bundle left from an earlier call is never returned for this one.
                configBundle = null;
                Logger.info(TAG, "getConfig onStart");
                if (cloudTask == null) {
                    cloudTask = new CloudBrDataHelper(CloudMobileMoveService.this);
                }
                Logger.info(TAG, "getConfig onStart type:" + type);
                if ("type_backup".equals(type)) {
                    cloudTask.loadConfig(true, null, new CloudBrDataHelper.ResultCallback() {
                        @Override
                        public void onResult(Bundle result) {
                            synchronized (waitLock) {
                                configBundle = result;
                                configDone[0] = true;
                                String newStr = configBundle.getString("extra_key_support_info");
                                Logger.info(TAG, "getConfig onStart backup versionStr: " + newStr);
                                waitLock.notifyAll();
                            }
                        }
                    });
                } else if ("type_restore".equals(type)) {
                    String str = bundle.getString("extra_key_support_info");
                    Logger.info(TAG, "getConfig onStart restore versionStr: " + str);
                    cloudTask.loadConfig(false, str, new CloudBrDataHelper.ResultCallback() {
                        @Override
                        public void onResult(Bundle result) {
                            synchronized (waitLock) {
                                configBundle = result;
                                configDone[0] = true;
                                waitLock.notifyAll();
                            }
                            // Unlike the backup branch, a restore config also wakes any cancel2
                            // loop waiting on processLock.
                            synchronized (processLock) {
                                processLock.notifyAll();
                            }
                        }
                    });
                } else {
                    // An unknown type finishes on a new thread with no config, so getConfig2
                    // returns an empty Bundle.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            configBundle = null;
                            synchronized (waitLock) {
                                configDone[0] = true;
                                waitLock.notifyAll();
                            }
                        }
                    }).start();
                }
                Logger.info(TAG, "getConfig onStart end");
            }
        };
        ProcessTaskManager.getInstance().addTask(this, task);
        synchronized (waitLock) {
            try {
                Logger.info(TAG, "getConfig wait lock");
                // 10 * 60 * 1000 = 600000 ms, the same limit as onProcessStart2().
                if (!configDone[0]) {
                    waitLock.wait(10 * 60 * 1000);
                }
            } catch (InterruptedException e) {
                Logger.w(TAG, "getConfig InterruptedException :" + e.getMessage());
            }
        }
        // The clone keeps the returned bundle apart from configBundle, which a later call resets;
        // a null configBundle (unknown type or timeout) yields new Bundle().
        Bundle b = configBundle != null ? (Bundle) configBundle.clone() : new Bundle();
        Logger.info(TAG, "getConfig removeProcessTask");
        ProcessTaskManager.getInstance().removeTask(this, task);
        if (cloudTask != null) {
            cloudTask.clearProcessor();
        }
        Logger.info(TAG, "getConfig removeProcessTask end");
        ArrayList<String> data = b.getStringArrayList("extra_key_app_list");
        if (data != null) {
            for (String item : data) {
                Logger.d(TAG, "getConfig end , data: " + item);
            }
        }
        return b;
    }

    @Override
    public boolean onUploadResult2(Bundle bundle) {
        Logger.info(TAG, "onUploadResult");
        // Every upload result is answered with false.
        return false;
    }

    public BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Action 0 asks cancel2(true), any other value cancel2(false); the work runs off the receiver
            // thread because cancel2() can block.
            if (intent.getAction().equals("com.oplus.backuprestore.pause_cloud")) {
                // A missing "cloud_type" extra defaults to 0, which leads to cancel2(true).
                final int cloudType = intent.getIntExtra("cloud_type", 0);
                Logger.info(TAG, "onReceive ACTION_PAUSE_CLOUD_BACKUP, " + cloudType);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pauseOrResume(cloudType);
                    }
                }).start();
            }
        }

        private void pauseOrResume(int cloudType) {
            if (cloudType == 0) {
                cancel2(true);
            } else {
                cancel2(false);
            }
        }
    };

    @Override
    public void cancel2(boolean backup) {
        Logger.info(TAG, "onCancel " + backup);
        if (cloudTask != null) {
            // Read before stopProcessor so the wait below depends on whether a processor was
            // running when cancel began.
            boolean hasProcessor = cloudTask.hasProcessor();
            cloudTask.stopProcessor(CloudMobileMoveService.this);
            if (hasProcessor) {
                if (ProcessTaskManager.getInstance().hasBackgroundFlag()) {
                    // Restarts the quiet window at cancel time; without it, progress from 90 s ago
                    // would end the wait at once.
                    lastProgressTime = SystemClock.elapsedRealtime();
                    // Wait while the background task runs, until a minute passes without progress
                    while (true) {
                        Logger.info(TAG, "onCancel mProcessLock check " + SystemClock.elapsedRealtime() + "," + lastProgressTime);
                        // The loop keeps waiting only while progress is under a minute old and the
                        // background flag is still set; each pass sleeps up to 5 s or until
                        // processLock is notified. Example: last progress at t=0 and none after,
                        // so the loop exits between t=60 s and about t=65 s.
                        if (SystemClock.elapsedRealtime() - lastProgressTime < 60 * 1000) {
                            if (ProcessTaskManager.getInstance().hasBackgroundFlag()) {
                                synchronized (processLock) {
                                    try {
                                        processLock.wait(5 * 1000);
                                    } catch (InterruptedException e) {
                                        Logger.w(TAG, "onCancel InterruptedException :" + e.getMessage());
                                    }
                                }
                                continue;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // Type 4 matches the tasks queued by onProcessStart2() and getConfig2().
        ProcessTaskManager.getInstance().removeTasksByType(this, 4);
        Logger.info(TAG, "onCancel " + backup + " end");
    }

    @Override
    public void onClientDied() {
        Logger.info(TAG, "onCloudProcessDied");
        if (cloudTask != null) {
            cloudTask.stopProcessor(this);
        }
        // Stops the processor and drops queued type-4 tasks without the background wait that
        // cancel2 does.
        ProcessTaskManager.getInstance().removeTasksByType(this, 4);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate ");
        // Keeps BRLog's level and DebugFlags in step with Logger whenever the log level changes.
        Logger.registerLevelListener(new Logger.LevelListener() {
            @Override
            public void onLevelChanged(int level) {
                BRLog.setLogLevel(level);
                DebugFlags.refresh();
            }
        });
        IntentFilter intentFilter = new IntentFilter("com.oplus.backuprestore.pause_cloud");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // pauseReceiver.
        LocalBroadcastManager.getInstance(BackupRestoreApplication.getGlobalContext()).registerReceiver(pauseReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        if (pauseReceiver != null) {
            LocalBroadcastManager.getInstance(BackupRestoreApplication.getGlobalContext()).unregisterReceiver(pauseReceiver);
            // Nulling the receiver keeps the unregister from running twice.
            pauseReceiver = null;
        }
    }
}

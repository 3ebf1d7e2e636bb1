/*
 * Asks each eligible migration service in turn for source-to-target folder pairs, then uses them
 * to rewrite restore paths. startMigration collects the services that answer the migration intent
 * and pass DebugFlags.hasPermission, and bindServicePosition binds them one at a time by index.
 * Each bound connection sends a request message that carries a reply Messenger. A reply with
 * semicolon-separated folder lists fills the static folderMapping, unbinds the service and moves
 * to the next one; if no reply comes within 2000 ms, the connection unbinds and moves on instead.
 * recreatePath later swaps a matching source prefix of a file path for its target.
 */
package app.restore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import app.clone.filter.DebugFlags;

import com.oplus.foundation.utils.TaskExecutorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import app.log.Logger;

/**
 * Each instance serves one bind attempt, and its callback decides whether the chain continues.
 */
public class RestoreServiceConnection implements ServiceConnection {

    /**
     * Set on connect and cleared on disconnect.
     */
    public Messenger serviceMessenger;

    /**
     * Receives the service's replies. The Handler is created during construction, so it uses the
     * constructing thread's looper, which must exist.
     */
    public Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply code 2 carries the two folder lists as Bundle strings.
                case 2:
                    Bundle data = msg.getData();
                    String sourceFolder = data.getString("source_folders");
                    String targetFolder = data.getString("target_folders");
                    if (callback != null) {
                        // resultReceived is true only after a timeout. A late reply after a
                        // timeout therefore still records its folders, but does not start the next
                        // service a second time.
                        callback.onResult(sourceFolder, targetFolder, resultReceived);
                    }
                    if (bound) {
                        context.unbindService(RestoreServiceConnection.this);
                        bound = false;
                    }
                    // Cancelling the timer stops a reply that arrived in time from also triggering
                    // onTimeout and a duplicate bind of the next service.
                    if (cutDownTask != null) {
                        cutDownTask.cancel();
                        cutDownTask = null;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    });

    /**
     * Results from one connection. onResult's lastService is the resultReceived flag; when it is
     * true, the chain has already moved on.
     */
    public interface RestoreCallback {
        void onTimeout();

        void onResult(String sourceFolder, String targetFolder, boolean lastService);
    }

    public boolean bound;
    public Context context;
    public RestoreCallback callback;
    /**
     * Becomes true only when the timeout fires, and guards against advancing the chain twice.
     */
    public boolean resultReceived;
    /**
     * The pending timeout task. startCutDownTimer replaces it, and it is cleared when a reply
     * arrives.
     */
    public TimerTask cutDownTask;
    /**
     * Source-to-target folder prefixes shared by all connections. startMigration recreates it
     * empty, and recreatePath does nothing while it is null.
     */
    public static HashMap<String, String> folderMapping;

    public RestoreServiceConnection(Context context, RestoreCallback callback) {
        this.context = context;
        this.callback = callback;
        this.resultReceived = false;
    }

    /**
     * Called only after bindService succeeds, and cancels any earlier task so that only one
     * deadline is active. If no reply arrives within 2000 ms, the connection is unbound and
     * onTimeout advances the chain.
     */
    public void startCutDownTimer() {
        if (cutDownTask != null) {
            cutDownTask.cancel();
        }
        cutDownTask = TaskExecutorManager.runOnUIThreadDelay(2000L, () -> {
                if (RestoreServiceConnection.this.bound) {
                    Logger.notice("RestoreServiceConnection", "run unbindService");
                    RestoreServiceConnection.this.context.unbindService(RestoreServiceConnection.this);
                    RestoreServiceConnection.this.bound = false;
                }
                if (RestoreServiceConnection.this.callback != null) {
                    RestoreServiceConnection.this.callback.onTimeout();
                    // Set after onTimeout, so any later onResult from this connection reports true
                    // and skips rebinding.
                    RestoreServiceConnection.this.resultReceived = true;
                }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.notice("RestoreServiceConnection", "onServiceConnected");
        // Marks the connection bound before sending, so that a later timeout or reply can unbind
        // it. Request code 1 carries replyMessenger so the service knows where to answer. A send
        // failure is only logged, and the timeout then moves on.
        serviceMessenger = new Messenger(service);
        bound = true;
        Message msg = new Message();
        msg.what = 1;
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            Logger.w("RestoreServiceConnection", "onServiceConnected RemoteException :" + e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info("RestoreServiceConnection", "onServiceConnected");
        serviceMessenger = null;
        bound = false;
        // Reports no folders; the chain advances unless a timeout already advanced it.
        if (callback != null) {
            callback.onResult(null, null, resultReceived);
        }
    }

    /**
     * Binds the service at index postion and chains to postion + 1 after a timeout, a result or a
     * failed bind. The chain ends on an index past the end, a null list, or a service without a
     * package or class name. For example, with three services where index 0 times out and index 1
     * answers, index 2 is bound next, and its outcome calls index 3, which returns.
     */
    public static void bindServicePosition(Context context, List<ResolveInfo> riList, int postion) {
        ResolveInfo ri = null;
        if (riList != null) {
            if (postion >= riList.size()) {
                return;
            }
            ri = riList.get(postion);
        }
        if (ri != null && ri.serviceInfo != null) {
            if (!TextUtils.isEmpty(ri.serviceInfo.packageName) && !TextUtils.isEmpty(ri.serviceInfo.name)) {
                Intent intent = new Intent();
                intent.setClassName(ri.serviceInfo.packageName, ri.serviceInfo.name);
                intent.setPackage(context.getPackageName());
                RestoreServiceConnection conn = new RestoreServiceConnection(context, new RestoreCallback() {
                    @Override
                    public void onTimeout() {
                        Logger.info("RestoreServiceConnection", "onOverTime");
                        bindServicePosition(context,riList, postion + 1);
                    }

                    @Override
                    public void onResult(String sourceFolder, String targetFolder, boolean lastService) {
                        Logger.d("RestoreServiceConnection", sourceFolder + " onResult " + targetFolder + " ," + lastService);
                        if (!TextUtils.isEmpty(sourceFolder) && !TextUtils.isEmpty(targetFolder)) {
                            // The two lists pair up by position, so "a;b" with "x;y" maps a to x
                            // and b to y. If the counts differ nothing is recorded, and pairs with
                            // an empty side are skipped.
                            String[] sourceFolders = sourceFolder.split(";");
                            String[] targetFolders = targetFolder.split(";");
                            if (sourceFolders != null && targetFolders != null && sourceFolders.length == targetFolders.length && sourceFolders.length > 0) {
                                for (int i = 0; i < sourceFolders.length; i++) {
                                    if (!TextUtils.isEmpty(sourceFolders[i]) && !TextUtils.isEmpty(targetFolders[i])) {
                                        folderMapping.put(sourceFolders[i], targetFolders[i]);
                                    }
                                }
                            }
                        }
                        // Skipped when a timeout has already started the next bind.
                        if (!lastService) {
                            bindServicePosition(context,riList, postion + 1);
                        }
                    }
                });
                boolean result = false;
                try {
                    Logger.info("RestoreServiceConnection", "bindServicePostion start name : " + ri.serviceInfo.name);
                    // A false result or an exception skips straight to the next service without
                    // starting a timer.
                    result = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    Logger.w("RestoreServiceConnection", "bindServicePostion " + e.getMessage());
                }
                if (result) {
                    Logger.w("RestoreServiceConnection", "bindServicePostion startTimerCutDown");
                    conn.startCutDownTimer();
                } else {
                    bindServicePosition(context, riList, postion + 1);
                }
            }
        }
    }

    /**
     * Resets folderMapping first so that pairs from an earlier run are dropped, even when no
     * service qualifies.
     */
    public static void startMigration(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("oplus.intent.action.PHONE_CLONE_DATA_MIGRATION");
        folderMapping = new HashMap<>();
        List<ResolveInfo> riList = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        List<ResolveInfo> riListPostion = new ArrayList<>();
        if (riList != null && riList.size() > 0) {
            for (ResolveInfo ri : riList) {
                // Entries without service info or a package name are skipped before the permission
                // check.
                if (ri == null || ri.serviceInfo == null || TextUtils.isEmpty(ri.serviceInfo.packageName)) {
                    continue;
                }
                if (DebugFlags.hasPermission(context, ri.serviceInfo.packageName)) {
                    Logger.d("RestoreServiceConnection", "getMigrationFolder hasPermission ri.serviceInfo.packageName : " + ri.serviceInfo.packageName);
                    riListPostion.add(ri);
                } else {
                    Logger.d("RestoreServiceConnection", "getMigrationFolder no hasPermission ri.serviceInfo.packageName " + ri.serviceInfo.packageName);
                }
            }
        } else {
            Logger.info("RestoreServiceConnection", "getMigrationFolder null");
        }
        if (riListPostion.size() > 0) {
            Logger.info("RestoreServiceConnection", "getMigrationFolder,bindServicePosition");
            bindServicePosition(context, riListPostion, 0);
        }
    }

    /**
     * Returns filePath unchanged when nothing matches. Otherwise the first mapping in HashMap
     * order whose source is a prefix of the path is applied, so overlapping prefixes have no fixed
     * priority. For example, source /sdcard/A with target /sdcard/B turns /sdcard/A/x.jpg into
     * /sdcard/B/x.jpg.
     */
    public static String recreatePath(Context context, String filePath) {
        if (context != null && !TextUtils.isEmpty(filePath) && folderMapping != null) {
            Iterator<String> iterator = folderMapping.keySet().iterator();
            while (iterator.hasNext()) {
                String sourcePath = iterator.next();
                String targetPath = folderMapping.get(sourcePath);
                if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(targetPath)
                    && filePath.startsWith(sourcePath)) {
                    String resultPath = filePath.replaceFirst(sourcePath, targetPath);
                    Logger.d("RestoreServiceConnection", filePath + " reCreatePath result: " + resultPath);
                    return resultPath;
                }
            }
        }
        return filePath;
    }


}

/*
 * Drives one backup, restore or preview plugin that runs as a bound service, talking to it through
 * Messenger messages whose what codes name the request. Each blocking step sends a request and
 * parks the caller on mWaitForReturnLock until one of three things happens: ReceiverMsgHandler
 * hands the reply to receiveReturn, a system-group timeout fires, or the service disconnects.
 * Those steps must therefore run off the reply looper's thread. run chains the steps for the run
 * type, retries a chain up to three times on connection failure and reports each stage to the
 * engine's FilterChain. Intents the plugin sends are moved to ReceiverWorkHandler and served by
 * ProxyInterfaceUtils, whose answers return through sendIntentMsg.
 */
package com.oplus.backup.sdk.v2.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.oplus.backup.sdk.common.bean.FileWrapper;
import com.oplus.backup.sdk.common.bean.FileWrapperList;
import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.common.utils.BRLog;
import com.oplus.backup.sdk.v2.common.utils.StaticHandler;
import com.oplus.backup.sdk.v2.exception.ServiceConnectFailException;
import com.oplus.backup.sdk.v2.host.exception.PluginTimeOutException;
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backup.sdk.v2.host.process.IBREngine;
import com.oplus.backup.sdk.v2.utils.WhiteListManagerUtils;
import com.oplus.backuprestore.compat.ParcelFileDescriptorAutoSync;
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompat;
import com.oplus.backuprestore.compat.codebook.CodeBookCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.BaseFileWrapper;
import com.oplus.backuprestore.utils.PathConstants;
import com.oplus.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.utils.TaskExecutorManager;

import app.backup.util.StatisticsHelper;

import app.filter.FilterChain;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import app.backup.util2.ModuleTypeHelper;

import org.jetbrains.annotations.Nullable;

import app.log.FileUtils2;
import app.log.CloseableUtils;
import app.log.Logger;
import app.log.SdkVersions;

import app.json.JsonUtils;

import stream.AppConfOutputStream;

public class BRPluginProxy {
    private static final int BR_RETRY_TIMES = 3;
    private static final int FILE_BUFFER_SIZE = 32768;
    /**
     * PROTECT_TIME and UPDATE_DELAY_TIME are in milliseconds: five minutes and one minute.
     */
    private static final long PROTECT_TIME = 300000;
    private static final int RETRY_DURATION = 1500;
    private static final int SERVICE_CONNECT_RETRY_TIMES = 3;
    private static final long UPDATE_DELAY_TIME = 60000;
    private static final int WAIT_FOR_RETURN_TIMEOUT = 5000;
    /**
     * Set true once the create request returns, and false on end, error or reset. Together with a
     * live mService it decides whether sendIntentMsg sends at once or queues into mEventCache.
     */
    private volatile boolean mCanSendIntentMsg;
    /**
     * Written by the ServiceConnection callbacks and the teardown paths. connectServiceBlock polls
     * it, and createAndInvokeMethod uses it to decide whether the plugin must be created first.
     */
    private volatile boolean mIsServiceConnected;
    /**
     * True while waitForReturn is parked; receiveReturn or checkTaskTimeout clears it to end the
     * wait loop.
     */
    private volatile boolean mIsWaitReturn;
    private Messenger mMessenger;
    /**
     * Directory listing snapshots keyed by absolute path, so paged list_files requests index into
     * the same array. doListFiles drops an entry once its last page has been served.
     */
    private HashMap<String, File[]> mPathFileCache;
    private Messenger mService;
    private String TAG = "BRPluginProxy";
    /**
     * Serves both as the monitor for the request/reply handshake and as the slot that holds the
     * reply under the key return.
     */
    private final Bundle mWaitForReturnLock = new Bundle();
    /**
     * Monitor on which connectServiceBlock waits for onServiceConnected. sendIntentMsg also holds
     * it while choosing between sending and queuing.
     */
    private final Object mServiceConnectLock = new Object();
    private final ProxyInterfaceUtils mProxyInterfaceUtils = new ProxyInterfaceUtils();
    public Context mContext;
    private Intent mIntent;
    public IBREngine mBREngine;
    private Handler mReceiverMsgHandler;
    private Handler mReceiverWorkHandler;
    /**
     * In run, 0 runs backup, 1 runs restore and 2 runs preview. It stays -1 until setRunType is
     * called, and with -1 run does nothing.
     */
    private int mRunType = -1;
    /**
     * Read once from PluginInfo in the constructor; only a positive value lets checkTaskTimeout
     * end a wait.
     */
    private long mServiceTimeout = -1;
    /**
     * Set in waitForReturn right after the request is sent, so the timeout counts from the send,
     * not from the bind.
     */
    private long mTaskRunStartTime = -1;
    /**
     * Intents that arrived while direct sending was not allowed, kept in arrival order.
     * waitPluginPrepare drains them and reset discards them.
     */
    private ConcurrentLinkedDeque<Intent> mEventCache = new ConcurrentLinkedDeque<>();
    private PluginInfo mPluginInfo;
    /**
     * Bridges binding callbacks into the blocking code: a connection publishes the Messenger and
     * wakes connectServiceBlock under mServiceConnectLock.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BRLog.dMask(BRPluginProxy.this.TAG, "onServiceConnected, " + componentName);
            synchronized (BRPluginProxy.this.mServiceConnectLock) {
                BRPluginProxy.this.mService = new Messenger(iBinder);
                BRPluginProxy.this.mIsServiceConnected = true;
                BRPluginProxy.this.mServiceConnectLock.notifyAll();
            }
        }

        // Clearing mService and waking the reply waiter makes waitForReturn throw
        // ServiceConnectFailException on its next pass. The run methods treat that exception as a
        // retryable failure.
        public void onServiceDisconnected(ComponentName componentName) {
            BRLog.dMask(BRPluginProxy.this.TAG, "onServiceDisconnected, " + componentName);
            BRPluginProxy.this.mIsServiceConnected = false;
            BRPluginProxy.this.mService = null;
            synchronized (BRPluginProxy.this.mWaitForReturnLock) {
                BRPluginProxy.this.mWaitForReturnLock.notifyAll();
            }
        }
    };

    public void run(final Bundle bundle) {
        int i = this.mRunType;
        // The run type is written into the shared bundle before dispatch, so every request sent
        // with this bundle carries runType.
        bundle.putInt("runType", i);
        BRLog.d(this.TAG, "run, runType = " + i);
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    runPreview(bundle);
                    return;
                }
                return;
            }
            runRestore(bundle);
            return;
        }
        runBackup(bundle);
    }

    /**
     * Runs create, preview and end with the same bundle, after putPluginPreviewFlavor may have
     * edited it in place. Only ServiceConnectFailException restarts the chain from create; for
     * example, two connection failures followed by a good pass leave i at 2 and report nothing.
     * Any other exception skips retrying and goes to fireExceptionAndEnd. That includes
     * PluginTimeOutException from checkResult and the RuntimeException thrown for a missing create
     * reply.
     */
    private void runPreview(Bundle bundle) {
        BRLog.d(this.TAG, "runPreview");
        Bundle putPluginPreviewFlavor = putPluginPreviewFlavor(bundle);
        int i = 0;
        Exception exc = null;
        try {
            while (i < 3) {
                try {
                    waitPluginCreate(putPluginPreviewFlavor);
                    waitPluginPreview(putPluginPreviewFlavor);
                    waitPluginEnd(putPluginPreviewFlavor);
                    break;
                } catch (ServiceConnectFailException e) {
                    exc = e;
                    i++;
                    BRLog.e(this.TAG, "runPreview retryTimes:" + i + ", " + exc);
                }
            }
            // i reaches 3 only when all three attempts threw ServiceConnectFailException, so exc
            // holds the last of them here. This error bundle uses type 1, whereas
            // fireExceptionAndEnd uses type 2.
            if (i == 3) {
                getFilterChain().onError(this.mPluginInfo, ProgressHelper.buildErrorBundle(1, exc.toString()), this.mContext, new Exception("retryTimes>=3"));
            }
        } catch (Exception e2) {
            Logger.w(this.TAG, "runPreview exception :" + e2.getMessage());
            fireExceptionAndEnd(e2.getMessage());
        }
    }

    /**
     * Same retry scheme as runPreview, but the chain also includes the filter-chain hooks before
     * and after the plugin. A retry therefore runs those hooks again, along with create, prepare,
     * restore and end.
     */
    private void runRestore(Bundle bundle) {
        BRLog.d(this.TAG, "runRestore");
        int i = 0;
        Exception exc = null;
        try {
            while (i < 3) {
                try {
                    waitPrepareBeforePlugin(bundle);
                    waitPluginCreate(bundle);
                    waitPluginPrepare(bundle);
                    waitPluginRestore(bundle);
                    waitPluginEnd(bundle);
                    waitDestroyAfterPlugin(bundle);
                    break;
                } catch (ServiceConnectFailException e) {
                    exc = e;
                    i++;
                    BRLog.e(this.TAG, "runOne retryTimes:" + i + ", " + exc);
                }
            }
            if (i == 3) {
                getFilterChain().onError(this.mPluginInfo, ProgressHelper.buildErrorBundle(1, exc.toString()), this.mContext, new Exception("retryTimes>=3"));
            }
        } catch (Exception e2) {
            Logger.w(this.TAG, "runRestore exception :" + e2.getMessage());
            fireExceptionAndEnd(e2.getMessage());
        }
    }

    /**
     * Backup chain of prepare hook, create, prepare, backup and end, retried like runRestore but
     * with a one-second pause after each connection failure. An interrupt during that pause lands
     * in the outer catch and ends the plugin through fireExceptionAndEnd.
     */
    private void runBackup(Bundle bundle) {
        BRLog.d(this.TAG, "runBackup");
        int i = 0;
        Exception exc = null;
        try {
            while (i < 3) {
                try {
                    waitPrepareBeforePlugin(bundle);
                    waitPluginCreate(bundle);
                    waitPluginPrepare(bundle);
                    waitPluginBackup(bundle);
                    waitPluginEnd(bundle);
                    break;
                } catch (ServiceConnectFailException e) {
                    exc = e;
                    i++;
                    Thread.sleep(1000);
                    BRLog.e(this.TAG, "runBackup retryTimes:" + i + ", " + exc);
                }
            }
            if (i == 3) {
                getFilterChain().onError(this.mPluginInfo, ProgressHelper.buildErrorBundle(1, exc.toString()), this.mContext, new Exception("retryTimes>=3"));
            }
        } catch (Exception e2) {
            Logger.w(this.TAG, "runBackup exception :" + e2.getMessage());
            fireExceptionAndEnd(e2.getMessage());
        }
    }

    /**
     * Failure teardown: stops direct intent sending, unbinds if still connected and lifts the
     * package protection added in waitPluginCreate. It then reports the error as type 2, followed
     * by a finished event whose bundle carries the same error_message.
     */
    private void fireExceptionAndEnd(String str) {
        this.mCanSendIntentMsg = false;
        if (this.mIsServiceConnected) {
            try {
                this.mContext.unbindService(this.mServiceConnection);
            } catch (Exception e) {
                Logger.w(this.TAG, "fireExceptionAndEnd exception :" + e.getMessage());
            }
            this.mService = null;
            this.mIsServiceConnected = false;
        }
        WhiteListManagerUtils.removePluginProtect(this.mPluginInfo.getPackageName());
        getFilterChain().onError(this.mPluginInfo, ProgressHelper.buildErrorBundle(2, str), this.mContext, new Exception(str));
        Bundle bundle = new Bundle();
        bundle.putString("error_message", str);
        getFilterChain().onPluginFinished(this.mPluginInfo, bundle, this.mContext);
    }

    /**
     * Calls a named method on the plugin and returns the plugin's reply bundle. Connection
     * failures are retried up to three times, after which a type 1 error is reported and null
     * returned. Any other exception is reported as type 2 and also yields null, since bundle3 is
     * only assigned when createAndInvokeMethod returns. The reply is not passed through
     * checkResult, so an error_message inside it reaches the caller unchanged.
     */
    public Bundle invokeMethod(final Bundle bundle, final String str, final Bundle bundle2) {
        BRLog.d(this.TAG, "invokeMethod");
        int i = 0;
        Bundle bundle3 = null;
        Exception exc = null;
        try {
            while (i < 3) {
                try {
                    bundle3 = createAndInvokeMethod(bundle, str, bundle2);
                    break;
                } catch (ServiceConnectFailException e) {
                    exc = e;
                    i++;
                    BRLog.e(this.TAG, "createAndInvokeMethod retryTimes:" + i + ", " + exc.getMessage());
                }
            }
            if (i == 3) {
                getFilterChain().onError(this.mPluginInfo, ProgressHelper.buildErrorBundle(1, exc.toString()), this.mContext, new Exception("retryTimes >=3"));
            }
            return bundle3;
        } catch (Exception e2) {
            Logger.w(this.TAG, "invokeMethod exception :" + e2.getMessage());
            getFilterChain().onError(this.mPluginInfo, ProgressHelper.buildErrorBundle(2, e2.getMessage()), this.mContext, e2);
            return bundle3;
        }
    }

    /**
     * When no service is bound, creates the plugin first, which also binds, adds package
     * protection and fires onPluginCreated. It then sends request code 1 and waits for its reply.
     */
    private Bundle createAndInvokeMethod(final Bundle bundle, final String str, final Bundle bundle2) throws ServiceConnectFailException, PluginTimeOutException {
        if (!this.mIsServiceConnected) {
            waitPluginCreate(bundle);
        }
        return waitForReturn(new Runnable() {
            public void run() {
                BRPluginProxy.this.invokeMethodInner(str, bundle2);
            }
        });
    }

    /**
     * For unique ID 1090 or an auto-fill ID, CodeBookCompat edits the bundle in place; the same
     * bundle object is returned either way.
     */
    public Bundle putPluginPreviewFlavor(Bundle bundle) {
        if (this.mPluginInfo.getUniqueID().equals(String.valueOf(1090)) || ModuleTypeHelper.isAutoFillId(this.mPluginInfo.getUniqueID())) {
            CodeBookCompat.getInstance().handleBundle(bundle);
        }
        return bundle;
    }

    /**
     * Binds the plugin service and sends the create request (code 0). The reply Messenger is built
     * on mReceiverMsgHandler before binding, because every later request names it as replyTo. If
     * binding does not complete within connectServiceBlock's wait, mService stays null and
     * waitForReturn throws ServiceConnectFailException, which the callers retry. A null reply
     * counts as a config load failure and is thrown as a RuntimeException, which is not retried.
     */
    public void waitPluginCreate(final Bundle bundle) throws ServiceConnectFailException, PluginTimeOutException {
        BRLog.d(this.TAG, "waitPluginCreate");
        WhiteListManagerUtils.addPluginProtect(this.mContext, this.mPluginInfo.getPackageName());
        this.mMessenger = new Messenger(this.mReceiverMsgHandler);
        connectServiceBlock();
        Bundle waitForReturn = waitForReturn(new Runnable() {
            public void run() {
                BRPluginProxy.this.createInner(bundle);
            }
        });
        // Enabled before the reply is checked, so intents the plugin sends from here on go
        // straight to it even if checkResult throws next.
        this.mCanSendIntentMsg = true;
        if (waitForReturn == null) {
            BRLog.e(this.TAG, "waitPluginCreate result == null, load config failed!");
            throw new RuntimeException("load config failed! id: " + this.mPluginInfo.getUniqueID());
        }
        checkResult(waitForReturn);
        String string = waitForReturn.getString("backupFolder");
        // For plugins under parent ID 384 the folder is nested under Setting. For example, a reply
        // of abc becomes Setting/abc, a folder already starting with Setting is kept, and null
        // stays null.
        if (String.valueOf(384).equals(this.mPluginInfo.getParentID()) && string != null && !string.startsWith("Setting")) {
            string = "Setting" + File.separator + string;
        }
        this.mPluginInfo.setBackupFolder(string);
        BRLog.dMask(this.TAG, "waitPluginCreate backupFolder = " + string);
        // The root path follows the engine's br type: the backup root for 0, the restore root for
        // 1, and null otherwise.
        this.mPluginInfo.setRootPath(getRootPath(this.mBREngine.getEngineConfig()));
        getFilterChain().onPluginCreated(this.mPluginInfo, bundle, this.mContext);
    }

    private void waitPrepareBeforePlugin(Bundle bundle) {
        getFilterChain().onPrepareBeforePlugin(this.mPluginInfo, bundle, this.mContext);
    }

    /**
     * Builds the create request. The plugins array holds the bundle of each local plugin config
     * that matches this plugin's unique ID and version and lists the bound intent's package among
     * its targets. A config adds at most one bundle, and configs without targets add none. Nothing
     * is sent when bundle is null.
     */
    private void createInner(Bundle bundle) {
        if (bundle != null) {
            Bundle bundle2 = bundle.getBundle("config");
            BRPluginConfig[] localBRPlugins = BRPluginSource.getLocalBRPlugins(this.mContext);
            ArrayList arrayList = new ArrayList();
            BRLog.dMask(this.TAG, "createInner, mPluginInfo = " + this.mPluginInfo);
            int length = localBRPlugins.length;
            int i = 0;
            while (i < length) {
                BRPluginConfig bRPluginConfig = localBRPlugins[i];
                if (!this.mPluginInfo.getUniqueID().equals(bRPluginConfig.getUniqueID()) || this.mPluginInfo.getVersion() != bRPluginConfig.getVersion()) {
                    i++;
                } else {
                    String[] targetPackage = bRPluginConfig.getTargetPackage();
                    String packageName = this.mIntent.getComponent().getPackageName();
                    if (targetPackage != null && targetPackage.length > 0) {
                        // Only the first matching target package adds the config
                        for (String target : targetPackage) {
                            if (packageName.equals(target)) {
                                arrayList.add(bRPluginConfig.getBundle());
                                BRLog.dMask(this.TAG, "createInner, add brPluginConfigs: " + bRPluginConfig);
                                break;
                            }
                        }
                    }
                    i++;
                }
            }
            bundle.putParcelableArray("plugins", (Parcelable[]) arrayList.toArray(new Bundle[0]));
            // br_type is read from the nested config bundle and copied to the top level only when
            // it is 0 or 1; other values leave the top-level key as it was.
            int i2 = bundle2.getInt("br_type");
            if (i2 == 0) {
                bundle.putInt("br_type", 0);
            } else if (i2 == 1) {
                bundle.putInt("br_type", 1);
            }
            // Sent with arg1 1, the value every blocking request uses; pause, continue and cancel
            // use 0.
            sendMessage(0, bundle, 1);
        }
    }

    private boolean canSendIntentMsg() {
        return this.mCanSendIntentMsg && this.mService != null;
    }

    /**
     * Holding mServiceConnectLock makes the check plus the send or enqueue a single step with
     * respect to onServiceConnected. Queued intents keep arrival order and are sent by
     * waitPluginPrepare after the prepare reply.
     */
    public void sendIntentMsg(Intent intent) {
        synchronized (this.mServiceConnectLock) {
            if (!canSendIntentMsg()) {
                BRLog.e(this.TAG, "sendIntentMsg canSendIntentMsg is false, put intent into mEventCache:" + this.mPluginInfo.getUniqueID());
                this.mEventCache.offer(intent);
            } else {
                sendIntentMsgInner(intent);
            }
        }
    }

    private void sendIntentMsgInner(Intent intent) {
        try {
            Bundle bundle2 = new Bundle();
            Bundle bundle3 = new Bundle();
            bundle3.putParcelable("intent", intent);
            bundle2.putBundle("args", bundle3);
            // Request code 2 carries the intent under args.intent. arg1 is 0 when the intent's
            // is_async extra is true or absent, and 1 when it is false.
            Message obtain = Message.obtain((Handler) null, 2, intent.getBooleanExtra("is_async", true) ? 0 : 1, 0, bundle2);
            obtain.replyTo = this.mMessenger;
            this.mService.send(obtain);
        } catch (Exception e) {
            BRLog.e(this.TAG, "sendIntentMsgInner = " + e);
            Logger.w(this.TAG, "sendIntentMsgInner exception :" + e.getMessage());
        }
    }

    /**
     * Invocation request: code 1, always with arg1 1, and the method name stored beside args.
     * Unlike sendIntentMsg it does not queue; it drops the call when no service is bound.
     */
    private void invokeMethodInner(String str, Bundle bundle) {
        BRLog.dMask(this.TAG, "invokeMethod:" + str);
        if (this.mService == null) {
            BRLog.e(this.TAG, "sendMessage service == null");
            return;
        }
        try {
            Bundle bundle2 = new Bundle();
            bundle2.putBundle("args", bundle);
            bundle2.putString("method", str);
            Message obtain = Message.obtain((Handler) null, 1, 1, 0, bundle2);
            obtain.replyTo = this.mMessenger;
            this.mService.send(obtain);
        } catch (Exception e) {
            Logger.w(this.TAG, "invokeMethodInner exception :" + e.getMessage());
            BRLog.d(this.TAG, "sendMessage " + e);
        }
    }

    /**
     * Common envelope for numbered requests: the payload goes under args, arg1 carries the async
     * flag, and replyTo points at mMessenger so the reply reaches ReceiverMsgHandler. Send
     * failures are only logged, so a waiting caller keeps waiting until a timeout or disconnect
     * ends the wait.
     */
    private void sendMessage(int i, Bundle bundle, int i2) {
        BRLog.d(this.TAG, "sendMessage:" + i + ", async:" + i2);
        if (this.mService == null) {
            BRLog.e(this.TAG, "sendMessage service == null");
            return;
        }
        try {
            Bundle bundle2 = new Bundle();
            bundle2.putBundle("args", bundle);
            Message obtain = Message.obtain((Handler) null, i, i2, 0, bundle2);
            obtain.replyTo = this.mMessenger;
            this.mService.send(obtain);
        } catch (Exception e) {
            Logger.w(this.TAG, "sendMessage exception :" + e.getMessage());
            BRLog.d(this.TAG, "sendMessage " + e);
        }
    }

    /**
     * Sends prepare (code 6) with the backup path added to the bundle and reports the reply to the
     * filter chain. It then flushes the intents queued before the plugin was ready, oldest first.
     */
    public void waitPluginPrepare(final Bundle bundle) throws ServiceConnectFailException, PluginTimeOutException {
        BRLog.d(this.TAG, "waitPluginPrepare");
        Bundle waitForReturn = waitForReturn(new Runnable() {
            public void run() {
                bundle.putString("path", BRPluginProxy.this.mPluginInfo.getBackupPath());
                BRPluginProxy.this.sendMessage(6, bundle, 1);
            }
        });
        checkResult(waitForReturn);
        getFilterChain().onPluginPrepared(this.mPluginInfo, waitForReturn, this.mContext);
        // poll can still return null if another thread, for example reset, emptied the queue
        // between isEmpty and poll, hence the check.
        while (!this.mEventCache.isEmpty()) {
            Intent poll = this.mEventCache.poll();
            if (poll != null) {
                sendIntentMsgInner(poll);
            }
        }
    }

    /**
     * Backup request, code 7; an error_message in the reply throws PluginTimeOutException.
     */
    public void waitPluginBackup(final Bundle bundle) throws ServiceConnectFailException, PluginTimeOutException {
        checkResult(waitForReturn(new Runnable() {
            public void run() {
                BRPluginProxy.this.sendMessage(7, bundle, 1);
            }
        }));
    }

    /**
     * Restore request, code 8, checked the same way as backup.
     */
    public void waitPluginRestore(final Bundle bundle) throws ServiceConnectFailException, PluginTimeOutException {
        BRLog.d(this.TAG, "waitPluginRestore");
        checkResult(waitForReturn(new Runnable() {
            public void run() {
                BRPluginProxy.this.sendMessage(8, bundle, 1);
            }
        }));
    }

    /**
     * Pause (9), continue (10) and cancel (11) are sent with arg1 0 and do not wait for a reply.
     */
    public void pausePlugin(final Bundle bundle) {
        sendMessage(9, bundle, 0);
    }

    public void continuePlugin(final Bundle bundle) {
        sendMessage(10, bundle, 0);
    }

    /**
     * Besides telling the plugin to stop, closes every descriptor handed out through
     * get_file_descriptor.
     */
    public void cancelPlugin(final Bundle bundle) {
        sendMessage(11, bundle, 0);
        this.mProxyInterfaceUtils.releaseFileDescriptors();
    }

    /**
     * Preview request, code 13, carrying the backup path like prepare; the reply goes to
     * onPluginPreviewed.
     */
    public void waitPluginPreview(final Bundle bundle) throws ServiceConnectFailException, PluginTimeOutException {
        Bundle waitForReturn = waitForReturn(new Runnable() {
            public void run() {
                bundle.putString("path", BRPluginProxy.this.mPluginInfo.getBackupPath());
                BRPluginProxy.this.sendMessage(13, bundle, 1);
            }
        });
        checkResult(waitForReturn);
        getFilterChain().onPluginPreviewed(this.mPluginInfo, waitForReturn, this.mContext);
    }

    private void waitDestroyAfterPlugin(Bundle bundle) {
        getFilterChain().onDestroyAfterPlugin(this.mPluginInfo, bundle, this.mContext);
    }

    /**
     * Sends end (code 12). Only if the reply has no error_message does it tear down, in this
     * order: stop direct sending, unbind, report ended and finished with the same reply, close
     * descriptors, copy cached files back to the SD card, and lift the package protection. When
     * checkResult throws, this teardown is skipped and the run methods hand over to
     * fireExceptionAndEnd.
     */
    public void waitPluginEnd(final Bundle bundle) throws ServiceConnectFailException, PluginTimeOutException {
        BRLog.dMask(this.TAG, "waitPluginEnd, bundle = " + bundle);
        Bundle waitForReturn = waitForReturn(new Runnable() {
            public void run() {
                BRPluginProxy.this.sendMessage(12, bundle, 1);
            }
        });
        checkResult(waitForReturn);
        this.mCanSendIntentMsg = false;
        if (this.mIsServiceConnected) {
            try {
                this.mContext.unbindService(this.mServiceConnection);
            } catch (Exception e) {
                Logger.w(this.TAG, "waitPluginEnd exception :" + e.getMessage());
            }
            this.mService = null;
            this.mIsServiceConnected = false;
        }
        getFilterChain().onPluginEnded(this.mPluginInfo, waitForReturn, this.mContext);
        getFilterChain().onPluginFinished(this.mPluginInfo, waitForReturn, this.mContext);
        this.mProxyInterfaceUtils.releaseFileDescriptors();
        this.mProxyInterfaceUtils.flushBackupFileToSDCardIfNeed();
        WhiteListManagerUtils.removePluginProtect(this.mPluginInfo.getPackageName());
    }

    /**
     * Drops queued intents and blocks direct sending until the next successful create sets
     * mCanSendIntentMsg again.
     */
    public void reset() {
        this.mCanSendIntentMsg = false;
        this.mEventCache.clear();
    }

    /**
     * Any non-empty error_message, including the timeout bundle from checkTaskTimeout, raises
     * PluginTimeOutException. A null bundle, or an absent or empty message, passes.
     */
    private void checkResult(Bundle bundle) throws PluginTimeOutException {
        if (bundle != null && bundle.containsKey("error_message") && !TextUtils.isEmpty(bundle.getString("error_message"))) {
            throw new PluginTimeOutException();
        }
    }

    /**
     * Binds with flag 1 (Context.BIND_AUTO_CREATE) and waits up to three times for
     * onServiceConnected. The waits are 1500, 3000 and 4500 ms, about 9 seconds at most. It
     * returns without error when the connection never arrives; waitForReturn then finds mService
     * null and throws ServiceConnectFailException.
     */
    private void connectServiceBlock() {
        this.mContext.bindService(this.mIntent, this.mServiceConnection, 1);
        int i = 0;
        while (i < 3 && !this.mIsServiceConnected) {
            i++;
            synchronized (this.mServiceConnectLock) {
                try {
                    // i is incremented before the wait, so the first wait is already 1500 ms
                    // rather than zero.
                    this.mServiceConnectLock.wait((long) (i * 1500));
                } catch (InterruptedException e) {
                    Logger.w(this.TAG, "connectServiceBlock exception :" + e.getMessage());
                }
            }
        }
    }

    /**
     * Sends a request and blocks until its reply. The runnable runs while mWaitForReturnLock is
     * held, and receiveReturn needs the same lock, so a fast reply cannot slip in before the wait
     * starts; it blocks until wait releases the monitor. The loop wakes every 5 seconds to run
     * checkTaskTimeout and to throw ServiceConnectFailException if the service has gone. For a
     * non-system-group plugin there is no other exit, and interrupts are logged and the loop
     * carries on.
     */
    private Bundle waitForReturn(Runnable runnable) throws ServiceConnectFailException {
        if (this.mService == null) {
            BRLog.e(this.TAG, "waitForReturn, service == null");
            throw new ServiceConnectFailException();
        }
        this.mIsWaitReturn = true;
        synchronized (this.mWaitForReturnLock) {
            if (runnable != null) {
                runnable.run();
            }
            this.mTaskRunStartTime = SystemClock.elapsedRealtime();
            while (this.mIsWaitReturn) {
                // For a system-group plugin with a 20000 ms service timeout, the checks fall about
                // 0, 5, 10, 15 and 20 s after the send. The check at 20 s fills the slot with the
                // timeout bundle and ends the loop.
                checkTaskTimeout();
                if (!this.mIsWaitReturn) {
                    break;
                } else if (this.mService == null) {
                    BRLog.e(this.TAG, "waitForReturn, service == null");
                    throw new ServiceConnectFailException();
                } else {
                    // The slot is cleared only when another wait is about to start. Once
                    // receiveReturn has stored a reply and cleared mIsWaitReturn, the loop exits
                    // before reaching here, so the reply survives to the return below.
                    this.mWaitForReturnLock.putBundle("return", (Bundle) null);
                    try {
                        this.mWaitForReturnLock.wait(5000);
                    } catch (InterruptedException e) {
                        Logger.w(this.TAG, "waitForReturn exception :" + e.getMessage());
                    }
                }
            }
        }
        return this.mWaitForReturnLock.getBundle("return");
    }

    /**
     * Runs on the reply looper, storing the reply and waking the single waiter in waitForReturn.
     * If nothing is waiting, the bundle stays in the slot until the next waitForReturn clears or
     * replaces it.
     */
    private void receiveReturn(Bundle bundle) {
        synchronized (this.mWaitForReturnLock) {
            this.mIsWaitReturn = false;
            this.mWaitForReturnLock.putBundle("return", bundle);
            this.mWaitForReturnLock.notify();
            Logger.always(this.TAG, "receiveReturn plugin info =" + this.mPluginInfo.getUniqueID() + ", bundle =" + bundle);
        }
    }

    /**
     * Runs on the work looper and serves one plugin-initiated action. Actions that produce an
     * answer intent send it back through sendIntentMsg, which queues it if the plugin is not yet
     * ready. invoke_plugin_method replies on its own, send_plugin_file and delete_file send
     * nothing, and unknown actions are ignored. The async flag z is only logged.
     */
    public void handleMsg(Intent intent, boolean z) {
        BRLog.dMask(this.TAG, "receiveMsg: " + intent + "," + z);
        if (intent != null) {
            String action = intent.getAction();
            Intent intent2 = null;
            if ("get_file_descriptor".equals(action)) {
                intent2 = this.mProxyInterfaceUtils.getFileDescriptor(intent);
            } else if ("backup_app_data".equals(action)) {
                intent2 = this.mProxyInterfaceUtils.backupAppData(intent);
            } else if ("restore_app_data".equals(action)) {
                intent2 = this.mProxyInterfaceUtils.restoreAppData(intent);
            } else if ("tar".equals(action)) {
                intent2 = this.mProxyInterfaceUtils.tar(intent);
            } else if ("restore_tar".equals(action)) {
                intent2 = this.mProxyInterfaceUtils.restoreTar(this.mContext, intent);
            } else if ("invoke_plugin_method".equals(action)) {
                this.mProxyInterfaceUtils.handleInvokeMethod(this.mBREngine, intent);
            } else if ("install_app".equals(action)) {
                intent2 = this.mProxyInterfaceUtils.installPackage(this.mContext, intent);
            } else if ("send_plugin_file".equals(action)) {
                this.mProxyInterfaceUtils.sendPluginFile(intent);
            } else if ("list_files".equals(action)) {
                intent2 = this.mProxyInterfaceUtils.listFiles(intent);
            } else if ("delete_file".equals(action)) {
                this.mProxyInterfaceUtils.deleteFile(intent);
            }
            if (intent2 != null) {
                sendIntentMsg(intent2);
            }
        }
    }

    private String getRootPath(BREngineConfig config) {
        int brType = config.getBRType();
        if (brType == 0) {
            return config.getBackupRootPath();
        }
        if (brType == 1) {
            return config.getRestoreRootPath();
        }
        return null;
    }

    // Only system group plugins are released when they run past the service timeout
    private void checkTaskTimeout() {
        // Called by waitForReturn while it already holds this monitor, so this synchronized block
        // simply re-enters it. Once the plugin has waited at least mServiceTimeout ms, it ends the
        // wait itself: it reports a plugin_stuck event and stores a reply with error_message
        // timeout. checkResult then turns that reply into PluginTimeOutException. A timeout of
        // zero or below disables this.
        synchronized (this.mWaitForReturnLock) {
            if (ModuleTypeHelper.isSystemGroup(this.mPluginInfo.getUniqueID()) || ModuleTypeHelper.isSystemGroup(this.mPluginInfo.getParentID())) {
                long elapsedRealtime = SystemClock.elapsedRealtime() - this.mTaskRunStartTime;
                if (this.mServiceTimeout > 0 && elapsedRealtime >= this.mServiceTimeout) {
                    this.mIsWaitReturn = false;
                    HashMap hashMap = new HashMap(1);
                    hashMap.put("plugin_id", this.mPluginInfo.getUniqueID());
                    StatisticsHelper.reportEvent(this.mContext, "plugin_stuck", hashMap);
                    Bundle bundle = new Bundle();
                    bundle.putString("error_message", "timeout");
                    this.mWaitForReturnLock.putBundle("return", bundle);
                    this.mWaitForReturnLock.notify();
                    Logger.always(this.TAG, "checkTaskTimeout " + this.mPluginInfo.getUniqueID() + " timeout " + this.mServiceTimeout);
                }
            }
        }
    }

    public boolean isPreview() {
        return this.mRunType == 2;
    }

    public int getRunType() {
        return this.mRunType;
    }

    /**
     * Must be called before run, which dispatches on this value and also copies it into the
     * bundle.
     */
    public void setRunType(int i) {
        this.mRunType = i;
    }

    public BRPluginProxy(IBREngine engine, Context context, PluginInfo pluginInfo) {
        this(engine, context, pluginInfo, (Looper) null, (Looper) null);
    }

    /**
     * The intent and service timeout are taken from PluginInfo once here. The reply handler, which
     * backs mMessenger, and the work handler, which serves forwarded plugin intents, are created
     * only when their loopers are given. The three-argument constructor passes null for both.
     */
    public BRPluginProxy(IBREngine engine, Context context, PluginInfo pluginInfo, Looper looper, Looper looper2) {
        this.mContext = context;
        this.mPluginInfo = pluginInfo;
        this.mIntent = pluginInfo.getIntent();
        this.mBREngine = engine;
        this.mServiceTimeout = this.mPluginInfo.getServiceTimeout();
        if (looper != null) {
            this.mReceiverMsgHandler = new ReceiverMsgHandler(this, looper);
        }
        if (looper2 != null) {
            this.mReceiverWorkHandler = new ReceiverWorkHandler(this, looper2);
        }
        // The tag includes the package name in masked form, so log lines from different plugins
        // can be told apart.
        this.TAG = "BRPluginProxy--" + Logger.mask(this.mPluginInfo.getPackageName());
    }

    public final FilterChain getFilterChain() {
        return this.mBREngine.getFilterChain();
    }

    public String toString() {
        return "BRPluginProxy_[" + this.mPluginInfo.getUniqueID() + "]";
    }

    /**
     * Handles only what 0, the code ReceiverMsgHandler gives to forwarded plugin intents; arg1 0
     * marks the intent as async for handleMsg.
     */
    public static class ReceiverWorkHandler extends StaticHandler<BRPluginProxy> {
        private String TAG = "BRPluginProxy.ReceiverWorkHandler";

        public ReceiverWorkHandler(BRPluginProxy proxy, Looper looper) {
            super(proxy, looper);
            this.TAG = "BRPluginProxy ReceiverWorkHandler--" + Logger.mask(proxy.mPluginInfo.getPackageName());
        }

        public void handleMessage(Message message, BRPluginProxy proxy) {
            if (message.what == 0) {
                Object obj = message.obj;
                if (obj == null) {
                    BRLog.w(this.TAG, "ReceiverHandler msg.obj == null");
                } else {
                    // The payload is the outer bundle built by the plugin side; its args entry is
                    // read as the intent itself.
                    proxy.handleMsg((Intent) ((Bundle) obj).getParcelable("args"), message.arg1 == 0);
                }
            }
        }
    }

    /**
     * Dispatches messages coming back from the plugin service on the reply looper.
     */
    public static class ReceiverMsgHandler extends StaticHandler<BRPluginProxy> {
        public ReceiverMsgHandler(BRPluginProxy proxy, Looper looper) {
            super(proxy, looper);
        }

        public void handleMessage(Message message, BRPluginProxy proxy) {
            int i = message.what;
            // Codes 0, 1 and 5 to 13 are replies to requests. Their return bundle gets the app
            // class loader so custom parcelables in it can be read, and then the waiter is woken.
            // Code 2 is a plugin-initiated intent, code 3 a progress update and code 4 an error
            // report.
            if (i == 0 || i == 1 || i == 5 || i == 6 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13) {
                Bundle bundle = ((Bundle) message.obj).getBundle("return");
                if (bundle != null) {
                    bundle.setClassLoader(proxy.mContext.getClassLoader());
                }
                proxy.receiveReturn(bundle);
            } else if (i == 2) {
                // Message.obtain(message) makes a copy, since the framework recycles the original
                // after handleMessage returns. The copy is renumbered 0 and handed to the work
                // handler, so file work runs off the reply looper.
                Message obtain = Message.obtain(message);
                obtain.what = 0;
                proxy.mReceiverWorkHandler.sendMessage(obtain);
            } else if (i == 3) {
                Bundle args = ((Bundle) message.obj).getBundle("args");
                if (args != null) {
                    args.setClassLoader(proxy.mContext.getClassLoader());
                    proxy.getFilterChain().onPluginUpdated(proxy.mPluginInfo, args, proxy.mContext);
                }
            } else if (i == 4) {
                Bundle args = ((Bundle) message.obj).getBundle("args");
                if (args != null) {
                    args.setClassLoader(proxy.mContext.getClassLoader());
                }
                // The error is reported even when args is missing, with a fixed METHOD_ID_ERROR
                // exception.
                proxy.getFilterChain().onError(proxy.mPluginInfo, args, proxy.mContext, new Exception("METHOD_ID_ERROR"));
            }
        }
    }

    /**
     * Serves the actions a plugin asks the host to perform, mostly file operations. Each method
     * reads its inputs from intent extras and most write their result into extras of the same
     * intent, which handleMsg sends back.
     */
    public class ProxyInterfaceUtils {
        private static final String TAG = "ProxyInterfaceUtils";
        /**
         * Descriptors opened by getFileDescriptor, keyed by the path the plugin asked for, kept so
         * releaseFileDescriptors can close them on end or cancel.
         */
        private final Map<String, ParcelFileDescriptorAutoSync> mFileDescriptorMap = new ConcurrentHashMap();
        /**
         * Maps each cache-dir file used during backup to the SD-card path it replaces.
         * flushBackupFileToSDCardIfNeed copies each one back and empties the map.
         */
        private Map<String, String> mCacheToSDCardFileMap = new ConcurrentHashMap();

        public ProxyInterfaceUtils() {
        }

        /**
         * Opens the requested file with file_flag, or a fixed default when absent, creating
         * missing parent folders first. The descriptor is returned in file_descriptor, or null
         * when the path is empty or opening fails. For a plugin whose ID or parent ID is 384, a
         * path under the external backup path on a mounted SD card is served from a new cache-dir
         * file instead. That file is named by the current milliseconds plus the file name.
         */
        public Intent getFileDescriptor(Intent intent) {
            String stringExtra = intent.getStringExtra("file_path");
            if (TextUtils.isEmpty(stringExtra)) {
                BRLog.w(TAG, "getFileDescriptor, filePath is null");
                intent.putExtra("file_descriptor", (Parcelable) null);
                return intent;
            }
            int intExtra = intent.getIntExtra("file_flag", 939524096);
            File file = new File(stringExtra);
            if (!file.exists()) {
                FileUtils2.mkdirsFast(file.getParentFile(), true);
            }
            String idString = Integer.toString(384);
            String externalBackupPath = PathConstants.INSTANCE.getExternalBackupPath();
            if (!TextUtils.isEmpty(externalBackupPath) && (idString.equals(BRPluginProxy.this.mPluginInfo.getParentID()) || idString.equals(BRPluginProxy.this.mPluginInfo.getUniqueID())) && SDCardUtils.isSdcardMounted() && stringExtra.startsWith(externalBackupPath)) {
                Logger.d(TAG, "getFileDescriptor copy sdcard file to storage " + stringExtra);
                File cacheDir = BRPluginProxy.this.mContext.getCacheDir();
                if (cacheDir.exists()) {
                    try {
                        File file2 = new File(cacheDir, System.currentTimeMillis() + file.getName());
                        file2.deleteOnExit();
                        file2.createNewFile();
                        boolean z = true;
                        // During restore (run type 1) the SD file is first copied into the cache
                        // file; if that copy fails, z is false and the original SD path is opened
                        // instead. In other run types the fresh empty cache file is used.
                        if (1 == BRPluginProxy.this.mRunType) {
                            z = FileUtils2.copyFileWithNioTransfer(stringExtra, file2.getAbsolutePath(), false);
                        }
                        // During backup (run type 0) the pair is remembered, so the plugin's
                        // writes to the cache file are copied back to the SD card at
                        // waitPluginEnd.
                        if (BRPluginProxy.this.mRunType == 0) {
                            this.mCacheToSDCardFileMap.put(file2.getAbsolutePath(), file.getAbsolutePath());
                            Logger.d(TAG, "getFileDescriptor " + file2 + " to " + file);
                        }
                        if (z) {
                            file = file2;
                        }
                        Logger.d(TAG, "getFileDescriptor copy sdcard file to storage result=" + z);
                    } catch (IOException e) {
                        Logger.e(TAG, "getFileDescriptor " + e.getMessage());
                    }
                }
            }
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = ParcelFileDescriptor.open(file, intExtra);
            } catch (FileNotFoundException e2) {
                Logger.w(TAG, "getFileDescriptor FileNotFoundException :" + e2.getMessage());
            }
            if (parcelFileDescriptor != null) {
                BRLog.dMask(TAG, "open file success: " + stringExtra);
                // Stored under the path the plugin requested, not the cache path that was actually
                // opened.
                this.mFileDescriptorMap.put(stringExtra, new ParcelFileDescriptorAutoSync(parcelFileDescriptor));
            }
            intent.putExtra("file_descriptor", parcelFileDescriptor);
            return intent;
        }

        /**
         * Failures are logged per entry, so one bad descriptor does not stop the others from
         * closing.
         */
        public void releaseFileDescriptors() {
            for (Map.Entry next : this.mFileDescriptorMap.entrySet()) {
                try {
                    ParcelFileDescriptorAutoSync parcelFileDescriptorAutoSync = (ParcelFileDescriptorAutoSync) next.getValue();
                    if (parcelFileDescriptorAutoSync != null) {
                        parcelFileDescriptorAutoSync.close();
                    }
                } catch (Exception e) {
                    BRLog.w(TAG, "close fileDescriptor failed, path:" + ((String) next.getKey()) + e);
                }
            }
        }

        /**
         * Each copy result is only logged, and the map is cleared afterwards either way, so a
         * failed copy is not attempted again.
         */
        public void flushBackupFileToSDCardIfNeed() {
            for (Map.Entry next : this.mCacheToSDCardFileMap.entrySet()) {
                boolean copyFileWithNioBasic = FileUtils2.copyFileWithNioBasic((String) next.getKey(), (String) next.getValue());
                Logger.d(TAG, "flushBackupFileToSDCardIfNeed save " + ((String) next.getKey()) + " -> " + ((String) next.getValue()) + "." + copyFileWithNioBasic);
            }
            this.mCacheToSDCardFileMap.clear();
        }

        /**
         * Archives tar_source_folder into tar_file and reports tar_result. The result is -1 when
         * either path is missing and 1 for an empty source, with no archive written. Otherwise it
         * is the tar call's code; a nonzero code deletes the partial archive. The source folder is
         * deleted once tarring has been attempted, whether or not it succeeded.
         */
        public Intent tar(Intent intent) {
            String stringExtra = intent.getStringExtra("tar_file");
            String stringExtra2 = intent.getStringExtra("tar_source_folder");
            int i = -1;
            if (!TextUtils.isEmpty(stringExtra) && !TextUtils.isEmpty(stringExtra2)) {
                if (FileUtils2.isFolderEmpty(new File(stringExtra2))) {
                    BRLog.wMask(TAG, "tar empty folder:" + stringExtra2);
                    i = 1;
                } else {
                    i = AppDataServiceCompat.getInstance().tar(stringExtra, stringExtra2, false, (String[]) null);
                    if (i != 0) {
                        File file = new File(stringExtra);
                        if (file.exists()) {
                            FileUtils2.deleteFileOrFolderBasic(file);
                        }
                        BRLog.i(TAG, "tar app data error, delete the file");
                    }
                    BRLog.iMask(TAG, "delete srcFolder:" + stringExtra2);
                    FileUtils2.deleteFileOrFolderBasic(new File(stringExtra2));
                }
                BRLog.d(TAG, "tar result: " + i);
            }
            BRLog.dMask(TAG, "tar, tarFilePath = " + stringExtra + ", srcFolder = " + stringExtra2);
            intent.putExtra("tar_result", i);
            return intent;
        }

        /**
         * Extracts restore_tar_file into a per-package cache folder, skipping what
         * tar_exclude_agrs names. It then restores the extracted data into the destination folder,
         * which defaults to the app's dataDir. restore_tar_result is 1 when the package is not
         * installed or the restore returns zero or more. It is -1 for a missing path, a missing
         * tar file, a failed extract or a failed restore. After an extract attempt the cache
         * folder is deleted.
         */
        public Intent restoreTar(Context context, Intent intent) {
            String stringExtra = intent.getStringExtra("restore_tar_file");
            String stringExtra2 = intent.getStringExtra("restore_tar_package");
            String stringExtra3 = intent.getStringExtra("tar_exclude_agrs");
            String stringExtra4 = intent.getStringExtra("restore_tar_app_data_dst_folder");
            int result = -1;
            if (TextUtils.isEmpty(stringExtra)) {
                BRLog.w(TAG, "restoreTar, restoreTarFilePath is null");
                intent.putExtra("restore_tar_result", -1);
                return intent;
            }
            File file = new File(PathConstants.INSTANCE.getDataDataMelsaRenAppCachePathValue() + File.separator + stringExtra2);
            ApplicationInfo info = PackageManagerCompat.getInstance().getApplicationInfo(stringExtra2, 0);
            if (info == null) {
                intent.putExtra("restore_tar_result", 1);
                BRLog.wMask(TAG, "app is not installed: " + stringExtra2);
                return intent;
            }
            if (stringExtra4 == null) {
                stringExtra4 = info.dataDir;
            }
            String dataDataPathForRoot = PathConstants.getDataDataPathForRoot(file.getAbsolutePath(), info.packageName);
            // str2 is the package folder inside the per-package cache folder, for example
            // cache/pkg/pkg. It is used only when the extracted tree lacks the root-style path
            // from getDataDataPathForRoot.
            String str2 = file.getAbsolutePath() + File.separator + info.packageName;
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    BRLog.eMask(TAG, "mkdirs failed! path = " + file.toString());
                }
            }
            if (new File(stringExtra).exists()) {
                BRLog.d(TAG, "File(appDataTar)!= null");
                int unTarExcluding = AppDataServiceCompat.getInstance().unTarExcluding(stringExtra, file.getAbsolutePath(), false, stringExtra3);
                BRLog.d(TAG, "unTarResult : " + unTarExcluding);
                if (unTarExcluding != 0) {
                    if (file.exists()) {
                        FileUtils2.deleteFileOrFolderBasic(file);
                    }
                    BRLog.d(TAG, "dearchive failed");
                }
                if (unTarExcluding == 0) {
                    String str = dataDataPathForRoot;
                    if (!new File(dataDataPathForRoot).exists() && new File(str2).exists()) {
                        BRLog.dMask(TAG, "tarPath = " + str2);
                        str = str2;
                    }
                    if (AppDataServiceCompat.getInstance().restore(str, stringExtra4, true) >= 0) {
                        result = 1;
                    } else {
                        BRLog.d(TAG, "app data waitPluginRestore fail");
                    }
                }
                if (file.exists()) {
                    FileUtils2.deleteFileOrFolderBasic(file);
                }
            } else {
                BRLog.d(TAG, "no tar app data exit");
            }
            intent.putExtra("restore_tar_result", result);
            return intent;
        }

        /**
         * Copies restore_src_folder into restore_dst_folder and reports
         * backup_restore_app_data_result, which is -1 unless the app data service ran. From
         * Android R the pair of path kinds picks the route: app data to app data goes through the
         * service, app data to SD card is refused, SD card to SD card is a plain folder copy, and
         * SD card to app data is staged through a cache folder. Other combinations do nothing.
         * Older versions always create the destination and use the service.
         */
        public Intent restoreAppData(Intent intent) {
            int i = -1;
            Intent intent2 = intent;
            String stringExtra = intent2.getStringExtra("restore_src_folder");
            String stringExtra2 = intent2.getStringExtra("restore_dst_folder");
            BRLog.dMask(TAG, "restoreAppData, restoreSrcFolder = " + stringExtra + ", restoreDstFolder = " + stringExtra2);
            if (TextUtils.isEmpty(stringExtra) || TextUtils.isEmpty(stringExtra2)) {
                BRLog.wMask(TAG, "restoreAppData folder invalid!");
            } else {
                if (SdkVersions.isAtLeastR()) {
                    if (SDCardUtils.isAppDataPath(stringExtra)) {
                        if (SDCardUtils.isAppDataPath(stringExtra2)) {
                            Logger.always(TAG, "restoreAppData , both path is app data file path");
                            i = AppDataServiceCompat.getInstance().restore(stringExtra, stringExtra2, false);
                        } else if (SDCardUtils.isSdcardPath(stringExtra2)) {
                            Logger.w(TAG, "restoreAppData , srcFolder is app data path ,but dest folder is sdcard path , not allowed to do copy");
                        }
                    } else if (SDCardUtils.isSdcardPath(stringExtra)) {
                        if (SDCardUtils.isSdcardPath(stringExtra2)) {
                            Logger.always(TAG, "restoreAppData , both path is sdcard path");
                            FileUtils2.mkdirsFast(new File(stringExtra2), true);
                            FileUtils2.copyFolderWithNioBasic(stringExtra, stringExtra2);
                        } else if (SDCardUtils.isAppDataPath(stringExtra2)) {
                            // App data can't be written from sdcard directly, so stage it in the cache dir first
                            File file = new File(BRPluginProxy.this.mContext.getCacheDir().getAbsolutePath(), "" + SystemClock.elapsedRealtime());
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            Logger.d(TAG, "restoreAppData , copy form sdcard to data/data area , restoreSrcFolder:" + stringExtra + ", tmpSavePath:" + file + ", restoreDstFolder:" + stringExtra2);
                            // The staging folder is named by elapsedRealtime under the cache dir
                            // and is deleted after the service restore, whatever its result.
                            FileUtils2.copyFolderWithIoBasic(stringExtra, file.getAbsolutePath());
                            i = AppDataServiceCompat.getInstance().restore(file.getAbsolutePath(), stringExtra2, false);
                            FileUtils2.deleteFileOrFolderBasic(file);
                        }
                    }
                } else {
                    FileUtils2.mkdirsFast(new File(stringExtra2), true);
                    i = AppDataServiceCompat.getInstance().restore(stringExtra, stringExtra2, false);
                }
                BRLog.d(TAG, "restoreAppData waitPluginRestore result: " + i);
            }
            intent2.putExtra("backup_restore_app_data_result", i);
            return intent2;
        }

        /**
         * Creates backup_dst_folder, then backs up through the app data service. The exception is
         * R and later when the destination is under Android data and the source is not; that case
         * copies file by file in backupToAndroidData. Missing folders give -1.
         */
        public Intent backupAppData(Intent intent) {
            int i;
            String stringExtra = intent.getStringExtra("backup_src_folder");
            String stringExtra2 = intent.getStringExtra("backup_dst_folder");
            BRLog.dMask(TAG, "backupAppData, backupSrcFolder = " + stringExtra + ", backupDstFolder = " + stringExtra2);
            if (TextUtils.isEmpty(stringExtra) || TextUtils.isEmpty(stringExtra2)) {
                BRLog.wMask(TAG, "backupAppData, folder invalid!");
                i = -1;
            } else {
                FileUtils2.mkdirsFast(new File(stringExtra2), true);
                if (!SdkVersions.isAtLeastR() || SDCardUtils.isAndroidDataPath(stringExtra) || !SDCardUtils.isAndroidDataPath(stringExtra2)) {
                    i = AppDataServiceCompat.getInstance().backup(stringExtra, stringExtra2);
                } else {
                    i = backupToAndroidData(stringExtra, stringExtra2);
                }
                BRLog.d(TAG, "backupAppData, backup result: " + i);
            }
            intent.putExtra("backup_restore_app_data_result", i);
            return intent;
        }

        // Copies each app data file through an opened descriptor; any file that fails to copy yields -1
        private int backupToAndroidData(String str, String str2) {
            int i;
            // When the app data service is not started, the plain service backup is used instead.
            // Otherwise the result starts at 0 and stays 0 for an empty or null list. After a
            // failure the loop still goes on with the remaining files, and null entries or empty
            // paths are skipped without touching the result.
            if (AppDataServiceCompat.getInstance().isStarted()) {
                List<BaseFileWrapper> appDataFileList = AppDataServiceCompat.getInstance().getAppDataFileList(str);
                i = 0;
                if (appDataFileList != null && appDataFileList.size() > 0) {
                    for (BaseFileWrapper next : appDataFileList) {
                        if (next != null && !TextUtils.isEmpty(next.getPath())) {
                            ParcelFileDescriptor openAppDataFile = AppDataServiceCompat.getInstance().openAppDataFile(next.getPath());
                            if (openAppDataFile != null) {
                                FileDescriptor fileDescriptor = openAppDataFile.getFileDescriptor();
                                if (fileDescriptor == null) {
                                    try {
                                        openAppDataFile.close();
                                    } catch (IOException e) {
                                        Logger.w(TAG, e.getMessage());
                                    }
                                } else {
                                    FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                                    // The destination comes from swapping the source folder for
                                    // the destination folder, e.g. /src/a/b with str /src and str2
                                    // /dst gives /dst/a/b. String.replace changes every occurrence
                                    // of str in the path.
                                    File file = new File(next.getPath().replace(str, str2));
                                    FileUtils2.mkdirsWithPermission(file, true, 511, -1, -1);
                                    AppConfOutputStream appConfOutputStream = null;
                                    boolean copied = false;
                                    try {
                                        appConfOutputStream = new AppConfOutputStream(file);
                                        byte[] bArr = new byte[32768];
                                        while (true) {
                                            int read = fileInputStream.read(bArr);
                                            if (read <= 0) {
                                                break;
                                            }
                                            appConfOutputStream.write(bArr, 0, read);
                                        }
                                        appConfOutputStream.flush();
                                        copied = true;
                                    } catch (Exception e2) {
                                        Logger.w(TAG, e2.getMessage());
                                    } catch (Throwable th) {
                                        // Errors that are not Exceptions close all three streams
                                        // and propagate. Ordinary exceptions fall through to the
                                        // close below and leave copied false.
                                        CloseableUtils.closeQuietly(fileInputStream, appConfOutputStream, openAppDataFile);
                                        throw th;
                                    }
                                    CloseableUtils.closeQuietly(fileInputStream, appConfOutputStream, openAppDataFile);
                                    if (copied) {
                                        // A successful copy skips the i = -1 below; every failed
                                        // path falls through to it.
                                        continue;
                                    }
                                }
                            }
                            i = -1;
                        }
                    }
                }
            } else {
                i = AppDataServiceCompat.getInstance().backup(str, str2);
            }
            return i;
        }

        /**
         * Returns up to 100 entries of a directory starting at index i, typed 4 for folders and 8
         * for files; entries that are neither are skipped. The listing is read from disk on the
         * first call for a path and cached, so later pages use the same array. For example, with
         * 250 entries, starts 0, 100 and 200 return 0–100, 100–200 and 200–250. The last page,
         * whose end index equals the total of 250, drops the cache entry.
         */
        public FileWrapperList doListFiles(int i, File file) {
            File[] fileArr;
            int length;
            int i2 = i;
            ArrayList arrayList = new ArrayList();
            String absolutePath = file.getAbsolutePath();
            if (BRPluginProxy.this.mPathFileCache == null || !BRPluginProxy.this.mPathFileCache.containsKey(absolutePath)) {
                fileArr = file.listFiles();
                if (BRPluginProxy.this.mPathFileCache == null) {
                    BRPluginProxy.this.mPathFileCache = new HashMap<>();
                }
                BRPluginProxy.this.mPathFileCache.put(absolutePath, fileArr);
            } else {
                fileArr = (File[]) BRPluginProxy.this.mPathFileCache.get(absolutePath);
            }
            // File.listFiles returns null for a missing or unreadable folder, which is reported as
            // a total of 0. A start index at or past the total returns an empty page.
            if (fileArr != null) {
                length = fileArr.length;
                if (i2 < length) {
                    int i3 = i2;
                    while (i3 < length) {
                        File file2 = fileArr[i3];
                        if (file2.isDirectory()) {
                            arrayList.add(new FileWrapper(4, file2.getAbsolutePath(), file2.length()));
                        } else if (file2.isFile()) {
                            arrayList.add(new FileWrapper(8, file2.getAbsolutePath(), file2.length()));
                        }
                        if (arrayList.size() >= 100) {
                            break;
                        }
                        i3++;
                    }
                } else {
                    Logger.notice(TAG, "list files , startIndex " + i2 + ", larger than file list count :" + length);
                }
            } else {
                length = 0;
            }
            FileWrapperList fileWrapperList = new FileWrapperList(arrayList, i2, arrayList.size() + i2, length);
            // The cache entry is dropped only when a page ends exactly at the total. If a caller
            // stops paging early, the snapshot stays cached for the next request for that path.
            if (BRPluginProxy.this.mPathFileCache != null && fileWrapperList.getTotalCount() == fileWrapperList.getEndIndex()) {
                BRPluginProxy.this.mPathFileCache.remove(absolutePath);
            }
            return fileWrapperList;
        }

        /**
         * Forwards the call to another plugin through the engine and sends the result back itself,
         * which is why handleMsg sends nothing for this action.
         */
        public void handleInvokeMethod(IBREngine engine, Intent intent) {
            String stringExtra = intent.getStringExtra("invoke_plugin_method_plugin_id");
            String stringExtra2 = intent.getStringExtra("invoke_plugin_method_name");
            Bundle bundleExtra = intent.getBundleExtra("invoke_plugin_method_args");
            BRLog.dMask(TAG, "invokeMethod:" + stringExtra2);
            intent.putExtra("invoke_plugin_method_result", engine.invokeOtherPluginMethod(stringExtra, stringExtra2, bundleExtra));
            BRPluginProxy.this.sendIntentMsg(intent);
        }

        /**
         * Hands the whole extras bundle to the filter chain; no answer goes back to the plugin.
         */
        public void sendPluginFile(Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                BRPluginProxy.this.getFilterChain().onPluginFileSent(BRPluginProxy.this.mPluginInfo, extras);
            }
        }

        /**
         * Deletion runs on a single-thread executor, so the work looper is not held. The outcome
         * is only logged and the plugin gets no answer.
         */
        public void deleteFile(Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String string = extras.getString("delete_file_path");
                if (!TextUtils.isEmpty(string)) {
                    TaskExecutorManager.runOnSingleThread(new Runnable() {
                        public void run() {
                            boolean delete = new File(string).delete();
                            Logger.d(ProxyInterfaceUtils.TAG, "deleteFile " + string + " from plugin: " + BRPluginProxy.this.mPluginInfo.getUniqueID() + " , deleted:" + delete);
                        }
                    });
                }
            }
        }

        /**
         * Answers with a new list_files intent that echoes the path and start index and carries
         * the page as JSON. Without extras only the bare action is returned, and an empty path
         * serializes a null page.
         */
        public Intent listFiles(Intent intent) {
            Bundle extras = intent.getExtras();
            Intent intent2 = new Intent("list_files");
            if (extras == null) {
                Logger.d(TAG, "listFiles, bundle is null");
                return intent2;
            }
            String string = extras.getString("list_file_path", "");
            int i = extras.getInt("list_file_start_index", 0);
            Logger.d(TAG, "listFiles " + string + ", startIndex " + i);
            FileWrapperList fileWrapperList = null;
            if (!string.isEmpty()) {
                fileWrapperList = doListFiles(i, new File(string));
            }
            intent2.putExtra("list_file_path", string);
            intent2.putExtra("list_file_start_index", i);
            intent2.putExtra("list_files_result", JsonUtils.toJson2(fileWrapperList));
            return intent2;
        }

        /**
         * Installs install_app_file and reports install_app_result. The result is 100 for an empty
         * path and 101 for a missing file. Otherwise it is the observer's code: 0 on success from
         * Pie on, 1 on success before Pie, or the failure code. status starts at 0 and is read as
         * soon as installApk returns, so it holds whatever the observer had set by then.
         */
        public Intent installPackage(Context context, Intent intent) {
            final int[] status = new int[1];
            final String stringExtra = intent.getStringExtra("install_app_file");
            if (TextUtils.isEmpty(stringExtra)) {
                BRLog.w(TAG, "install fail, apkFilePath is empty.");
                intent.putExtra("install_app_result", 100);
                return intent;
            } else if (!new File(stringExtra).exists()) {
                BRLog.w(TAG, "install fail, file is not exists.");
                intent.putExtra("install_app_result", 101);
                return intent;
            } else {
                int intExtra = intent.getIntExtra("install_app_flag", 0);
                String stringExtra2 = intent.getStringExtra("install_app_package_name");
                ArrayList arrayList = new ArrayList();
                arrayList.add(stringExtra);
                // installApk's boolean only chooses the log line; the reported result comes from
                // status.
                if (ApkInstallerCompat.getInstance().installApk(arrayList, null, new ApkInstallerCompat.InstallObserver() {
                    public void onPackageInstallSuccess(@NonNull ApkInstallerCompat.InstallResult installResult) {
                        if (SdkVersions.isAtLeastPie()) {
                            status[0] = 0;
                        } else {
                            status[0] = 1;
                        }
                    }

                    public void onPackageInstallFail(@Nullable String str, int i) {
                        status[0] = i;
                    }
                }, stringExtra2, intExtra, 0)) {
                    BRLog.i(TAG, "install success");
                } else {
                    BRLog.i(TAG, "install fail");
                }
                intent.putExtra("install_app_result", status[0]);
                return intent;
            }
        }
    }
}

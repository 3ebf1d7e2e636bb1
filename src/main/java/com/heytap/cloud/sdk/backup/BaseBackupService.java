/*
 * Lets an app expose backup and restore hooks over Binder. onBind hands out the binder stub, whose
 * IBackupRestore methods set the Bundle class loader and forward to the abstract methods ending in
 * 2, which a subclass implements. Remote clients register IBackupRestoreCallback listeners in a
 * RemoteCallbackList created in onCreate. Progress passes through the static sendProgress, which
 * packs type, module and progress into a message for the static ProgressHandler; that handler
 * calls onProcess2, which broadcasts to every registered callback. The list and the handler stay
 * null until onCreate runs on a supported device, and onDestroy kills the list and clears the
 * handler.
 */
package com.heytap.cloud.sdk.backup;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import app.cloud2.CloudLog;
import support.SupportChecker;

/**
 * 数据备份恢复服务，所有需要接入云服务备份能力的APP，需要继承这个类，完成配置和回调
 * Base class for other apps to publish their backup services
 */
public abstract class BaseBackupService extends Service {
    private static final String TAG = "BaseBackupService";

    /**
     * The what code for progress messages, and the only case ProgressHandler.handleMessage acts
     * on.
     */
    private static final int MSG_PROGRESS = 0;

    /**
     * Static so sendProgress can reach it without a service reference; it is null before onCreate,
     * after onDestroy, and whenever SupportChecker rejected this context.
     */
    public static ProgressHandler handler;

    /**
     * 需要客户端自行管理回调列表的锁
     */
    public RemoteCallbackList<IBackupRestoreCallback> callbacks;

    /**
     * System hook for returning the implementation of IBackupRestore
     * binder interface
     * @param intent {@link Intent}
     * @return {@link IBinder}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives the client no binder, so none of the IBackupRestore calls can reach
        // this service on an unsupported device.
        if (!SupportChecker.isSupported(this)) {
            return null;
        }
        CloudLog.logDebug(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!SupportChecker.isSupported(this)) {
            return;
        }
        CloudLog.logDebug(TAG, "onCreate");
        // Overrides onCallbackDied so the subclass hears through onClientDied when a registered
        // client's process dies; the super call keeps the list's default handling.
        callbacks = new RemoteCallbackList<IBackupRestoreCallback>() {
            @Override
            public void onCallbackDied(IBackupRestoreCallback callback, Object cookie) {
                super.onCallbackDied(callback, cookie);
                onClientDied();
            }
        };
        // The handler binds to the Looper of the thread running onCreate, so queued progress is
        // handled on that thread.
        handler = new ProgressHandler(this);
    }

    @Override
    public void onDestroy() {
        if (!SupportChecker.isSupported(this)) {
            return;
        }
        if (callbacks != null) {
            CloudLog.logInfo(TAG, "onDestroy kill remote callback");
            // kill unregisters every callback and makes the list refuse later registrations.
            callbacks.kill();
            callbacks = null;
        }
        if (handler != null) {
            // Drops any queued progress message so none reaches onProcess2 after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * 取消备份/恢复流程，可能在备份/恢复过程中执行
     * @param isBackup 备份/恢复
     */
    public abstract void cancel2(boolean isBackup);

    /**
     * 设置备份恢复config数据
     * @param key 配置类型
     * @param config 配置项
     * @return config to be send
     */
    public abstract Bundle getConfig2(String key, Bundle config);

    /**
     * 备份/恢复结果回调
     * @param uploadResult 备份/恢复结果
     */
    public abstract boolean onUploadResult2(Bundle uploadResult);

    /**
     * 备份/恢复流程开始
     * @param isBackup 备份/恢复
     * @param config 本次备份/恢复使用配置,可能为空
     */
    public abstract void onProcessStart2(boolean isBackup, Bundle config);

    /**
     * 备份/恢复流程结束
     * @param isBackup 备份/恢复
     */
    public abstract void onProcessEnd2(boolean isBackup);


    /**
     * 获取callbacks，供子类实现于客户端直接通信
     * @param service {@link BaseBackupService}
     * @return {@link #callbacks}
     */
    public static RemoteCallbackList getCallbacks(BaseBackupService service) {
        return service.callbacks;
    }

    /**
     * Posts a module's progress to the service's handler, which hands it to every registered
     * callback (onProcess2).
     */
    public static void sendProgress(String type, String module, Bundle progress) {
        // Reads the static field once into a local, so onDestroy setting it to null between the
        // check and the send cannot cause a NullPointerException.
        ProgressHandler progressHandler = handler;
        if (progressHandler == null) {
            CloudLog.logInfo(TAG, "sendProgress return by handler null");
            return;
        }
        // These keys must match the ones handleMessage reads back; for example, sendProgress with
        // type "a", module "b" and Bundle p produces a message whose data holds exactly those
        // three values.
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("module", module);
        data.putBundle("progress", progress);
        Message msg = progressHandler.obtainMessage(MSG_PROGRESS);
        msg.setData(data);
        progressHandler.sendMessage(msg);
    }

    public static ProgressHandler getHandler() {
        return handler;
    }

    /**
     * Called when the process of a registered callback dies
     */
    public abstract void onClientDied();

    /**
     * Broadcasts the progress to all registered callbacks
     * @param op type
     * @param app module
     * @param processInfo progress
     */
    public void onProcess2(String op, String app, Bundle processInfo) {
        CloudLog.logDebug(TAG, "onProcess type: " + op
                + " module: " + app
                + " process: " + processInfo);
        // Nulls become empty strings and an empty Bundle, so every callback receives non-null
        // arguments.
        if (op == null) {
            op = "";
        }
        if (app == null) {
            app = "";
        }
        if (processInfo == null) {
            processInfo = new Bundle();
        }
        // beginBroadcast and finishBroadcast must pair and cannot overlap on one list; locking the
        // service lets only one broadcast run at a time.
        synchronized (this) {
            if (callbacks == null) {
                CloudLog.logError(TAG, "onProcess return by remoteCallbackList null");
                return;
            }
            int count = callbacks.beginBroadcast();
            // With no registrations the count is 0 and the loop below does nothing; only this log
            // records it.
            if (count <= 0) {
                CloudLog.logError(TAG, "onProcess can't broadcast by no register");
            }
            try {
                for (int i = 0; i < count; ++i) {
                    try {
                        callbacks.getBroadcastItem(i).onProcess(op, app, processInfo);
                    } catch (RemoteException e) {
                        CloudLog.logWarning(TAG, "Error invoking a remote callback", e);
                    }
                }
            } finally {
                // finally makes sure finishBroadcast runs even if a callback throws a runtime
                // exception, so the next beginBroadcast does not fail.
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Handling IBackupRestore Interface logic
     */
    public final IBackupRestore.Stub binder = new IBackupRestore.Stub() {
        /**
         * @param backup is backup
         */
        @Override
        public void cancel(boolean backup) throws RemoteException {
            CloudLog.logDebug(TAG, "cancel");
            cancel2(backup);
        }

        /**
         * @param type type
         * @param config 配置
         * @return {@link Bundle}
         */
        @Override
        public Bundle getConfig(String type, Bundle config) throws RemoteException {
            if (config != null) {
                // Without this class loader the subclass could not read Parcelable values of its
                // own classes stored in the Bundle.
                config.setClassLoader(getClass().getClassLoader());
            }
            return getConfig2(type, config);
        }

        /**
         * @param uploadResult {@link Bundle}
         */
        @Override
        public boolean onUploadResult(Bundle uploadResult) throws RemoteException {
            // A null result is answered with false without calling onUploadResult2.
            if (uploadResult == null) {
                return false;
            } else {
                uploadResult.setClassLoader(getClass().getClassLoader());
                return onUploadResult2(uploadResult);
            }
        }

        /**
         * @param backup is backup
         * @param config 配置项
         */
        @Override
        public void onProcessStart(boolean backup, Bundle config) throws RemoteException {
            if (config != null) {
                config.setClassLoader(getClass().getClassLoader());
            }
            onProcessStart2(backup, config);
        }

        /**
         * @param backup is backup
         */
        @Override
        public void onProcessEnd(boolean backup) throws RemoteException {
            onProcessEnd2(backup);
        }

        @Override
        public boolean register(IBackupRestoreCallback callback) throws RemoteException {
            // Locks this binder stub object, so register and unregister calls run one at a time.
            synchronized (this) {
                if (getCallbacks(BaseBackupService.this) == null || callback == null) {
                    return false;
                }
                // Every client gets the same fixed cookie. RemoteCallbackList.register returns
                // false only if the list was killed or the client's process is already dead, and
                // registering the same callback again replaces the earlier entry.
                boolean result = getCallbacks(BaseBackupService.this).register(callback, "cookie_cloud");
                CloudLog.logDebug(TAG, "register result: " + result + " size = " + getCallbacks(BaseBackupService.this).getRegisteredCallbackCount());
                return result;
            }
        }

        @Override
        public boolean unregister(IBackupRestoreCallback callback) throws RemoteException {
            synchronized (this) {
                if (getCallbacks(BaseBackupService.this) == null) {
                    return false;
                }
                // Returns false when the callback was not registered.
                return getCallbacks(BaseBackupService.this).unregister(callback);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Adds a log of any runtime exception from the dispatch, then rethrows it unchanged.
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RuntimeException e) {
                CloudLog.logError(TAG, "Unexpected remote exception: " + e.getMessage());
                throw e;
            }
        }
    };

    /**
     * Handler for process info callback
     */
    public static class ProgressHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a destroyed service from being collected;
         * handleMessage drops the message once the reference is cleared.
         */
        public WeakReference<BaseBackupService> serviceRef;

        public ProgressHandler(BaseBackupService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            BaseBackupService service = serviceRef.get();
            if (service == null) {
                CloudLog.logInfo(TAG, "handleMessage return by service null");
                return;
            }
            switch (msg.what) {
                case MSG_PROGRESS:
                    CloudLog.logDebug(TAG, "handleMessage deal progress");
                    Bundle msgData = msg.getData();
                    // Runs the broadcast on the handler's Looper thread, whatever thread called
                    // sendProgress.
                    service.onProcess2(
                            msgData.getString("type"), msgData.getString("module"),
                            msgData.getBundle("progress"));
                    break;
                default:break;
            }
        }
    }

}
